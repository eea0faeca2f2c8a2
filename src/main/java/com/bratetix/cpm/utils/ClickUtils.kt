/*
 * Debounces clicks with one file-wide timestamp, so all callers share a single window.
 */
package com.bratetix.cpm.utils

private const val CLICK_THRESHOLD = 1500
private var lastTime: Long = 0

/**
 * 判断是否可以正常执行点击事件，默认超时阈值为1500ms
 * 使用方法： data ?: return@setOnClickListener
 */
fun <T> click(data: T?): T? {
    val currentTime = System.currentTimeMillis()
    // For example, with the last click accepted at 10000, a tap at 11000 gives 1000 < 1500 and is
    // dropped.
    return if (currentTime - lastTime < CLICK_THRESHOLD) {
        null
    } else {
        lastTime = currentTime
        data
    }

}

/**
 * 重置上次点击的时间
 */
fun resetClickTime() {
    lastTime = 0
}

/**
 * 判断是否可以正常执行点击事件
 * 使用方法： data ?: return@setOnClickListener
 * @param threshold 设置点击事件超时阈值
 */
fun <T> click(data: T?, threshold: Int): T? {
    val currentTime = System.currentTimeMillis()
    return if (currentTime - lastTime < threshold) {
        null
    } else {
        lastTime = currentTime
        data
    }

}

/**
 * 判断是否可以正常执行点击事件
 */
fun click(): Boolean {
    val currentTime = System.currentTimeMillis()
    // This uses >, so a tap exactly 1500 ms later is rejected here but accepted by click(data).
    if (currentTime - lastTime > CLICK_THRESHOLD) {
        lastTime = currentTime
        return true
    }

    return false
}
