package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

/**
 * Byte conversions of the band's frames; multi-byte numbers are little-endian.
 */
public class ByteDataConvertUtil {

    public static int Byte2Int(byte b) {
        return b & 0xFF;
    }

    /**
     * Little-endian unsigned value of up to 4 bytes: {0x26, 0x01} gives 294.
     */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (int i = Math.min(bytes.length, 4) - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    /**
     * Two upper-case hex digits per byte, in array order, no separators.
     */
    public static String bytesToHexString2(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
