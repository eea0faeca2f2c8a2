package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

/**
 * The band's settings as it reports them, one raw byte each.
 */
public class DeviceState {
    public byte screenLight;
    public byte screenTime;
    public byte theme;
    public byte language;
    public byte unit;
    public byte timeFormat;
    public byte upHander;
    public byte isMusic;
    public byte isNotice;
    public byte handHabits;
}
