package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

/**
 * Automatic sleep setting (0x88): the SDK only logs its answers (BaseDataHandler.handlerSleep).
 */
public class SleepDataHandler {
}
