/*
 * Defines the images and title each carousel item supplies; items are Parcelable.
 */
package com.bratetix.cpm.widgets.carouselfigure

import android.os.Parcelable

/**
 * 轮播图Adapter数据泛型接口
 */
interface ICarouselFigureDataListener : Parcelable {
    val carouselFigureImages: List<String>?
    val carouselFigureTitle: String?
}
