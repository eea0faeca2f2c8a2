package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

/**
 * The band's goal setting: the payload of its goal frame (sub-type first), kept as sent.
 */
public class Goal {
    public byte[] data;

    public Goal(byte[] data) {
        this.data = data;
    }
}
