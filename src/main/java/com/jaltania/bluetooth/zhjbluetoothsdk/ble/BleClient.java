/*
 * Forwards a message to the SDK debug log through LogUtil.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

import com.jaltania.bluetooth.zhjbluetoothsdk.util.LogUtil;

public class BleClient {

    public static void showMessage(String msg) {
        LogUtil.d(msg);
    }
}
