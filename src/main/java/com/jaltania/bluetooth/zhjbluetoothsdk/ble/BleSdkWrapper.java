package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

import android.content.Context;

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.BLEDevice;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthHeartRate;
import com.jaltania.bluetooth.zhjbluetoothsdk.util.LogUtil;

/**
 * The SDK's entry points for the app.
 */
public class BleSdkWrapper {
    /** Wearer's data for the calorie and distance estimates of step histories (HealthDataHandler). */
    public static boolean RESTINGCAL;
    public static int SEX;
    public static int HEIGHT;
    public static int WEIGHT;
    public static int AGE;

    /**
     * Sets the SDK up on the application context, then calls callback.setSuccess().
     */
    public static void init(Context context, BleCallback callback) {
        BleManager.getInstance().init(context);
        if (callback != null) {
            callback.setSuccess();
        }
    }

    /**
     * True while a wristband is connected with notifications on (after initComplete).
     */
    public static boolean isConnected() {
        return BleManager.getInstance().isDeviceConnected();
    }

    /**
     * Connects the wristband at device.mDeviceAddress; the outcome goes to the listener, and the
     * device is stored as the bound one on initComplete.
     */
    public static void connect(BLEDevice device) {
        BleManager.getInstance().connect(device);
    }

    /**
     * Closes the link and forgets the bound device.
     */
    public static void unBind() {
        BleManager.getInstance().unBind();
    }

    /**
     * The listener of connection events; null clears it.
     */
    public static void setBleListener(BaseAppBleListener listener) {
        BleManager.getInstance().setListener(listener);
    }

    public static void removeListener(BaseAppBleListener listener) {
        BleManager.getInstance().removeListener(listener);
    }

    /**
     * Reads the current heart rate. The callback gets complete(1, HandlerBleDataResult) whose data
     * is a HealthHeartRate, on the main thread; nothing when no wristband is connected or the
     * answer holds no heart rate.
     */
    public static void getHeartRate(final BleCallback callback) {
        BleManager.getInstance().enqueue(200, CmdHelper.getHeartRate(CmdHelper.HEART_RATE_CURRENT), new BleCallback() {
            @Override
            public void complete(int status, Object data) {
                if (callback != null && status == 1 && data instanceof HandlerBleDataResult
                        && ((HandlerBleDataResult) data).data instanceof HealthHeartRate) {
                    callback.complete(status, data);
                } else {
                    LogUtil.d("heart rate request got no heart rate, status " + status);
                }
            }

            @Override
            public void setSuccess() {
                if (callback != null) {
                    callback.setSuccess();
                }
            }
        });
    }
}
