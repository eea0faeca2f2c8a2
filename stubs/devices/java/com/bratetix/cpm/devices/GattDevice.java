/*
 * A plain stand-in of a Bluetooth LE device under Robolectric's Bluetooth shadows (not a real
 * device): it has a name and an address, can be found by an LE scan, and serves one GATT service
 * to whoever connects. Subclasses say what the service holds and how the device answers writes.
 */
package com.bratetix.cpm.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import static org.robolectric.Shadows.shadowOf;

public abstract class GattDevice {

    private final String name;
    private final String address;
    private final Handler air = new Handler(Looper.getMainLooper());
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback client;

    protected GattDevice(String name, String address) {
        this.name = name;
        this.address = address;
        shadowOf(device()).setName(name);
        shadowOf(device()).setGattConnectionInterceptor(this::accept);
    }

    public String name() {
        return name;
    }

    public String address() {
        return address;
    }

    /** The phone's handle of this device (the adapter keeps one per address). */
    public BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    /** True while a phone holds an open link to this device. */
    public boolean connected() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    /** The service this device serves; built anew for each connection. */
    protected abstract BluetoothGattService service();

    /**
     * A write from the phone to one of the service's characteristics (on the phone's writing
     * thread); ack() acknowledges it and notify() sends a notification back.
     */
    protected abstract void onWrite(BluetoothGattCharacteristic characteristic, byte[] value);

    /** Acknowledges the phone's write, as the link layer does once the device took it. */
    protected void ack(BluetoothGattCharacteristic characteristic) {
        BluetoothGatt link = gatt;
        BluetoothGattCallback app = client;
        deliver(link, () -> app.onCharacteristicWrite(link, characteristic, BluetoothGatt.GATT_SUCCESS));
    }

    /** Sends a notification on one of the service's characteristics. */
    protected void notify(BluetoothGattCharacteristic characteristic, byte[] value) {
        byte[] copy = value.clone();
        BluetoothGatt link = gatt;
        BluetoothGattCallback app = client;
        deliver(link, () -> {
            characteristic.setValue(copy);
            app.onCharacteristicChanged(link, characteristic, copy);
        });
    }

    /** A connection attempt from the phone: the device answers it, and serves its service. */
    private void accept(BluetoothGatt attempt) {
        ShadowBluetoothGatt link = shadowOf(attempt);
        BluetoothGattService service = service();
        link.addDiscoverableService(service);
        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
            if ((c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                link.allowCharacteristicNotification(c);
            }
        }
        BluetoothGattCallback app = link.getGattCallback();
        gatt = attempt;
        client = app;
        // The phone hears of the link's events later, on its own thread (the main thread here),
        // never inside the call that caused them.
        link.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                deliver(attempt, () -> app.onConnectionStateChange(g, status, newState));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                deliver(attempt, () -> app.onServicesDiscovered(g, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                deliver(attempt, () -> app.onDescriptorWrite(g, descriptor, status));
            }

            @Override
            public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status, byte[] value) {
                deliver(attempt, () -> app.onDescriptorRead(g, descriptor, status, value));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                byte[] value = characteristic.getValue();
                onWrite(characteristic, value == null ? new byte[0] : value.clone());
            }
        });
        // the device is in range and takes the connection
        deliver(attempt, () -> link.notifyConnection(address));
    }

    /** Events of a link the phone has closed are not delivered (closing drops the phone's callback). */
    private void deliver(BluetoothGatt link, Runnable event) {
        air.post(() -> {
            if (!shadowOf(link).isClosed()) {
                event.run();
            }
        });
    }

    /** What the device advertises: its name, as a complete local name record. */
    public byte[] scanRecord() {
        byte[] n = name.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        byte[] record = new byte[n.length + 2];
        record[0] = (byte) (n.length + 1);
        record[1] = 0x09;
        System.arraycopy(n, 0, record, 2, n.length);
        return record;
    }

    /** A characteristic inside a service, so the phone's link can write to it. */
    protected static BluetoothGattCharacteristic characteristic(BluetoothGattService service, java.util.UUID uuid, int properties, int permissions) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties, permissions);
        service.addCharacteristic(c);
        return c;
    }

    protected static BluetoothGattService primary(java.util.UUID uuid) {
        return new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }
}
