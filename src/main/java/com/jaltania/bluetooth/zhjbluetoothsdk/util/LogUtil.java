/*
 * Writes SDK debug messages to the Android log under one tag; a null message prints as "null".
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.util;

import android.util.Log;

/**
 * Debug log of the SDK.
 */
public class LogUtil {
    private static final String TAG = "ZHJ_BLE_SDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
