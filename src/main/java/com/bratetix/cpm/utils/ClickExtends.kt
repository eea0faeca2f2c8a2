/*
 * Attaches click listeners that drop taps too close to the last accepted one, using the shared
 * timer in ClickUtils.
 */
package com.bratetix.cpm.utils

import android.view.View

/**
 * 限制重复点击
 */
fun View?.setOnClick(c: () -> Unit) {
    this?.setOnClickListener {
        // click returns null when throttled, so this early return skips the action.
        click(this) ?: return@setOnClickListener
        c.invoke()
    }
}

/**
 * 限制重复点击
 * @param threshold 防抖时间
 */
@JvmName("setOnClickFor")
fun setOnClick(view: View?, c: () -> Unit) = view.setOnClick(c)

@JvmName("setOnClickFor")
fun setOnClick(view: View?, threshold: Int, c: () -> Unit) = view.setOnClick(threshold, c)

fun View?.setOnClick(threshold: Int, c: () -> Unit) {
    this?.setOnClickListener {
        click(this, threshold) ?: return@setOnClickListener
        c.invoke()
    }
}
