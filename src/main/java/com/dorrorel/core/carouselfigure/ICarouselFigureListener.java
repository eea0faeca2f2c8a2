package com.dorrorel.core.carouselfigure;

import android.view.View;

/**
 * What a carousel page reports: a tap on its image, and that it became the page shown.
 */
public interface ICarouselFigureListener<T> {

    void onImageClick(View v, T data, int position);

    void onSelected(View v, T data, int position);
}
