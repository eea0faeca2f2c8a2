/*
 * A plain stand-in of a device: the CPM unit (not the real device). It is found by an LE scan
 * under its name (such as CPM-U-01), takes a GATT connection, and serves a writable
 * characteristic 0000ffe1-0000-1000-8000-00805f9b34fb. It acknowledges each command written
 * there (each a short ASCII string such as "k") and keeps every command it was sent, in order.
 */
package com.bratetix.cpm.devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class CpmUnit extends GattDevice {

    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID COMMANDS = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    private final List<String> commands = new ArrayList<>();
    private volatile boolean answering = true;

    public CpmUnit(String name, String address) {
        super(name, address);
    }

    /** The commands the unit was sent, oldest first. */
    public List<String> commands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    /** false: the unit still takes commands but no longer acknowledges them (as when it hangs). */
    public void answering(boolean answering) {
        this.answering = answering;
    }

    @Override
    protected BluetoothGattService service() {
        BluetoothGattService service = primary(SERVICE);
        characteristic(service, COMMANDS,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        return service;
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (!COMMANDS.equals(characteristic.getUuid())) {
            return;
        }
        synchronized (commands) {
            commands.add(new String(value, StandardCharsets.US_ASCII));
        }
        if (answering) {
            ack(characteristic);
        }
    }
}
