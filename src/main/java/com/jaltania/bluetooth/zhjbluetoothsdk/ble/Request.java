package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * One queued write. flag tells SendDataTask how to queue it and match its answer: 0 plain,
 * 1/2/3 start/continue/end of a sequence, 4 wait-complete, 200 answer wanted (also multi-packet).
 */
public class Request {
    int flag;
    boolean isNwxtDelaySend;
    BleCallback callback;
    BluetoothGattCharacteristic characteristic;
    byte[] value;

    public static Request newWriteRequest(BluetoothGattCharacteristic characteristic, byte[] value,
                                          BleCallback callback, int flag) {
        Request request = new Request();
        request.characteristic = characteristic;
        request.value = value;
        request.callback = callback;
        request.flag = flag;
        return request;
    }
}
