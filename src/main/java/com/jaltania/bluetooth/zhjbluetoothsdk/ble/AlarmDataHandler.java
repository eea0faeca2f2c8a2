package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

/**
 * Alarm list read (0x85): the payload is collected over ceil(length / 20) packets.
 */
public class AlarmDataHandler extends HistoryDataHandler {

    public void initData(byte[] datas) {
        start(datas);
    }

    public HandlerBleDataResult receiverData(byte[] datas) {
        HandlerBleDataResult result = receive(datas);
        if (result.isComplete) {
            BaseDataHandler.getInstance().flag = BaseDataHandler.FLAT_NORMAL_DATA;
        }
        return result;
    }
}
