package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

/**
 * Temperature (0xAC): single answers are handed on as their payload; a history is collected over
 * ceil(length / 20) packets.
 */
public class TempDataHandler extends HistoryDataHandler {

    public Object getCurrentTemp(byte[] datas) {
        return payload(datas);
    }

    public Object handTempTest(byte[] datas) {
        return payload(datas);
    }

    public void init(byte[] datas) {
        start(datas);
    }

    public HandlerBleDataResult receiverHistory(byte[] datas) {
        HandlerBleDataResult result = receive(datas);
        if (result.isComplete) {
            BaseDataHandler.getInstance().flag = BaseDataHandler.FLAT_NORMAL_DATA;
        }
        return result;
    }
}
