/*
 * Wraps a notification-switch frame's payload, the bytes from index 3 covered by its length field,
 * in an AppNotice.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.AppNotice;

/**
 * Notification switches (0x89).
 */
public class NoticeDataHandler {

    public AppNotice handlerNoticeData(byte[] datas) {
        return new AppNotice(HistoryDataHandler.payload(datas));
    }
}
