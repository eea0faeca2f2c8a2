/*
 * Stores one bound wristband as four strings in a private preferences file, always opened through
 * the application context. saveBLEDevice writes all four fields in a single edit, and a null
 * device clears them instead. getBindBLEDevice treats the address key alone as the sign that a
 * device is stored, and cleanBLEDevice removes all four keys together.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.BLEDevice;

/**
 * Keeps the bound wristband in the SDK's own preferences file.
 */
public class SPHelper {
    private static final String PREFS = "zhj_ble_sdk";
    private static final String KEY_NAME = "bind_device_name";
    private static final String KEY_ADDRESS = "bind_device_address";
    private static final String KEY_PRODUCT = "bind_device_product";
    private static final String KEY_VERSION = "bind_device_version";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveBLEDevice(Context context, BLEDevice device) {
        if (device == null) {
            cleanBLEDevice(context);
            return;
        }
        // apply() saves in the background; a null field makes putString remove that key, so a
        // later read returns null for it.
        prefs(context).edit()
                .putString(KEY_NAME, device.mDeviceName)
                .putString(KEY_ADDRESS, device.mDeviceAddress)
                .putString(KEY_PRODUCT, device.mDeviceProduct)
                .putString(KEY_VERSION, device.mDeviceVersion)
                .apply();
    }

    /**
     * @return the bound device, or null when none is stored
     */
    public static BLEDevice getBindBLEDevice(Context context) {
        SharedPreferences sp = prefs(context);
        String address = sp.getString(KEY_ADDRESS, null);
        // With no address stored nothing is bound; with an address stored, a device is returned
        // even if the other fields are null.
        if (address == null) {
            return null;
        }
        BLEDevice device = new BLEDevice();
        device.mDeviceAddress = address;
        device.mDeviceName = sp.getString(KEY_NAME, null);
        device.mDeviceProduct = sp.getString(KEY_PRODUCT, null);
        device.mDeviceVersion = sp.getString(KEY_VERSION, null);
        return device;
    }

    public static void cleanBLEDevice(Context context) {
        // All four keys are removed in one edit, so a read never sees some of the fields without
        // the others.
        prefs(context).edit()
                .remove(KEY_NAME)
                .remove(KEY_ADDRESS)
                .remove(KEY_PRODUCT)
                .remove(KEY_VERSION)
                .apply();
    }
}
