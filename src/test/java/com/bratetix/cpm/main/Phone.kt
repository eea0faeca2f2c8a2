package com.bratetix.cpm.main

import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.bratetix.cpm.host.Host
import com.dorrorel.core.network.OkHttpClientInstance
import java.net.ServerSocket
import java.time.Instant

/** What the phone around the app does in these tests: its network goes down, a finger taps the screen. */
object Phone {

    /** Runs block with the network down: open connections drop and new ones are refused. */
    fun <T> offline(block: () -> T): T {
        val closedPort = ServerSocket(0).use { it.localPort }
        val keys = listOf("http.proxyHost", "http.proxyPort", "http.nonProxyHosts")
        val saved = keys.map { System.getProperty(it) }
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", closedPort.toString())
        System.setProperty("http.nonProxyHosts", "")
        val client = OkHttpClientInstance.client
        client.dispatcher().cancelAll()
        val end = Instant.now().plusSeconds(10)
        while (client.connectionPool().connectionCount() > 0 && Instant.now().isBefore(end)) {
            client.connectionPool().evictAll()
            Thread.sleep(10)
        }
        try {
            return block()
        } finally {
            keys.zip(saved).forEach { (key, value) -> if (value == null) System.clearProperty(key) else System.setProperty(key, value) }
        }
    }

    /**
     * A tap at the middle of view, scrolled into sight first, given to the window's root as the touch screen does: it
     * reaches whichever view is there.
     */
    fun tap(view: View) {
        view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
        val at = IntArray(2)
        view.getLocationInWindow(at)
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val root = view.rootView
        val down = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
    }
}

/** Lets the app run, its clock a tenth of a second at a time, until condition holds (30 s at most). */
fun Host.runUntil(condition: () -> Boolean) {
    val end = Instant.now().plusSeconds(30)
    while (!condition()) {
        if (Instant.now().isAfter(end)) throw AssertionError("the app did not reach the awaited state")
        advance(100)
        Thread.sleep(10)
    }
}
