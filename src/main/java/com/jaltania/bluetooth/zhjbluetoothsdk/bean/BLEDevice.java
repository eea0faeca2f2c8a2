package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

import java.io.Serializable;

/**
 * A wristband: name and address as scanned, product name and hardware version as the band reports them.
 */
public class BLEDevice implements Serializable {
    public String mDeviceName;
    public String mDeviceAddress;
    public String mDeviceProduct;
    public String mDeviceVersion;
}
