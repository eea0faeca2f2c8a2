/*
 * Backs a RecyclerView list of Bluetooth devices split into a "mine" (connected) section and a
 * "new" (discovered) section, built as header, divider, mine title, divider and new title, with
 * device rows following each title. Callers first build that layout with initData or refreshData,
 * then add or move device rows as scan and connection events arrive. The two title entities serve
 * as anchors: every insert looks one of them up by indexOf and places rows just below it.
 * mConnectSize is shared state shown by the header row and kept in step by the add, connect and
 * disconnect calls.
 */
package com.bratetix.cpm.ui.home.bluelist.deviceAdapter

import android.bluetooth.BluetoothDevice
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseViewHolder
import com.bratetix.cpm.ui.home.adapter.EmptyHolder
import com.dorrorel.widgets.recycleview.adapter.LoadMoreAdapter

class DeviceAdapter(
    private val listener: DeviceClickListener,
    data: MutableList<BluelistEntity>?
) : LoadMoreAdapter<BluelistEntity, BaseViewHolder>(data) {

    /**
     * Both titles are held as references so indexOf can find the section boundaries; they must
     * already be in mData, or indexOf returns -1 and the new row lands at position 0.
     */
    private val mMineDeviceTitle = BluelistEntity(ITEM_TYPE_BLUE_TITLE) // 我的设备
    private val mNewDeviceTitle = BluelistEntity(ITEM_TYPE_BLUE_TITLE_2) // 新设备
    /**
     * Read by the header holder on bind; raised on connect, lowered but never below zero on
     * disconnect, and overwritten by refreshData.
     */
    private var mConnectSize = 0 // 已连接设备数量

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            ITEM_TYPE_BLUE_HEADER -> BluelistHeaderHolder(parent)
            ITEM_TYPE_BLUE_DIVIDER -> BluelistDividerHolder(parent)
            ITEM_TYPE_BLUE_DEVICE -> BluelistDeviceHolder(parent)
            ITEM_TYPE_BLUE_TITLE, ITEM_TYPE_BLUE_TITLE_2 -> BluelistTitleHolder(parent)
            else -> EmptyHolder(parent)
        }
    }

    /**
     * Divider rows get no binding, and a holder of another class makes the safe cast null, which
     * skips the bind.
     */
    override fun convert(helper: BaseViewHolder?, item: BluelistEntity) {
        when (item.itemType) {
            ITEM_TYPE_BLUE_HEADER -> (helper as? BluelistHeaderHolder)?.onBindView(item, listener, mConnectSize)
            ITEM_TYPE_BLUE_DEVICE -> (helper as? BluelistDeviceHolder)?.onBindView(item, listener)
            ITEM_TYPE_BLUE_TITLE -> (helper as? BluelistTitleHolder)?.onBindView(item, listener)
            ITEM_TYPE_BLUE_TITLE_2 -> (helper as? BluelistTitleHolder)?.onBindView(item, listener)
        }
    }

    fun getConnectSize(): Int {
        return mConnectSize
    }

    // 已连接设备类型：CPM-U 计 1，CPM-L 计 2，其他计 4，累加
    fun getConnectType(): Int {
        var type = 0
        for (d in mData) {
            if (d.isConnect) {
                val name = d.device?.name
                if (name != null && name.contains("CPM-U")) {
                    type += 1
                    continue
                }
                if (name != null && name.contains("CPM-L")) {
                    type += 2
                    continue
                }
                type += 4
            }
        }
        return type
    }

    /**
     * The duplicate test compares name and address against every row in both sections.
     */
    fun addNewDevice(device: BluetoothDevice) {
        // 已经存在就不再添加
        if (isContainDevice(device)) {
            return
        }

        // 在新设备头标题下添加新设备
        val index = mData.indexOf(mNewDeviceTitle)
        mData.add(index + 1, BluelistEntity(ITEM_TYPE_BLUE_DEVICE, device))
        notifyItemInserted(index + 1)
    }

    /**
     * Has no duplicate check, and each new row goes directly under the title, so the newest
     * connected device is listed first.
     */
    fun addConnectedDevice(device: BluetoothDevice) {
        mConnectSize++
        // 在我的设备头标题下添加连接设备
        val index = mData.indexOf(mMineDeviceTitle)
        mData.add(index + 1, BluelistEntity(ITEM_TYPE_BLUE_DEVICE, device, true))
        notifyItemInserted(index + 1)
        // Position 0 is the header, whose view shows mConnectSize.
        notifyItemChanged(0)
    }

    private fun isContainDevice(device: BluetoothDevice): Boolean {
        for (d in mData) {
            if (d.device?.name == device.name && d.device?.address == device.address) {
                return true
            }
        }
        return false
    }

    fun initData() {
        mData.add(BluelistEntity(ITEM_TYPE_BLUE_HEADER)) // 标题头
        mData.add(BluelistEntity(ITEM_TYPE_BLUE_DIVIDER)) // 分割线

        mData.add(mMineDeviceTitle) // 我的设备
        mData.add(BluelistEntity(ITEM_TYPE_BLUE_DIVIDER)) // 分割线

        mData.add(mNewDeviceTitle) // 新设备
        notifyDataSetChanged()
    }

    // 刷新设备
    fun refreshData(mines: List<BluelistEntity>?, news: List<BluelistEntity>?, connectSize: Int) {

        // The count is taken from the caller as given and is not recomputed from mines.
        mConnectSize = connectSize
        mData.clear()

        mData.add(BluelistEntity(ITEM_TYPE_BLUE_HEADER)) // 标题头

        mData.add(BluelistEntity(ITEM_TYPE_BLUE_DIVIDER)) // 分割线
        mData.add(mMineDeviceTitle) // 我的设备
        mines?.let { mData.addAll(it) }

        mData.add(BluelistEntity(ITEM_TYPE_BLUE_DIVIDER)) // 分割线
        mData.add(mNewDeviceTitle) // 新设备
        news?.let { mData.addAll(it) }
        notifyDataSetChanged()
    }

    // 设备连接
    fun notifyDeviceConnect(device: BluetoothDevice) {
        var deviceItem: BluelistEntity? = null
        val iterator = mData.iterator()
        while (iterator.hasNext()) {
            val data = iterator.next()
            if (data.device != null && data.device?.name == device.name && data.device?.address == device.address) {
                data.isConnect = true
                mConnectSize++
                deviceItem = data
                // The row is removed before the title is looked up, so the insert index reflects
                // the list after removal; if nothing matches, neither the list nor the count
                // changes.
                iterator.remove() // 使用迭代器删除元素
                break
            }
        }

        // 往我的设备头标题下添加连接设备
        deviceItem?.let {
            val index = mData.indexOf(mMineDeviceTitle)
            mData.add(index + 1, it)
            notifyDataSetChanged()
        }
    }

    // 设备连接失败或者断开
    fun notifyDeviceDisconnect(device: BluetoothDevice) {
        var deviceItem: BluelistEntity? = null
        val iterator = mData.iterator()
        while (iterator.hasNext()) {
            val data = iterator.next()
            // Matches on both name and address, like notifyDeviceConnect; only a connected row
            // counts down the connected devices.
            if (data.device != null && data.device?.name == device.name && data.device?.address == device.address) {
                if (data.isConnect) {
                    mConnectSize--
                }
                data.isConnect = false
                if (mConnectSize < 0) {
                    mConnectSize = 0
                }
                deviceItem = data
                iterator.remove() // 使用迭代器删除元素
                break
            }
        }

        // 往新设备头标题下添加未连接设备
        deviceItem?.let {
            val index = mData.indexOf(mNewDeviceTitle)
            // When the new-device title is the last row, the device is simply appended.
            if (index == mData.lastIndex) {
                mData.add(it)
            } else {
                mData.add(index + 1, it)
            }
            notifyDataSetChanged()
        }
    }

    // 搜索状态：是否正在搜索
    fun notifyScanStatus(isScaning: Boolean) {
        mNewDeviceTitle.isScaning = isScaning
        // Only the title row is redrawn, since only its scanning flag changed.
        notifyItemChanged(mData.indexOf(mNewDeviceTitle))
    }

    /**
     * Passed to each holder in convert, so the row views call back to whoever created the adapter.
     */
    interface DeviceClickListener {
        fun onCloseBloothList()
        fun onStartScan()
        fun onStopScan()
        fun onBindDevice(data: BluelistEntity)
        fun onRemoveDevice(data: BluelistEntity)
    }
}
