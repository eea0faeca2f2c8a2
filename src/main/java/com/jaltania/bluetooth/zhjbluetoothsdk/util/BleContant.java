package com.jaltania.bluetooth.zhjbluetoothsdk.util;

import java.util.UUID;

/**
 * GATT layout of the wristband: one service with a write characteristic (phone to band) and a
 * notify characteristic (band to phone, enabled through its client configuration descriptor).
 */
public interface BleContant {
    UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    UUID WRITE_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    UUID NOTIFY_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
