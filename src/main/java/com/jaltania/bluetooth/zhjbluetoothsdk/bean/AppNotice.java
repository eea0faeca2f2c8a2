package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

/**
 * The band's notification switches: the payload of its notice frame (sub-type first), kept as sent.
 */
public class AppNotice {
    public byte[] data;

    public AppNotice(byte[] data) {
        this.data = data;
    }
}
