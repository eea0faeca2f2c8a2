/*
 * handlerActivity starts a transfer with the first packet and returns result(). Each later packet
 * goes to receiverHistory, which sets the given handler's flag to FLAT_NORMAL_DATA once receive
 * reports completion.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

/**
 * Activity transfer (0xA3): the payload is collected over ceil(length / 20) packets.
 */
public class ActivityDataHandler extends HistoryDataHandler {

    public HandlerBleDataResult handlerActivity(byte[] datas) {
        start(datas);
        return result();
    }

    public HandlerBleDataResult receiverHistory(byte[] datas, BaseDataHandler baseDataHandler) {
        HandlerBleDataResult result = receive(datas);
        if (result.isComplete) {
            baseDataHandler.flag = BaseDataHandler.FLAT_NORMAL_DATA;
        }
        return result;
    }
}
