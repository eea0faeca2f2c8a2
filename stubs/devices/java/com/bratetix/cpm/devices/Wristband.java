/*
 * A plain stand-in of a device: the heart-rate wristband (not the real device). It is found by
 * an LE scan under its name (such as S1-…), takes a GATT connection and serves the SDK's service
 * 6e400001-b5a3-f393-e0a9-e50e24dcca9e: write characteristic 6e400002-… and notify characteristic
 * 6e400003-… with its client configuration descriptor 00002902-…. It acknowledges every write
 * and answers each with exactly one notification in the SDK's frame format
 * ([0] command, [1..2] length little-endian, [3] sub-type, [4..] data):
 *   A1 01 00 05 (start measuring) -> A1 02 00 05 01
 *   A1 01 00 06 (stop measuring)  -> A1 02 00 06 01
 *   A1 01 00 01 (current rate)    -> A1 05 00 01 bpm dia sys 00
 * and any other command c .. sub-type s with the plain acknowledgement c 02 00 s 01.
 */
package com.bratetix.cpm.devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class Wristband extends GattDevice {

    public static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final List<byte[]> requests = new ArrayList<>();
    private volatile int bpm = 72;
    private volatile int diastolic = 78;
    private volatile int systolic = 118;
    private BluetoothGattCharacteristic notify;

    public Wristband(String name, String address) {
        super(name, address);
    }

    /** The heart rate (beats a minute) the band measures from now on. */
    public void heartRate(int bpm) {
        this.bpm = bpm;
    }

    /** The frames the band was sent, oldest first. */
    public List<byte[]> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    @Override
    protected BluetoothGattService service() {
        BluetoothGattService service = primary(SERVICE);
        characteristic(service, WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        return service;
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (!WRITE.equals(characteristic.getUuid())) {
            return;
        }
        synchronized (requests) {
            requests.add(value);
        }
        ack(characteristic);
        notify(notify, answer(value));
    }

    private byte[] answer(byte[] request) {
        byte command = request.length > 0 ? request[0] : 0;
        byte sub = request.length > 3 ? request[3] : 0;
        if (command == (byte) 0xA1 && sub == 0x01) {
            return new byte[]{(byte) 0xA1, 0x05, 0x00, 0x01, (byte) bpm, (byte) diastolic, (byte) systolic, 0x00};
        }
        return new byte[]{command, 0x02, 0x00, sub, 0x01};
    }
}
