/*
 * Builds a Goal from a goal frame's payload, the header-stripped bytes its length covers.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.Goal;

/**
 * Goal setting (0x87).
 */
public class TargeDataHandler {

    public Goal handlerTargeData(byte[] datas) {
        return new Goal(HistoryDataHandler.payload(datas));
    }
}
