package com.bratetix.cpm.host;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.bratetix.cpm.devices.GattDevice;
import com.karumi.dexter.Dexter;

import org.robolectric.RuntimeEnvironment;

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

    /**
     * Each run of the app is a new process on a phone, but Robolectric keeps static fields from
     * one run to the next: Dexter would still hold the previous run's application (and start its
     * permission activity there). Its instance is dropped and set up again on this run's
     * application, as the app's onCreate did in this process.
     */
    private static void freshDexter() {
        try {
            java.lang.reflect.Field instance = Dexter.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Dexter.initialize(RuntimeEnvironment.getApplication());
    }

    /** Turns Bluetooth on and puts the devices in range. */
    public static Radio on(GattDevice... devices) {
        freshDexter();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Radio radio = new Radio();
        for (GattDevice d : devices) {
            radio.devices.add(d);
        }
        radio.air.postDelayed(radio.advertise, ADVERTISING_INTERVAL_MS);
        return radio;
    }
}
