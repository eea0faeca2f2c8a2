package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

/**
 * Answer to one SDK call.
 */
public interface BleCallback {
    /**
     * @param status 1 when the band answered (data is the parsed answer), 0 when the command could not be written
     */
    void complete(int status, Object data);

    void setSuccess();
}
