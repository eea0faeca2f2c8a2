package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

/**
 * Long-sit reminder setting (0x86): handed on as the frame's payload.
 */
public class LongSitDataHandler {

    public Object handlerLongSitData(byte[] datas) {
        return HistoryDataHandler.payload(datas);
    }
}
