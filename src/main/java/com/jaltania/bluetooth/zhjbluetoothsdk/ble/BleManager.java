/*
 * Runs the wristband connection as a chain of Link objects, of which only the one held in link
 * counts. startConnect creates a Link and calls connectGatt; the Link's GATT callbacks are posted
 * through ThreadUtil to onStateChange, onServicesDiscovered, onDescriptorWrite, onWrite and
 * onNotify, and each of these first drops callbacks from a Link that is no longer current. ready
 * hands the link's SendDataTask the data handler and gatt, sets connected and stores the device.
 * fail, lost and closeAndReport tear down through closeLink and report through notifyListener, and
 * commands enqueued before ready are dropped.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.BLEDevice;
import com.jaltania.bluetooth.zhjbluetoothsdk.util.BleContant;
import com.jaltania.bluetooth.zhjbluetoothsdk.util.LogUtil;
import com.jaltania.bluetooth.zhjbluetoothsdk.util.SPHelper;
import com.jaltania.bluetooth.zhjbluetoothsdk.util.ThreadUtil;

/**
 * Owns the GATT link to the wristband. Connect, discover services, enable notifications on the
 * notify characteristic (CCCD write), then initComplete; from then on commands go through the
 * link's SendDataTask and every notification is parsed by BaseDataHandler.
 * <p>
 * All link state lives on the main thread: GATT callbacks (binder threads on a phone) are posted
 * to it, and so are commands enqueued from other threads.
 */
public class BleManager implements BleContant {
    /**
     * Milliseconds from connectGatt until the Link's timeout Runnable fails the attempt; ready and
     * closeLink cancel it.
     */
    private static final long CONNECT_TIME_OUT = 15000;
    /**
     * Created lazily by the synchronized getInstance, so the whole SDK shares one manager.
     */
    private static BleManager instance;

    /**
     * Null until init; adapter() then returns null, so startConnect fails the attempt before
     * touching preferences.
     */
    private Context context;
    private BaseAppBleListener listener;
    /**
     * Replaced by each startConnect and cleared by closeLink; callbacks compare their Link against
     * it, so late callbacks of an old link change nothing.
     */
    private Link link; // the current attempt or live link
    /**
     * Volatile because isDeviceConnected may be read from any thread while ready and closeLink
     * write it.
     */
    private volatile boolean connected; // the current link reached initComplete

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    /**
     * Starts the SDK afresh on the application context: an earlier link is closed silently.
     */
    void init(Context context) {
        // Keeping the application context rather than the caller's stops the singleton from
        // holding a shorter-lived context.
        this.context = context.getApplicationContext();
        // Cleared before the old link closes, so a notification still posted finds no listener
        // unless setListener runs first.
        listener = null;
        if (link != null) {
            // closeLink notifies nobody, so the earlier link ends without a listener callback.
            closeLink(link);
        }
        BaseDataHandler.getInstance().init();
    }

    Context getContext() {
        return context;
    }

    void setListener(BaseAppBleListener listener) {
        this.listener = listener;
    }

    void removeListener(BaseAppBleListener listener) {
        // Only the same instance is removed; a listener set later by other code stays.
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public boolean isDeviceConnected() {
        return connected;
    }

    /**
     * Queues a plain command (flag 0): it gets an answer callback only when its answer parses to null.
     */
    public void enqueue(byte[] data, BleCallback callback) {
        enqueue(0, data, callback);
    }

    /**
     * Queues a command with a SendDataTask flag (200 = the parsed answer goes to the callback).
     * Dropped while no initialised link exists.
     */
    void enqueue(final int flag, final byte[] data, final BleCallback callback) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The link is read when the posted run executes, not at call time; while it is
                // null or not ready, both the command and its callback are dropped and the
                // callback is never called.
                Link l = link;
                if (l != null && l.ready) {
                    l.task.enqueue(flag, data, callback);
                }
            }
        });
    }

    void connect(final BLEDevice device) {
        // Posted so that startConnect changes link on the same thread that handles the GATT
        // callbacks.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                startConnect(device);
            }
        });
    }

    /**
     * Closes the link and forgets the bound device. A listener still set hears onBLEDisConnected.
     */
    void unBind() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Before init there is no context, so there are no preferences to clear.
                if (context != null) {
                    SPHelper.cleanBLEDevice(context);
                }
                Link l = link;
                // With no link, nothing is closed and onBLEDisConnected is not reported.
                if (l == null) {
                    return;
                }
                closeAndReport(l);
            }
        });
    }

    private void startConnect(BLEDevice device) {
        // Any earlier attempt or live link is closed silently before the new one replaces it.
        if (link != null) {
            closeLink(link);
        }
        String address = device == null ? null : device.mDeviceAddress;
        BluetoothDevice remote = null;
        BluetoothAdapter adapter = adapter();
        // getRemoteDevice throws on a malformed address, so the address is checked first; a null
        // device or address leaves remote null.
        if (adapter != null && address != null && BluetoothAdapter.checkBluetoothAddress(address)) {
            remote = adapter.getRemoteDevice(address);
        }
        // The Link becomes current before any failure, because fail ignores links that are not
        // current and would otherwise not report onBLEConnectTimeOut.
        Link l = new Link(device, address);
        link = l;
        if (remote == null) {
            fail(l, "no adapter or bad address: " + address);
            return;
        }
        // Armed before connectGatt, so an attempt that stalls at any step before ready fails after
        // 15000 ms.
        ThreadUtil.delayTask(l.timeout, CONNECT_TIME_OUT);
        BluetoothGatt gatt = null;
        try {
            // From API 23 the LE transport is requested explicitly; older versions let the system
            // choose.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                gatt = remote.connectGatt(context, false, l, BluetoothDevice.TRANSPORT_LE);
            } else {
                gatt = remote.connectGatt(context, false, l);
            }
        } catch (RuntimeException e) {
            LogUtil.d("connectGatt failed: " + e);
        }
        if (gatt == null) {
            fail(l, "connectGatt returned no link");
            return;
        }
        // onStateChange may already have stored the gatt from its own argument; only an unset
        // field is filled in.
        if (l.gatt == null) {
            l.gatt = gatt;
        }
        LogUtil.d("connecting " + address);
    }

    private BluetoothAdapter adapter() {
        // Before init there is no context and so no adapter.
        if (context == null) {
            return null;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    private void onStateChange(Link l, BluetoothGatt gatt, int status, int newState) {
        // Callbacks from a closed or replaced Link are ignored.
        if (l != link) {
            return;
        }
        if (l.gatt == null) {
            l.gatt = gatt;
        }
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            // linked guards against a repeated CONNECTED callback, which would otherwise report
            // onBLEConnected twice and start discovery again.
            if (l.linked) {
                return;
            }
            l.linked = true;
            final BluetoothGatt linkedGatt = l.gatt;
            notifyListener(new ListenerCall() {
                @Override
                public void call(BaseAppBleListener listener) {
                    listener.onBLEConnected(linkedGatt);
                }
            });
            // If discovery cannot start, the attempt fails at once instead of waiting for the
            // timeout.
            if (!l.gatt.discoverServices()) {
                fail(l, "discoverServices refused");
            }
        } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
            lost(l, "state change status " + status + " state " + newState);
        }
    }

    private void onServicesDiscovered(Link l, int status) {
        // The ready check stops a second discovery result from rewriting the descriptor on a link
        // that is already initialised.
        if (l != link || l.ready) {
            return;
        }
        BluetoothGatt gatt = l.gatt;
        BluetoothGattCharacteristic write = BleGattAttributes.getNormalWriteCharacteristic(gatt);
        BluetoothGattCharacteristic notify = BleGattAttributes.getNotifyCharacteristic(gatt);
        // Either a failed discovery or a missing write or notify characteristic fails the attempt;
        // the log shows which case occurred.
        if (status != BluetoothGatt.GATT_SUCCESS || write == null || notify == null) {
            fail(l, "service discovery status " + status + ", SDK characteristics found: " + (write != null && notify != null));
            return;
        }
        // A refusal is only logged; the descriptor write below still decides whether the attempt
        // succeeds.
        if (!gatt.setCharacteristicNotification(notify, true)) {
            LogUtil.d("setCharacteristicNotification refused");
        }
        BluetoothGattDescriptor cccd = notify.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // Without a client configuration descriptor, ready is reached without a descriptor write.
        if (cccd == null) {
            // Nothing to switch on at the band's side.
            ready(l);
            return;
        }
        // Indication is chosen only when the characteristic offers indicate and not notify; a
        // characteristic with both properties gets notifications.
        boolean indicate = (notify.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
                && (notify.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
        cccd.setValue(indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // On success, onDescriptorWrite later calls ready; a refused write fails the attempt now.
        if (!gatt.writeDescriptor(cccd)) {
            fail(l, "writeDescriptor refused");
        }
    }

    private void onDescriptorWrite(Link l, BluetoothGattDescriptor descriptor, int status) {
        // Writes to other descriptors, and any write after ready, are ignored.
        if (l != link || l.ready || !CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            ready(l);
        } else {
            fail(l, "enabling notifications failed, status " + status);
        }
    }

    private void ready(Link l) {
        // The timeout is cancelled first so it cannot fail a link that is already ready.
        ThreadUtil.cancel(l.timeout);
        l.ready = true;
        // BaseDataHandler is reset for each new link before the link's task receives it along with
        // the gatt.
        BaseDataHandler.getInstance().init();
        l.task.setDataHandler(BaseDataHandler.getInstance());
        l.task.setGatt(l.gatt);
        connected = true;
        // The stored device takes the address actually connected; l.device is never null because
        // Link substitutes an empty BLEDevice.
        BLEDevice bound = new BLEDevice();
        bound.mDeviceAddress = l.address;
        bound.mDeviceName = l.device.mDeviceName;
        bound.mDeviceProduct = l.device.mDeviceProduct;
        bound.mDeviceVersion = l.device.mDeviceVersion;
        // The saved device is what SPHelper.getBindBLEDevice returns later, until unBind clears
        // it.
        SPHelper.saveBLEDevice(context, bound);
        LogUtil.d("initComplete " + l.address);
        notifyListener(new ListenerCall() {
            @Override
            public void call(BaseAppBleListener listener) {
                listener.initComplete();
            }
        });
    }

    private void onWrite(Link l, int status) {
        // Write callbacks from an old link, or from one that is not yet ready, do not advance the
        // queue.
        if (l != link || !l.ready) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            LogUtil.d("write not acknowledged, status " + status);
        }
        // The queue moves on either way; a lost answer is not waited for.
        l.task.sendBleSuccess();
    }

    private void onNotify(Link l, BluetoothGattCharacteristic characteristic, byte[] value) {
        if (l != link || !l.ready) {
            return;
        }
        // The task receives a characteristic of its own, with the same UUID, properties and
        // permissions, that holds only this notification's bytes.
        BluetoothGattCharacteristic copy = new BluetoothGattCharacteristic(characteristic.getUuid(),
                characteristic.getProperties(), characteristic.getPermissions());
        copy.setValue(value);
        // The log shows the bytes as hex, for example {0xA1, 0x05} as A105.
        LogUtil.d("received " + ByteDataConvertUtil.bytesToHexString2(value));
        l.task.reciverBleData(copy);
    }

    /**
     * Ends an attempt before initComplete: the listener hears onBLEConnectTimeOut.
     */
    private void fail(Link l, String reason) {
        // After closeLink, link is null, so a second fail for the same Link (for example the
        // timeout after lost) does nothing.
        if (l != link) {
            return;
        }
        LogUtil.d("connect failed: " + reason);
        // The link is closed before the report is posted, so the listener already sees
        // isDeviceConnected false.
        closeLink(l);
        notifyListener(new ListenerCall() {
            @Override
            public void call(BaseAppBleListener listener) {
                listener.onBLEConnectTimeOut();
            }
        });
    }

    /**
     * The link went down: after initComplete that is onBLEDisConnected, before it the attempt failed.
     */
    private void lost(Link l, String reason) {
        if (l != link) {
            return;
        }
        // A link that never reached ready counts as a failed attempt and reports
        // onBLEConnectTimeOut instead.
        if (!l.ready) {
            fail(l, reason);
            return;
        }
        LogUtil.d("link lost: " + reason);
        closeAndReport(l);
    }

    /** Closes the link and tells the listener it is gone. */
    private void closeAndReport(Link l) {
        // Shared by unBind and lost; the link is closed before the report is posted, as in fail.
        closeLink(l);
        final String address = l.address;
        notifyListener(new ListenerCall() {
            @Override
            public void call(BaseAppBleListener listener) {
                listener.onBLEDisConnected(address);
            }
        });
    }

    private void closeLink(Link l) {
        // Clearing link first makes every later callback of this Link fail its current-link check.
        if (l == link) {
            link = null;
            connected = false;
        }
        // The timeout is cancelled, and the task is emptied and detached from the gatt before the
        // gatt is disconnected and closed.
        ThreadUtil.cancel(l.timeout);
        l.task.clearTaskQueue();
        l.task.setGatt(null);
        BluetoothGatt gatt = l.gatt;
        l.gatt = null;
        if (gatt != null) {
            // Callbacks of this link that still come are ignored: it is no longer the current one.
            gatt.disconnect();
            gatt.close();
        }
    }

    private interface ListenerCall {
        void call(BaseAppBleListener listener);
    }

    /**
     * Posted, so the listener runs after the current work; the listener set at that time is called.
     */
    private void notifyListener(final ListenerCall call) {
        // The listener is read when the posted run executes, so one replaced or removed in the
        // meantime is the one that counts.
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                // With no listener set, the event is dropped.
                BaseAppBleListener l = listener;
                if (l != null) {
                    call.call(l);
                }
            }
        });
    }

    /**
     * One connection attempt and, once initialised, its link. Its GATT callbacks are posted to the
     * main thread and ignored once it is no longer the current link.
     */
    private class Link extends BluetoothGattCallback {
        final BLEDevice device;
        final String address;
        /**
         * Each Link owns its own task, so commands queued on an old link are not carried over to a
         * new one.
         */
        final SendDataTask task = new SendDataTask();
        BluetoothGatt gatt;
        /**
         * linked is set on the first CONNECTED callback; ready is set in ready() and gates
         * enqueue, onWrite and onNotify.
         */
        boolean linked;
        boolean ready;
        /**
         * A single Runnable per Link, so ready and closeLink can cancel the same instance that
         * delayTask scheduled.
         */
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                fail(Link.this, "no initComplete within " + CONNECT_TIME_OUT + " ms");
            }
        };

        Link(BLEDevice device, String address) {
            // A null device is replaced by an empty one so that ready can read its fields.
            this.device = device == null ? new BLEDevice() : device;
            this.address = address;
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            ThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    onStateChange(Link.this, gatt, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, final int status) {
            ThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    BleManager.this.onServicesDiscovered(Link.this, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            ThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    BleManager.this.onDescriptorWrite(Link.this, descriptor, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            // Writes to other characteristics are filtered out here, before anything is posted.
            if (!WRITE_UUID.equals(characteristic.getUuid())) {
                return;
            }
            ThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    onWrite(Link.this, status);
                }
            });
        }

        /**
         * Both onCharacteristicChanged overloads go to received, so notifications arrive whichever
         * one the platform calls.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            received(characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            received(characteristic, value);
        }

        private void received(final BluetoothGattCharacteristic characteristic, byte[] value) {
            // Null values and notifications from other characteristics are dropped.
            if (value == null || !NOTIFY_UUID.equals(characteristic.getUuid())) {
                return;
            }
            // The characteristic's value may be replaced by the next notification before the post runs.
            final byte[] copy = value.clone();
            ThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    onNotify(Link.this, characteristic, copy);
                }
            });
        }
    }
}
