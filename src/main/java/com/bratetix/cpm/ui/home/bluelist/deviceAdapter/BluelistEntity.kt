/*
 * Defines the item type codes for the Bluetooth list and the row model that holds a type, an
 * optional device, and connect and scan flags; getItemType passes the type to the multi-type
 * adapter so it can choose a holder.
 */
package com.bratetix.cpm.ui.home.bluelist.deviceAdapter

import android.bluetooth.BluetoothDevice
import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity

const val ITEM_TYPE_BLUE_HEADER: Int = 1
const val ITEM_TYPE_BLUE_DIVIDER: Int = 2
const val ITEM_TYPE_BLUE_DEVICE: Int  = 3
const val ITEM_TYPE_BLUE_TITLE: Int  = 4
const val ITEM_TYPE_BLUE_TITLE_2: Int  = 5

/**
 * type defaults to 0, which matches none of the ITEM_TYPE constants above.
 */
class BluelistEntity(val type: Int = 0, val device:  BluetoothDevice? = null): MultiItemEntity, Parcelable {

    var isScaning: Boolean = false

    var isConnect: Boolean = false

    /**
     * Runs the primary constructor first, then sets isConnect, which the primary constructor
     * leaves false.
     */
    constructor(type: Int = 0, device: BluetoothDevice?, isConnect: Boolean) : this(type, device) {
        this.isConnect = isConnect
    }

    override fun getItemType(): Int {
        return type
    }

    constructor(source: Parcel) : this(source.readInt(), source.readParcelable<BluetoothDevice>(BluetoothDevice::class.java.classLoader) )

    override fun describeContents() =0
    /**
     * Writes type and then device; the Parcel constructor reads them back in that same order, so
     * the two must be changed together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type)
        dest.writeParcelable(device, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BluelistEntity> = object : Parcelable.Creator<BluelistEntity> {
            override fun createFromParcel(source: Parcel): BluelistEntity = BluelistEntity(source)
            override fun newArray(size: Int): Array<BluelistEntity?> = arrayOfNulls(size)
        }
    }
}
