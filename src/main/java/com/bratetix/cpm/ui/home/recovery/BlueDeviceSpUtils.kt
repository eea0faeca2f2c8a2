package com.bratetix.cpm.ui.home.recovery

import com.bratetix.cpm.ui.home.bluelist.deviceAdapter.BluelistEntity
import com.bratetix.cpm.utils.GsonUtils
import com.bratetix.cpm.utils.SharePreferenceUtil
import com.google.gson.reflect.TypeToken
import com.dorrorel.configuration.sGetApplicationContext

/**
 * 设置、查询蓝牙设备列表的方法
 */

private const val key_blue_devices_mine = "blueDevicesMine"
private const val key_blue_devices_new = "blueDevicesNew"
private const val key_blue_size = "blueDevicesSize"

/**
 * 设置蓝牙的设备列表
 */
fun setDevices(data: List<BluelistEntity>?) {
    // A null or empty list returns early, so both stored lists keep their previous contents
    // instead of being cleared.
    if (data == null || data.isEmpty()){
        return
    }
    val listMine = ArrayList<BluelistEntity>()
    val listNew = ArrayList<BluelistEntity>()
    // Entries with a null device are dropped; connected ones go to the "mine" list, all others to
    // the "new" list.
    data.forEach {
        if (it.device != null) {
            if (it.isConnect) {
                listMine.add(it)
            } else {
                listNew.add(it)
            }
        }
    }

    // An empty group is stored as an empty string, which the getters read back as null.
    if (listMine.isEmpty()) {
        SharePreferenceUtil.setValue(sGetApplicationContext(),
            key_blue_devices_mine, "")
    } else {
        SharePreferenceUtil.setValue(sGetApplicationContext(),
            key_blue_devices_mine, GsonUtils.listObjToJson(listMine))
    }

    if (listNew.isEmpty()) {
        SharePreferenceUtil.setValue(sGetApplicationContext(),
            key_blue_devices_new, "")
    } else {
        SharePreferenceUtil.setValue(sGetApplicationContext(),
            key_blue_devices_new, GsonUtils.listObjToJson(listNew))
    }

}

/**
 * Returns null when nothing is stored or the stored string is empty, never an empty list.
 */
fun getMineDevices() : List<BluelistEntity>?{
    val json = SharePreferenceUtil.getStringValue(sGetApplicationContext(), key_blue_devices_mine)
    if (json.isNullOrEmpty()) {
        return null
    }
    return GsonUtils.listObjFromJson<BluelistEntity>(json, object : TypeToken<List<BluelistEntity>>() {}.getType())
}

fun getNewDevices() : List<BluelistEntity>?{
    val json = SharePreferenceUtil.getStringValue(sGetApplicationContext(), key_blue_devices_new)
    if (json.isNullOrEmpty()) {
        return null
    }
    return GsonUtils.listObjFromJson<BluelistEntity>(json, object : TypeToken<List<BluelistEntity>>() {}.getType())
}

/**
 * 设置蓝牙连接数
 */
fun setConnectSize(size: Int) {
    SharePreferenceUtil.setValue(sGetApplicationContext(),
        key_blue_size, size)
}

/**
 * Falls back to 0 when no count has been saved.
 */
fun getConnectSize() : Int {
    return SharePreferenceUtil.getIntValue(sGetApplicationContext(),
        key_blue_size, 0)
}

/**
 * Afterwards both list getters return null and getConnectSize returns 0.
 */
fun clearDevices(){
    SharePreferenceUtil.setValue(sGetApplicationContext(),
        key_blue_devices_mine, "")
    SharePreferenceUtil.setValue(sGetApplicationContext(),
        key_blue_devices_new, "")

    SharePreferenceUtil.setValue(sGetApplicationContext(),
        key_blue_size, 0)
}
