package com.bratetix.cpm.host;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.bratetix.cpm.devices.GattDevice;


import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host stand-in (the phone's Bluetooth under Robolectric): Bluetooth is on, and the devices
 * offered here are in range: every LE scan the app runs hears each of them advertise, twice a
 * second. (The permissions the app asks for through Dexter are granted by the host's permission
 * dialog, Host.)
 */
public final class Radio {

    private static final long ADVERTISING_INTERVAL_MS = 500;

    private final List<GattDevice> devices = new ArrayList<>();
    private final Handler air = new Handler(Looper.getMainLooper());

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                for (GattDevice d : devices) {
                    scan.onLeScan(d.device(), -60, d.scanRecord());
                }
            }
            air.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };

    /** Turns Bluetooth on and puts the devices in range. */
    public static Radio on(GattDevice... devices) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Radio radio = new Radio();
        for (GattDevice d : devices) {
            radio.devices.add(d);
        }
        radio.air.postDelayed(radio.advertise, ADVERTISING_INTERVAL_MS);
        return radio;
    }
}
