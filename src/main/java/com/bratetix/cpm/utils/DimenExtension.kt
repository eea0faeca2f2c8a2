/*
 * Extension functions that convert dp and sp to px, and px to dp, using the system display
 * metrics; each result adds 0.5 before truncating, e.g. 3 px at density 2 gives 2 dp.
 */
package com.bratetix.cpm.utils

import android.content.res.Resources

/**
 * 拓展屏幕尺寸适配
 *
 */
/**
 * Dp转Px
 */
fun Number.dp2px() = this.toFloat().times(getDensity()).plus(0.5f).toInt()

/**
 * Px转Dp
 */
@JvmName("dp2pxOf")
fun dp2px(n: Number) = n.dp2px()

fun Number.px2dp() = this.toFloat().div(getDensity()).plus(0.5f).toInt()

/**
 * Sp转Px
 */
fun Number.sp2px() = this.toFloat().times(getScaledDensity()).plus(0.5f).toInt()

fun getDensity() = Resources.getSystem().displayMetrics.density

fun getScaledDensity() = Resources.getSystem().displayMetrics.scaledDensity
