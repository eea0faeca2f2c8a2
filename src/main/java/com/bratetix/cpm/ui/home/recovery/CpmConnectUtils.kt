/*
 * Talks to a device over Bluetooth in two ways. The first is a GATT link: connectCpm connects and
 * discovers services, initBLE picks the characteristic that orderCpm later writes to, and the
 * outcome of each write reaches the caller two seconds later. The second is a one-shot RFCOMM
 * exchange in conWithRx that sends one command and reads one reply. Heart-rate reading and
 * switching go through the BleSdkWrapper and BleManager SDK instead. All state lives in this
 * single object, so there is one GATT link, one pending order listener and one connect
 * subscription at a time, and each new call replaces the last. orderCpm needs connectCpm to have
 * reported true first, because mGatt and target_chara are filled in by that connection.
 */
package com.bratetix.cpm.ui.home.recovery

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context

import com.orhanobut.logger.Logger
import com.dorrorel.lib.rx.async
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthHeartRate
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.BleCallback
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.BleManager
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.BleSdkWrapper
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.CmdHelper
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.HandlerBleDataResult

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.nio.charset.Charset
import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlin.math.max

object CpmConnectUtils {
    private var TAG = "CpmConnectUtils"
    /**
     * UUID of the characteristic initBLE looks for. It is compared with UUID.toString(), which
     * yields lowercase, so this text must stay lowercase to match.
     */
    private var HEART_RATE_MEASUREMENT = "0000ffe1-0000-1000-8000-00805f9b34fb"
    // The serial port profile, the service a plain RFCOMM link is opened on.
    private var SERIAL_PORT = "00001101-0000-1000-8000-00805f9b34fb"
    /**
     * Subscription of the latest connectCpm or conWithRx call; disposeConnect cancels it at the
     * start of the next connectCpm.
     */
    private var mConnectDispose: Disposable? = null
    /**
     * Subscription of the latest getRate call, cancelled by disposeRate.
     */
    private var mHeartRateDisposable: Disposable? = null
    /**
     * The current GATT link, replaced by each connectCpm and disconnected and closed by
     * disconnectCpm.
     */
    private var mGatt: BluetoothGatt? = null
    /**
     * Characteristic that orderCpm writes commands to; set by initBLE during service discovery.
     */
    private var target_chara: BluetoothGattCharacteristic? = null
    // True once initBLE found the write characteristic; false again when the link is closed.
    var bleConnectSuccess = false


    /**
     * Sends command as the new value of target_chara. Any delayed result from an earlier write is
     * cancelled first, so it cannot reach the new listener. The listener hears back only when
     * onCharacteristicWrite reports success, two seconds later; a failed write never calls it, and
     * exceptions are only logged.
     */
    fun orderCpm(command: String, listner: OrderCallback) {
        Logger.t("TAG")
            .d("orderCpm $command mGatt= ${mGatt == null} target_chara= ${target_chara == null}")
        try {
            disposeDelay()
            mOrderCallback = listner
            target_chara?.setValue(command)
            mGatt?.writeCharacteristic(target_chara)

        } catch (e: Exception) {
            Logger.t(TAG).d("orderCpm exception ${e.message}")
        }
    }

    /**
     * Pending two-second timer started in onCharacteristicWrite; disposeDelay cancels it.
     */
    private var mDelayDispose: Disposable? = null
    /**
     * Listener of the most recent orderCpm call; each call replaces it, so only the latest order
     * hears results.
     */
    private var mOrderCallback: OrderCallback? = null

    /**
     * Opens a GATT link to remoteDevice and reports to listner whether a usable write
     * characteristic was found. Nothing happens until the subscription at the end starts the
     * observable, whose body opens the link; the GATT callbacks then drive discovery and emit the
     * result.
     */
    fun connectCpm(context: Context?, remoteDevice: BluetoothDevice, listner: ConnectCallback) {
        disposeConnect()
        val observable =
            Observable.create<Boolean> {
                try {
                    // Closes the previous link, if any, before opening the new one, so two GATT
                    // clients are not left open at once.
                    disconnectCpm(remoteDevice)

                    // With autoConnect false this is a direct connection attempt rather than a
                    // background wait for the device to appear.
                    mGatt =
                        remoteDevice.connectGatt(
                            context,
                            false,
                            object : BluetoothGattCallback() {
                                override fun onConnectionStateChange(
                                    gatt: BluetoothGatt?,
                                    status: Int,
                                    newState: Int
                                ) {
                                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                                        Logger.t(TAG)
                                            .d("connectCpm onConnectionStateChange before discoverServices")
                                        // Services must be discovered before initBLE can find
                                        // characteristics; the answer arrives in
                                        // onServicesDiscovered.
                                        mGatt?.discoverServices()

                                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                                        // A dropped link is closed here, but nothing is sent to
                                        // the listener and the observable stays open.
                                        disconnectCpm(remoteDevice)
                                        Logger.t(TAG)
                                            .d("connectCpm onConnectionStateChange STATE_DISCONNECTED status= $status")

                                    } else {
                                        Logger.t(TAG)
                                            .d(
                                                "onConnectionStateChange gatt= ${gatt == null} status= $status newState= $newState"
                                            )
                                    }
                                }

                                override fun onServicesDiscovered(
                                    gatt: BluetoothGatt?,
                                    status: Int
                                ) {
                                    Logger.t(TAG).d("connectCpm onServicesDiscovered  success $status")
                                    if (status == BluetoothGatt.GATT_SUCCESS) {
                                        Logger.t(TAG).d("connectCpm onServicesDiscovered  发现设备，遍历服务，初始化特征")
                                        // initBLE runs before the listener is told, so
                                        // target_chara is set by the time a caller can send
                                        // orders. The result goes through the emitter, so the
                                        // listener hears it once, on the main thread.
                                        initBLE(mGatt)
                                        // If no characteristic with the wanted UUID exists, the
                                        // listener gets false even though the link is up.
                                        bleConnectSuccess = target_chara != null
                                        it.onNext(bleConnectSuccess)
                                    } else {
                                        // A failed discovery emits nothing, so the listener is not
                                        // called at all.
                                        Logger.t(TAG).d("connectCpm fail--> $status")
                                    }
                                }

                                override fun onCharacteristicChanged(
                                    gatt: BluetoothGatt?,
                                    characteristic: BluetoothGattCharacteristic?
                                ) {
                                    Logger.t(TAG).d("onCharacteristicChanged ${characteristic?.getStringValue(0)}")
                                }
                                override fun onCharacteristicWrite(
                                    gatt: BluetoothGatt?,
                                    characteristic: BluetoothGattCharacteristic?,
                                    status: Int
                                ) {
                                    Logger.t(TAG).d("connectCpm onCharacteristicWrite status= $status")
                                    if (status == BluetoothGatt.GATT_SUCCESS) {
                                        Logger.t(TAG)
                                            .d("onCharacteristicWrite success ${characteristic?.getStringValue(0)}")
                                        // Hand the written value to the pending order callback after a short delay
                                        mDelayDispose = Observable.timer(2, TimeUnit.SECONDS).subscribe {
                                            // The value is read when the timer fires, not when the
                                            // write finished; a null characteristic gives an empty
                                            // string.
                                            mOrderCallback?.onResult(characteristic?.getStringValue(0) ?: "")
                                        }
                                    }
                                }

                                override fun onCharacteristicRead(
                                    gatt: BluetoothGatt?,
                                    characteristic: BluetoothGattCharacteristic?,
                                    status: Int
                                ) {
                                    Logger.t(TAG)
                                        .d(
                                            "connectCpm onCharacteristicRead status= $status ${
                                                String(
                                                    characteristic?.value ?: "".toByteArray()
                                                )
                                            } ${characteristic?.getStringValue(0)}"
                                        )
                                    if (status == BluetoothGatt.GATT_SUCCESS) {
                                        Logger.t(TAG)
                                            .d("onCharacteristicRead success ${characteristic?.getStringValue(0)}")
                                    }
                                }
                            }
                        )

                } catch (e: Exception) {
                    Logger.t(TAG).d("connectCpm exception ${e.message}")
                    // A failure while starting the connection, such as a SecurityException when a
                    // Bluetooth permission is missing, reports false.
                    it.onNext(false)
                }
            }

        // The observable never completes, so this subscription stays alive until the next
        // connectCpm disposes it; an error that reaches the subscriber also reports false.
        mConnectDispose = observable.async()
            .subscribe({ listner.onConnectResult(it) },
                {
                    listner.onConnectResult(false)
                    Logger.t(TAG).d("connectCpm rx exception ${it.message}")
                })
    }


    /**
     * Walks every characteristic of every discovered service and keeps the one whose UUID text
     * equals HEART_RATE_MEASUREMENT. For that characteristic it turns on local notifications, so
     * onCharacteristicChanged receives its updates, and it reads each of its descriptors. It must
     * run after discovery succeeds; with a null gatt it does nothing.
     */
    fun initBLE(gatt: BluetoothGatt?) {
        Logger.t(TAG).d("initBLE start gatt= ${gatt == null}")
        gatt?.services?.forEach {
            Logger.t(TAG).d("initBLE service ${it.uuid.toString()}")
            it.characteristics.forEach {
                Logger.t(TAG).d("initBLE character ${it.uuid.toString()}")
                when (it.uuid.toString()) {
                    HEART_RATE_MEASUREMENT -> {
                        Logger.t(TAG).d("根据UUID找到了写特征")
                        gatt.setCharacteristicNotification(it, true)

                        // If several characteristics match, the last one visited is kept.
                        target_chara = it
                        val descriptors = it.descriptors
                        for (descriptor in descriptors) {
                            Logger.t(TAG).d("---descriptor UUID ${descriptor.uuid}")
                            gatt.readDescriptor(descriptor)
                        }
                    }
                }

            }
        }
    }

    private fun setCharacteristicNotification(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        enabled: Boolean
    ) {
        Logger.t(TAG).d("setCharacteristicNotification invoked")
        gatt.setCharacteristicNotification(characteristic, enabled)
        val descriptor = characteristic.getDescriptor(UUID.fromString(HEART_RATE_MEASUREMENT))
        if (enabled) {
            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        } else {
            descriptor.value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
        }
        gatt.writeDescriptor(descriptor)
    }


    /**
     * Clears bleConnectSuccess first, then disconnects and closes mGatt; the device argument is
     * used only in the log lines. Any exception is logged and swallowed.
     */
    fun disconnectCpm(device: BluetoothDevice) {
        Logger.t(TAG).d("disconnectCpm ${device.name}")
        try {
            bleConnectSuccess = false
            mGatt?.disconnect()
            mGatt?.close()
        } catch (e: Exception) {
            Logger.t(TAG).d("disconnectCpm exception ${device.name}")
        }
    }

    /**
     * Cancels a live connect subscription and, with it, any pending write result. If the
     * subscription has already ended, a pending write result is left alone.
     */
    private fun disposeConnect() {
        if (mConnectDispose != null && mConnectDispose?.isDisposed == false) {
            mConnectDispose?.dispose()
            disposeDelay()
        }
    }

    private fun disposeDelay() {
        if (mDelayDispose != null && mDelayDispose?.isDisposed == false) {
            mDelayDispose?.dispose()
        }
    }


    /**
     * Receives true when connectCpm finds the write characteristic or conWithRx gets a reply, and
     * false on failure.
     */
    interface ConnectCallback {
        fun onConnectResult(isConnected: Boolean)
    }

    interface OrderCallback {
        fun onResult(command: String)
    }

    /**
     * Opens an RFCOMM socket to device, sends command once, reads one reply and closes the socket.
     * Each call is independent of the GATT link that connectCpm keeps.
     */
    fun conWithRx(
        device: BluetoothDevice?,
        command: String,
        listner: ConnectCallback
    ) {

        val observable =
            Observable.create<String> {
                // This line sits outside the try, but Observable.create passes an exception thrown
                // here to onError, which still reports false.
                val socket = device?.createRfcommSocketToServiceRecord(UUID.fromString(SERIAL_PORT))
                try {
                    // connect blocks until the link is up or fails.
                    socket?.connect()
                    Logger.t(TAG).d("client ConnectThread connect ")
                    val input = socket?.getInputStream()
                    val output = socket?.getOutputStream()
                    // The command is encoded, and the reply below decoded, with the platform
                    // default charset.
                    output?.write(command.toByteArray(Charset.defaultCharset()))
                    output?.flush()
                    // A single read returns the reply received so far, without waiting for the
                    // remote side to end the stream.
                    val buffer = ByteArray(1024)
                    // A reply longer than 1024 bytes is cut to its first 1024. At end of stream
                    // read returns -1, which max turns into 0, giving an empty response.
                    val count = input?.read(buffer) ?: -1
                    val response = String(buffer, 0, max(count, 0), Charset.defaultCharset())

                    Logger.t(TAG).d("client read  $response ")
                    it.onNext(response)
                } catch (e: Exception) {
                    Logger.t(TAG).d("client connect exception ${e.message}")
                    it.tryOnError(e)
                } finally {
                    // The socket is closed on every path, including after a reply, so each call
                    // opens a fresh link.
                    socket?.close()
                }
            }

        // This shares mConnectDispose with connectCpm, so a later disposeConnect cancels whichever
        // of the two ran last. A reply reports a connection; a failed connect or write does not.
        mConnectDispose = observable.async()
            .subscribe({ listner.onConnectResult(true) }, { listner.onConnectResult(false) })
    }

    /**
     * Asks the vendor SDK for the heart rate and hands the silentHeart value to callback as text.
     * Any earlier request's subscription is cancelled first, so only the newest callback is
     * served.
     */
    fun getRate(callback: RateCallback) {
        disposeRate()

        val observable = Observable.create<String> {
            BleSdkWrapper.getHeartRate(object : BleCallback {
                override fun setSuccess() {
                }

                override fun complete(type: Int, obj: Any?) {
                    // Assumes the SDK passes a HandlerBleDataResult whose data is a
                    // HealthHeartRate; the result type is not checked before the casts.
                    val response = (obj as HandlerBleDataResult).data
                    val data = (response as HealthHeartRate).silentHeart

                    Logger.t(TAG).d("getRate $data")
                    // Each complete callback emits again, and the observable never completes.
                    it.onNext(data.toString())
                }
            })
        }

        // The subscription is kept so that disposeRate or the next getRate can stop delivery.
        mHeartRateDisposable = observable.async()
            .subscribe({ callback.onResult(it) })
    }

    fun disposeRate() {
        if (mHeartRateDisposable != null && mHeartRateDisposable?.isDisposed == false) {
            mHeartRateDisposable?.dispose()
        }
    }

    interface RateCallback {
        fun onResult(data: String)
    }

    /**
     * Queues a heart-rate command on the SDK's BleManager, built with argument 5 to enable and 6
     * to disable. No callback is passed, so the outcome is not reported here.
     */
    fun setRateEnable(enable: Boolean) {
        Logger.t(TAG).d("setRateEnable $enable")
        if (enable) {
            BleManager.getInstance().enqueue(CmdHelper.getHeartRate(5), null)
        } else {
            BleManager.getInstance().enqueue(CmdHelper.getHeartRate(6), null)
        }
    }


}
