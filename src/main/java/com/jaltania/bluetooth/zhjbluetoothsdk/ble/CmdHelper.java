package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

/**
 * Frames of the band's protocol: [0] command, [1..2] length of the bytes from [3] on
 * (little-endian), [3] sub-type, [4..] data; at most 20 bytes a packet.
 */
public class CmdHelper {
    private static final byte CMD_HEART_RATE = (byte) 0xA1;
    private static final byte CMD_DEVICE_CONTROL = (byte) 0x90;

    /** Heart-rate sub-type that reads the current heart rate; answered by A1 05 00 01 bpm dia sys 00. */
    public static final int HEART_RATE_CURRENT = 0x01;

    /**
     * Heart-rate command {@code A1 01 00 type}. The app sends type 5 (start measuring) and 6 (stop);
     * HEART_RATE_CURRENT reads the current value.
     */
    public static byte[] getHeartRate(int type) {
        return new byte[]{CMD_HEART_RATE, 0x01, 0x00, (byte) type};
    }

    // Frames the band sends on its own: 90 08 00 group action, then zeros, compared as 12 bytes.

    public static byte[] camare() {
        return deviceControl(0x01, 0x01);
    }

    public static byte[] enterCamare() {
        return deviceControl(0x01, 0x02);
    }

    public static byte[] exitCamare() {
        return deviceControl(0x01, 0x03);
    }

    public static byte[] musicControl() {
        return deviceControl(0x02, 0x01);
    }

    public static byte[] preMusic() {
        return deviceControl(0x02, 0x02);
    }

    public static byte[] nextMusic() {
        return deviceControl(0x02, 0x03);
    }

    public static byte[] exitMusic() {
        return deviceControl(0x02, 0x04);
    }

    public static byte[] findPhone() {
        return deviceControl(0x03, 0x01);
    }

    public static byte[] answerRingingCall() {
        return deviceControl(0x04, 0x01);
    }

    public static byte[] endRingingCall() {
        return deviceControl(0x04, 0x02);
    }

    public static byte[] sos() {
        return deviceControl(0x05, 0x01);
    }

    private static byte[] deviceControl(int group, int action) {
        byte[] frame = new byte[12];
        frame[0] = CMD_DEVICE_CONTROL;
        frame[1] = 0x08;
        frame[2] = 0x00;
        frame[3] = (byte) group;
        frame[4] = (byte) action;
        return frame;
    }
}
