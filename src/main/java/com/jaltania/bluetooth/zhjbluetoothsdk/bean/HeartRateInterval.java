package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

/**
 * The band's heart-rate limit: whether a custom maximum is set, and that maximum.
 */
public class HeartRateInterval {
    public boolean isCustomHr;
    public int maxHr;
}
