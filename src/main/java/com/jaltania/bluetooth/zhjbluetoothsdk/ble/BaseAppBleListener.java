package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

import android.bluetooth.BluetoothGatt;

/**
 * Connection events of the wristband, always called on the main thread. A connection attempt ends
 * in exactly one of initComplete() and onBLEConnectTimeOut(); after initComplete() a lost link is
 * reported by onBLEDisConnected(address).
 */
public class BaseAppBleListener {

    /** The link is up; services are being discovered. */
    public void onBLEConnected(BluetoothGatt bluetoothGatt) {
    }

    /** Notifications are on: the band takes commands now. */
    public void initComplete() {
    }

    public void onBLEDisConnected(String address) {
    }

    /** The attempt did not reach initComplete (no answer in time, or the link failed on the way). */
    public void onBLEConnectTimeOut() {
    }
}
