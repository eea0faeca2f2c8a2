/*
 * Extension helpers on Context and ViewGroup that show toasts and snackbars, copy text to the
 * clipboard and measure the screen, status bar and navigation bar in pixels. The bar helpers read
 * platform resources or hidden system classes by reflection. When a lookup fails they return 0 or
 * false, so callers get a number rather than an exception. getNavigationBarHeight calls hasNavBar
 * first, which depends on the navBarOverride value read from system properties.
 */
package com.dorrorel.basic.ext

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.support.annotation.StringRes
import android.support.design.widget.Snackbar
import android.util.DisplayMetrics
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import com.bratetix.cpm.utils.hasJellyBeanMR1

fun Context.toast(message: String, length: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, length).show()
}

/**
 * Resolves the string resource first, then delegates to the String overload so both share one
 * display path.
 */
fun Context.toast(@StringRes message: Int, length: Int = Toast.LENGTH_SHORT) {
    toast(getString(message), length)
}

fun ViewGroup.snack(message: String) {
    Snackbar.make(this, message, Snackbar.LENGTH_SHORT).show()
}

/**
 * 复制到剪贴板，无剪贴板服务时返回 false
 */
fun Context?.clip(label: CharSequence, text: CharSequence): Boolean {
    // A null receiver, or a service that is not a ClipboardManager, yields false; otherwise the
    // safe call returns Unit, which is non-null, so the result is true.
    return if (this != null) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE)
        val clip = ClipData.newPlainText(label, text)
        (clipboard as? ClipboardManager)?.setPrimaryClip(clip) != null
    } else {
        false
    }
}

/**
 * 获取屏幕宽度
 */
fun Context.getScreenWidth(): Int {
    val wm = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val outMetrics = DisplayMetrics()
    wm.defaultDisplay.getMetrics(outMetrics)
    return outMetrics.widthPixels
}

/**
 * 获取屏幕高度
 */
val Context.screenWidth: Int
    @JvmName("screenWidthOf") get() = getScreenWidth()

fun Context.getScreenHeight(): Int {
    val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = windowManager.defaultDisplay
    val outMetrics = DisplayMetrics()
    // When hasJellyBeanMR1 is true, getRealMetrics gives the full display height including system
    // decorations; otherwise getMetrics is used.
    if (hasJellyBeanMR1()) {
        display.getRealMetrics(outMetrics)
    } else {
        display.getMetrics(outMetrics)
    }
    return outMetrics.heightPixels
}

/**
 * 获取状态栏高度
 */
@SuppressLint("PrivateApi")
fun Context.getStatusBarHeight(): Int {
    var result = 0
    try {
        // Reads the internal dimen id by reflection; any failure, such as a missing class or
        // field, leaves result at 0.
        val clazz = Class.forName("com.android.internal.R\$dimen")
        val `object` = clazz.newInstance()
        val height = Integer.parseInt(clazz.getField("status_bar_height").get(`object`).toString())
        result = resources.getDimensionPixelSize(height)
    } catch (e: Exception) {
    }

    return result
}

/**
 * 获取底部导航栏高度
 */
fun Context.getNavigationBarHeight(): Int {
    var result = 0
    if (hasNavBar()) {
        val res = resources
        val resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the resource is absent, so the height stays 0.
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId)
        }
    }
    return result
}

/**
 * 检测虚拟按键是否显示
 */
fun Context.hasNavBar(): Boolean {
    val navBarOverride = navBarOverride
    if (navBarOverride != null) {
        val res = resources
        val resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android")
        if (resourceId != 0) {
            var hasNav = res.getBoolean(resourceId)
            // Check override flag
            hasNav =
                    "1" != navBarOverride && ("0" == navBarOverride || hasNav)
            return hasNav
        } else { // Fallback
            // Without the config resource, a device with no hardware menu key is treated as having
            // a navigation bar.
            return !ViewConfiguration.get(this).hasPermanentMenuKey()
        }
    }
    // Reached when navBarOverride is null, which happens before KitKat or when the reflective read
    // fails.
    return false
}

/**
 * 判断虚拟按键栏是否重写
 */
private val navBarOverride: String?
    @SuppressLint("PrivateApi")
    get() {
        var navBarOverride: String? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                val c = Class.forName("android.os.SystemProperties")
                val m = c.getDeclaredMethod("get", String::class.java)
                m.isAccessible = true
                navBarOverride = m.invoke(null, "qemu.hw.mainkeys") as String
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return navBarOverride
    }
