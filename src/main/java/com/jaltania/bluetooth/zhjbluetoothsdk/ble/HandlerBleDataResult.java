package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSleepItem;

import java.util.List;

/**
 * A parsed answer: data is the parsed bean (or list), isComplete false while more packets of a
 * transfer are expected.
 */
public class HandlerBleDataResult {
    public Object data;
    public boolean isComplete;
    public boolean hasNext;
    public List<HealthSleepItem> sleepItems;
}
