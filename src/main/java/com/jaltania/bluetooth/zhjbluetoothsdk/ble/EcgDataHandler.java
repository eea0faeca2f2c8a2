/*
 * Logs the payload of each ECG frame: the bytes after the 3-byte header, up to its stated length.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

import com.jaltania.bluetooth.zhjbluetoothsdk.util.LogUtil;

/**
 * ECG frames (0xA2): logged, not kept.
 */
public class EcgDataHandler {

    public void handler(byte[] datas) {
        LogUtil.d("ECG:" + ByteDataConvertUtil.bytesToHexString2(HistoryDataHandler.payload(datas)));
    }
}
