package com.jaltania.bluetooth.zhjbluetoothsdk.util;

public class BaseCmdUtil {

    /**
     * Copies as many bytes as both arrays hold; the rest of dst is left as it is (zeros for a new
     * array). A null src copies nothing.
     */
    public static void copy(byte[] src, byte[] dst) {
        if (src == null || dst == null) {
            return;
        }
        System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
    }
}
