/*
 * Saves Bluetooth device entries and a connection count in shared preferences, and reads them
 * back. setDevices splits the entries into connected and not-connected lists, and writes each list
 * as JSON under its own key. The shared Gson instance turns each BluetoothDevice into its address
 * and back. getMineDevices and getNewDevices parse those keys, and clearDevices blanks all three
 * keys. An empty string stands for "no list", so the readers return null rather than an empty
 * list.
 */
package com.bratetix.cpm.ui.home.recovery

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import com.bratetix.cpm.ui.home.bluelist.deviceAdapter.BluelistEntity
import com.bratetix.cpm.utils.SharePreferenceUtil
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.dorrorel.configuration.sGetApplicationContext

/**
 * 设置、查询蓝牙设备列表的方法
 */

private const val key_blue_devices_mine = "blueDevicesMine"
private const val key_blue_devices_new = "blueDevicesNew"
/**
 * Holds the count written by setConnectSize; it reads back as 0 when unset or cleared.
 */
private const val key_blue_size = "blueDevicesSize"

/**
 * A BluetoothDevice is stored as its address and found again through the adapter: its own fields
 * belong to the system (on newer systems they hold binder state that cannot be written as JSON).
 */
private val devicesGson = GsonBuilder().registerTypeAdapter(BluetoothDevice::class.java, object : TypeAdapter<BluetoothDevice>() {
    // Only the address string, or a JSON null, is written for a device.
    override fun write(out: JsonWriter, value: BluetoothDevice?) {
        if (value == null) out.nullValue() else out.value(value.address)
    }

    override fun read(reader: JsonReader): BluetoothDevice? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        // The device is rebuilt from its address; on hardware with no Bluetooth adapter the entry
        // comes back with a null device.
        return BluetoothAdapter.getDefaultAdapter()?.getRemoteDevice(reader.nextString())
    }
}).create()

/**
 * 设置蓝牙的设备列表
 */
fun setDevices(data: List<BluelistEntity>?) {
    // Null or empty input returns without writing, so the lists stored earlier stay as they were.
    if (data == null || data.isEmpty()){
        return
    }
    val listMine = ArrayList<BluelistEntity>()
    val listNew = ArrayList<BluelistEntity>()
    data.forEach {
        // Entries with no device are dropped from both lists; e.g. one connected, one not and one
        // device-less entry give one entry per list.
        if (it.device != null) {
            if (it.isConnect) {
                listMine.add(it)
            } else {
                listNew.add(it)
            }
        }
    }

    // An empty string is written instead of removing the key, and the readers treat it as no list.
    if (listMine.isEmpty()) {
        SharePreferenceUtil.setValue(sGetApplicationContext(),
            key_blue_devices_mine, "")
    } else {
        SharePreferenceUtil.setValue(sGetApplicationContext(),
            key_blue_devices_mine, devicesGson.toJson(listMine))
    }

    if (listNew.isEmpty()) {
        SharePreferenceUtil.setValue(sGetApplicationContext(),
            key_blue_devices_new, "")
    } else {
        SharePreferenceUtil.setValue(sGetApplicationContext(),
            key_blue_devices_new, devicesGson.toJson(listNew))
    }

}

fun getMineDevices() : List<BluelistEntity>?{
    val json = SharePreferenceUtil.getStringValue(sGetApplicationContext(), key_blue_devices_mine)
    if (json.isNullOrEmpty()) {
        return null
    }
    // The TypeToken keeps the element type so Gson builds BluelistEntity objects, with devices
    // restored through the adapter above.
    return devicesGson.fromJson<List<BluelistEntity>>(json, object : TypeToken<List<BluelistEntity>>() {}.getType())
}

fun getNewDevices() : List<BluelistEntity>?{
    val json = SharePreferenceUtil.getStringValue(sGetApplicationContext(), key_blue_devices_new)
    if (json.isNullOrEmpty()) {
        return null
    }
    return devicesGson.fromJson<List<BluelistEntity>>(json, object : TypeToken<List<BluelistEntity>>() {}.getType())
}

/**
 * 设置蓝牙连接数
 */
fun setConnectSize(size: Int) {
    SharePreferenceUtil.setValue(sGetApplicationContext(),
        key_blue_size, size)
}

fun getConnectSize() : Int {
    // Falls back to 0 when nothing was stored.
    return SharePreferenceUtil.getIntValue(sGetApplicationContext(),
        key_blue_size, 0)
}

/**
 * Resets every key to the value the readers treat as absent or zero.
 */
fun clearDevices(){
    SharePreferenceUtil.setValue(sGetApplicationContext(),
        key_blue_devices_mine, "")
    SharePreferenceUtil.setValue(sGetApplicationContext(),
        key_blue_devices_new, "")

    SharePreferenceUtil.setValue(sGetApplicationContext(),
        key_blue_size, 0)
}
