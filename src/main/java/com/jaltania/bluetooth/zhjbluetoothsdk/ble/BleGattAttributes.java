/*
 * Looks up the write and notify characteristics inside the band's service, SERVICE_UUID, on a link
 * whose services have already been discovered; both public getters go through getCharacteristic.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.jaltania.bluetooth.zhjbluetoothsdk.util.BleContant;

import java.util.UUID;

/**
 * Finds the band's characteristics (BleContant) on a discovered link.
 */
public class BleGattAttributes implements BleContant {

    public static BluetoothGattCharacteristic getNormalWriteCharacteristic(BluetoothGatt gatt) {
        return getCharacteristic(gatt, WRITE_UUID);
    }

    public static BluetoothGattCharacteristic getNotifyCharacteristic(BluetoothGatt gatt) {
        return getCharacteristic(gatt, NOTIFY_UUID);
    }

    private static BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt, UUID uuid) {
        // A null gatt, a missing service or a missing characteristic each gives null, and
        // BleManager fails the connection attempt on that.
        if (gatt == null) {
            return null;
        }
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        return service == null ? null : service.getCharacteristic(uuid);
    }
}
