/*
 * Shows a list of nearby Bluetooth devices whose names match one of two patterns, inside a
 * translucent host activity, and lets the user scan, connect and disconnect them. onCreate asks
 * for permissions through Dexter. Only the permission callback gets the adapter, asks for
 * Bluetooth to be enabled and runs initView, which fills the DeviceAdapter from lists held by the
 * recovery helpers. Row actions come back through DeviceClickListener. Names containing "CPM" go
 * to CpmConnectUtils and others go to BleSdkWrapper, with mXMDevice recording which device the SDK
 * callbacks refer to. stopBlueList saves the rows, puts the connected count and type into the
 * activity result, and finishes.
 */
package com.bratetix.cpm.ui.home.bluelist

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import com.bratetix.cpm.R
import com.bratetix.cpm.base.BaseFragement
import com.bratetix.cpm.base.ContextHelper
import com.bratetix.cpm.base.runnable.UIRunnableImpl
import com.bratetix.cpm.ui.home.TranslucentActivity
import com.bratetix.cpm.ui.home.bluelist.deviceAdapter.BluelistEntity
import com.bratetix.cpm.ui.home.bluelist.deviceAdapter.DeviceAdapter
import com.bratetix.cpm.ui.home.recovery.getConnectSize
import com.bratetix.cpm.ui.home.recovery.getMineDevices
import com.bratetix.cpm.ui.home.recovery.getNewDevices
import com.bratetix.cpm.ui.home.recovery.setConnectSize
import com.bratetix.cpm.ui.home.recovery.setDevices
import com.bratetix.cpm.ui.home.recovery.CpmConnectUtils
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.dp2px
import com.bratetix.cpm.utils.setOnClick
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.orhanobut.logger.Logger
import com.dorrorel.configuration.sGetApplicationContext
import com.dorrorel.widgets.recycleview.view.LoadMoreRecyclerView
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.BLEDevice
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.BaseAppBleListener
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.BleSdkWrapper
import com.jaltania.bluetooth.zhjbluetoothsdk.util.SPHelper

import java.util.regex.Pattern

import nucleus5.presenter.Presenter

class BlueListFragment : BaseFragement<Presenter<*>>(), DeviceAdapter.DeviceClickListener {

    /**
     * Top margin of the list in pixels, which places the list below the caller's chosen position.
     * It defaults to dp2px(280) until onCreate reads the argument.
     */
    private var mTop: Int = dp2px(280)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The list is filled only from the permission callback, so it stays empty until Dexter
        // reports back.
        context?.let {
            requestPermissios(it)
        }

        val bundle = arguments

        // Bundle.getFloat gives 0f for a missing key, so the dp2px default applies only when there
        // are no arguments at all. The float is truncated, so 312.7f gives a margin of 312.
        mTop = bundle?.getFloat(keyTop)?.toInt() ?: dp2px(280)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return setContentView(R.layout.fragment_bluelist, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (mRv.layoutParams as FrameLayout.LayoutParams).topMargin = mTop
    }

    private fun requestPermissios(context: Context) {
        // If another Dexter request is running, nothing happens, including the call to initView.
        if (!Dexter.isRequestOngoing()) {
            Dexter.checkPermissions(object : MultiplePermissionsListener {
                override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>, token: PermissionToken) {
                    // No rationale is shown; the system prompt simply goes ahead.
                    token.continuePermissionRequest()
                }

                // The report is not read, so the steps below run whatever each permission's
                // outcome was.
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                    if (mBluetoothAdapter == null) {
                        // mBluetoothAdapter stays null here. Every later use goes through ?., so
                        // scans and bonded-device queries do nothing.
                        Toast.makeText(context, "设备不支持蓝牙", Toast.LENGTH_SHORT).show()
                    }

                    // Without an adapter there is nothing to switch on, so only a present but
                    // disabled one is asked to be enabled.
                    if (mBluetoothAdapter?.isEnabled == false) {
                        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
                    }

                    val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
                    filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
                    filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
                    filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                    filter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF")
                    filter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON")

                    // initView runs right after the enable request is sent, so the list appears
                    // even while Bluetooth is still turning on.
                    initView()
                }
            },
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN
            )
        }
    }

    /**
     * True between startScan and stopScan. onBindDevice reads it to stop a running scan before
     * connecting.
     */
    private var isScan = false
    private var mBluetoothAdapter: BluetoothAdapter? = null
    /**
     * The non-CPM device most recently handed to BleSdkWrapper to connect or unbind.
     * mAppBleListener uses it to choose which row to update and which device to save.
     */
    private var mXMDevice: BluetoothDevice? = null

    private val TAG = BlueListFragment::class.java.simpleName

    private val REQUEST_ENABLE_BT = 911
    private val mFlContainer by bindView<FrameLayout>(this, R.id.fl_container)
    private val mRv by bindView<LoadMoreRecyclerView>(this, R.id.rv_devices)
    /**
     * The fragment passes itself as the click listener, so every row action comes back to the
     * overrides below.
     */
    private val mAdapter = DeviceAdapter(this, null)

    private fun initView() {
        // A tap on the container outside the list closes the screen and returns the result.
        setOnClick(mFlContainer, 10) { stopBlueList() }
        // The list gets its own handler, so that a tap on it is not also treated as a tap on the
        // container behind it.
        setOnClick(mRv, 10) {/*intercept*/ }

        mRv.layoutManager = LinearLayoutManager(context)
        mRv.adapter = mAdapter
        mRv.setLoadMoreEnable(false)

        val oldDevices = getMineDevices()
        val newDevices = getNewDevices()
        val connectedSize = getConnectSize()
        Logger.t(TAG).d("initView size= $connectedSize ${oldDevices?.size} ${newDevices?.size}")
        // Uses initData only when both stored lists are null or empty. Otherwise both lists and
        // the stored connected count are restored, even if one of the lists is empty.
        if ((oldDevices == null || oldDevices.isEmpty()) &&
                (newDevices == null || newDevices.isEmpty())) {
            mAdapter.initData()
        } else {
            mAdapter.refreshData(oldDevices, newDevices, connectedSize)
        }
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Logger.t(TAG).d("onReceive $action")
            when (action) {
                BluetoothDevice.ACTION_FOUND -> {
                    val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    device.name
                    device.bondState
                }
                // Only logs the bond progress of the device carried in the broadcast.
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                    val bondDevice = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    when (bondDevice.bondState) {
                        BluetoothDevice.BOND_BONDING -> Logger.t(TAG).d("bond 正在配对......")
                        BluetoothDevice.BOND_BONDED -> Logger.t(TAG).d("bond 配对成功......")
                        BluetoothDevice.BOND_NONE -> Logger.t(TAG).d("bond 取消配对......")
                        BluetoothAdapter.STATE_CONNECTING -> Logger.t(TAG).d("bond 正在链接......")
                        BluetoothAdapter.STATE_DISCONNECTED -> Logger.t(TAG).d("bond 已经断开链接......")
                        BluetoothAdapter.STATE_CONNECTED -> Logger.t(TAG).d("bond 已经链接...... " + bondDevice.name)
                        BluetoothAdapter.STATE_DISCONNECTING -> Logger.t(TAG).d("bond 正在断开链接......")
                    }
                }
            }
        }
    }

    /**
     * Pattern.matches needs the whole name to match: "S", one digit, a hyphen, then anything.
     * "S3-Band" matches, "S12-Band" does not.
     */
    val xingmaiPattern = "S[0-9]-.*"

    /**
     * "CPM-", one character from the class, "-" and exactly two digits. "CPM-L-12" matches,
     * "CPM-L-1" does not.
     */
    val cpmPattern = "CPM-[U|L]-[0-9]{2}"

    /**
     * RSSI and the scan record are ignored. Each report passes the device on as new.
     */
    val callback = BluetoothAdapter.LeScanCallback { device, rssi, scanRecord ->
        checkAndAddDevices(device)
    }

    /**
     * Drops devices whose name is null, empty or matches neither pattern. isNew picks the row
     * kind: scan results are new, while bonded and connected lookups pass false.
     */
    private fun checkAndAddDevices(device: BluetoothDevice, isNew: Boolean = true) {
        val deviceName = device.name

        if (deviceName.isNullOrEmpty()) {
            return
        }

        if (!Pattern.matches(xingmaiPattern, deviceName)) {
            if (!Pattern.matches(cpmPattern, deviceName)) {
                return
            } else {
                Logger.t(TAG).d("LeScanCallback  " + device.name + " " + device.bondState)
                if (isNew) {
                    mAdapter.addNewDevice(device)
                } else {
                    mAdapter.addConnectedDevice(device)
                }
            }
        } else {
            Logger.t(TAG).d("LeScanCallback  " + device.name + " " + device.bondState)
            if (isNew) {
                mAdapter.addNewDevice(device)
            } else {
                mAdapter.addConnectedDevice(device)
            }
        }
    }


    /**
     * Called from a tap on the container, from onCloseBloothList and from onStop. The stored rows
     * and count are what initView reads on the next opening.
     */
    private fun stopBlueList() {
        val data = Intent()
        setDevices(mAdapter.data)
        setConnectSize(mAdapter.getConnectSize())
        data.putExtra("key_devices_count", mAdapter.getConnectSize())
        data.putExtra("key_devices_type", mAdapter.getConnectType())
        // With no attached activity, no result is set, but the stored values above are still
        // written.
        activity?.setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onCloseBloothList() {
        stopBlueList()
    }

    @SuppressLint("MissingPermission")
    override fun onStartScan() {
        startScan()
    }

    @SuppressLint("MissingPermission")
    private fun getBindedDevics() {
        // Each bonded device whose name matches a pattern is added as a connected row.
        val devices = mBluetoothAdapter?.bondedDevices
        Logger.t(TAG).i("getBindedDevics devices= " + devices?.size)
        if (devices != null && !devices.isEmpty()) {
            for (bondedDevice in devices) {
                checkAndAddDevices(bondedDevice, false)

            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun getConnetedDevices() {
        try {
            // Calls the adapter's hidden getConnectionState through reflection. Any failure, such
            // as a missing method or a cast error, is caught below, and then no rows are added.
            val getConnectionState = BluetoothAdapter::class.java.getDeclaredMethod("getConnectionState")
            getConnectionState.isAccessible = true
            val connectionState = getConnectionState.invoke(mBluetoothAdapter) as Int
            Logger.t(TAG).i("getConnetedDevices state= " + connectionState)
            // Bonded devices are checked one by one only when the adapter as a whole reports a
            // connection.
            if (connectionState == BluetoothAdapter.STATE_CONNECTED) {

                Logger.t(TAG).i("getConnetedDevices BluetoothAdapter.STATE_CONNECTED")
                val devices = mBluetoothAdapter?.bondedDevices
                Logger.t(TAG).d("getConnetedDevices devices:" + devices?.size)
                if (devices != null) {
                    for (device in devices) {
                        // Calls the hidden isConnected on each device. The method is looked up
                        // again for every device.
                        val method = BluetoothDevice::class.java.getDeclaredMethod("isConnected")
                        method.isAccessible = true // 私有化函数也能使用
                        val isConnected = method.invoke(device) as Boolean
                        if (isConnected) {
                            checkAndAddDevices(device, false)
                        }
                    }
                }
            }

            if (BleSdkWrapper.isConnected()) {
                val device = SPHelper.getBindBLEDevice(sGetApplicationContext())
                val address = device.mDeviceName
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onPause() {
        super.onPause()
        Logger.t(TAG).d("onPause --- ")
    }

    override fun onStop() {
        super.onStop()
        Logger.t(TAG).d("onStop --- ")
        // Leaving the screen by any route, not only through a tap, also saves the rows and sets
        // the result.
        stopBlueList()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Logger.t(TAG).d("onSaveInstanceState invoked")
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        Logger.t(TAG).d("onViewStateRestored invoked")
    }

    override fun onNewBundle(args: Bundle?) {
        super.onNewBundle(args)
    }

    override fun onStopScan() {
        stopScan()
    }

    @SuppressLint("MissingPermission")
    private fun startScan() {
        Logger.t(TAG).d("start scan")
        isScan = true
        // The scan stops by itself 8000 ms after it starts. The stop is posted before the scan
        // begins.
        postDelay(object : UIRunnableImpl() {
            override fun uiRun() {
                stopScan()
            }
        }, 8000)
        mBluetoothAdapter?.startLeScan(callback)
        // Tells the rows that scanning is on even when the adapter is null and no scan started.
        mAdapter.notifyScanStatus(true)
    }

    @SuppressLint("MissingPermission")
    private fun stopScan() {
        mBluetoothAdapter?.stopLeScan(callback)
        mAdapter.notifyScanStatus(false)
        isScan = false
    }

    @SuppressLint("MissingPermission")
    override fun onBindDevice(data: BluelistEntity) {
        Logger.t(TAG).d("onBindDevice " + data.device?.name)
        // Any running scan is ended before a connection attempt begins.
        if (isScan) {
            stopScan()
        }

        data.device?.apply {
            val deviceName = name
            // Routes by substring. "CPM-U-01" goes to CpmConnectUtils, while "S1-Band" goes to the
            // BleSdkWrapper path.
            if (deviceName.contains("CPM")) {
                connectCPMDeviceBE(this)
            } else {
                connectXMDevice(this)
            }
        }
    }

    @SuppressLint("MissingPermission")
    override fun onRemoveDevice(data: BluelistEntity) {
        data.device?.apply {
            val deviceName = name
            // The return inside the inline apply leaves onRemoveDevice itself.
            if (deviceName.isNullOrEmpty()) {
                return
            }

            if (deviceName.contains("CPM")) {
                CpmConnectUtils.disconnectCpm(this)
                mAdapter.notifyDeviceDisconnect(this)
            } else {
                // Non-CPM rows are changed only while the SDK reports a connection. The listener
                // is cleared before unBind, so the row is updated here instead of through
                // onBLEDisConnected.
                if (BleSdkWrapper.isConnected()) {
                    mXMDevice = this
                    BleSdkWrapper.setBleListener(null)
                    BleSdkWrapper.unBind()
                    mAdapter.notifyDeviceDisconnect(this)
                }
            }
        }

    }

    private fun connectCPMDeviceBE(device: BluetoothDevice) {
        Logger.t(TAG).d("connectCPMDeviceBE " + device.name)
        // On success, other connected CPM rows are marked disconnected before this device's row is
        // marked connected. That leaves at most one CPM row shown as connected. Failure only shows
        // a toast.
        CpmConnectUtils.connectCpm(context, device, object : CpmConnectUtils.ConnectCallback {
            override fun onConnectResult(isConnected: Boolean) {
                if (isConnected) {
                    show("CPM-链接成功")
                    disconnectCpm()
                    mAdapter.notifyDeviceConnect(device)
                } else {
                    show("CPM-链接失败")
                }
            }
        })
    }

    private fun disconnectCpm() {
        // Changes only the adapter rows. No CPM link is closed here. A copy is walked, because
        // notifyDeviceDisconnect moves rows within the adapter's list.
        mAdapter.data.toList().forEach {
            if (it.isConnect) {
                it.device?.apply {
                    if (this.name?.contains("CPM-") == true) {
                        mAdapter.notifyDeviceDisconnect(it.device)
                    }
                }
            }
        }
    }

    /**
     * Set in connectXMDevice and removed by handleXMConnected on each outcome: init complete,
     * disconnect or timeout.
     */
    private val mAppBleListener : BaseAppBleListener = object : BaseAppBleListener() {
        override fun onBLEConnected(bluetoothGatt: BluetoothGatt?) {
            super.onBLEConnected(bluetoothGatt)
        }

        // Replaces the saved bound BLE device with mXMDevice's name and address, then marks its
        // row connected.
        override fun initComplete() {
            super.initComplete()
            handleXMConnected()
            show("连接成功")
            mXMDevice?.let {
                val bleDevice = BLEDevice()
                bleDevice.mDeviceName = it.name
                bleDevice.mDeviceAddress = it.address
                SPHelper.cleanBLEDevice(sGetApplicationContext())
                SPHelper.saveBLEDevice(sGetApplicationContext(), bleDevice)
                mAdapter.notifyDeviceConnect(it)
            }
        }

        // Clears the saved bound device and marks mXMDevice's row disconnected.
        override fun onBLEDisConnected(s: String?) {
            super.onBLEDisConnected(s)
            handleXMConnected()
            mXMDevice?.let {
                SPHelper.cleanBLEDevice(sGetApplicationContext())
                mAdapter.notifyDeviceDisconnect(it)
            }
        }

        override fun onBLEConnectTimeOut() {
            super.onBLEConnectTimeOut()
            handleXMConnected()
            show("连接超时")
        }
    }

    /**
     * mXMDevice is set before connecting, so the listener callbacks can find the right row.
     */
    private fun connectXMDevice(device: BluetoothDevice) {
        mXMDevice = device
        val bleDevice = BLEDevice()
        bleDevice.mDeviceName = device.name
        bleDevice.mDeviceAddress = device.address
        BleSdkWrapper.setBleListener(mAppBleListener)
        BleSdkWrapper.connect(bleDevice)
    }

    /**
     * Removes the listener after any outcome, so a finished attempt's callbacks no longer reach
     * this fragment.
     */
    private fun handleXMConnected() {
        BleSdkWrapper.removeListener(mAppBleListener)
    }

    @SuppressLint("MissingPermission")
    private fun bindDevice(device: BluetoothDevice) {
        try {
            // Calls createBond through reflection. Any exception is only printed.
            val bondTo = BluetoothDevice::class.java.getMethod("createBond")
            bondTo.invoke(device)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @SuppressLint("MissingPermission")
    private fun removeDevice(device: BluetoothDevice) {
        try {
            // removeBond is looked up by reflection, and failures are printed rather than thrown.
            val removeBond = BluetoothDevice::class.java.getMethod("removeBond")
            //Remove device(取消绑定方法)
            removeBond.invoke(device)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun insertSp(device: BluetoothDevice) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops any running scan once the view is gone, so the callback stops updating the
        // adapter.
        stopScan()
    }

    companion object {

        /**
         * The argument key shared by openForResult, which writes it, and onCreate, which reads it.
         */
        private var keyTop = "key_top"

        /**
         * Opens TranslucentActivity hosting this fragment by class name, with top in the
         * arguments. The result returned under requestCode carries key_devices_count and
         * key_devices_type.
         */
        public fun openForResult(helper: ContextHelper, top: Float, requestCode: Int) {
            val bundle = Bundle()
            bundle.putFloat(keyTop, top)
            TranslucentActivity.openForResult(helper, requestCode, BlueListFragment::class.java.name, bundle)
        }
    }
}
