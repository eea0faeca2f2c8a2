/*
 * True on API 17 (Jelly Bean MR1) and any later platform.
 */
package com.bratetix.cpm.utils

import android.os.Build

fun hasJellyBeanMR1(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
