package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

/**
 * BleCallback with empty methods, to override only what is needed.
 */
public class BleCallbackWrapper implements BleCallback {
    @Override
    public void complete(int status, Object data) {
    }

    @Override
    public void setSuccess() {
    }
}
