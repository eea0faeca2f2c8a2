package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Collects a multi-packet transfer the way HealthHrDataHandler does: the first packet's bytes 1-2
 * give the length, ceil(length / 20) packets are expected including the first. The complete
 * result's data is the transfer's payload (the length bytes from byte 3 of the joined packets).
 */
class HistoryDataHandler {
    private final ByteArrayOutputStream packets = new ByteArrayOutputStream();
    private int length;
    private int expected;
    private int received;

    static byte[] payload(byte[] frame) {
        int len = ByteDataConvertUtil.bytesToInt(Arrays.copyOfRange(frame, 1, 3));
        return Arrays.copyOfRange(frame, 3, Math.min(3 + len, frame.length));
    }

    void start(byte[] first) {
        packets.reset();
        length = ByteDataConvertUtil.bytesToInt(Arrays.copyOfRange(first, 1, 3));
        expected = (length + 19) / 20;
        received = 0;
        add(first);
    }

    boolean isComplete() {
        return received >= expected;
    }

    HandlerBleDataResult receive(byte[] packet) {
        add(packet);
        return result();
    }

    HandlerBleDataResult result() {
        HandlerBleDataResult result = new HandlerBleDataResult();
        result.isComplete = isComplete();
        result.hasNext = !result.isComplete;
        if (result.isComplete) {
            byte[] all = packets.toByteArray();
            result.data = Arrays.copyOfRange(all, 3, Math.min(3 + length, all.length));
        }
        return result;
    }

    private void add(byte[] packet) {
        packets.write(packet, 0, Math.min(packet.length, 20));
        received++;
    }
}
