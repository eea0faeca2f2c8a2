/*
 * Binds one Bluetooth device row: it shows the device name and a connection label chosen by
 * isConnect, and wires a row click to DeviceClickListener, picking the callback by the same flag.
 */
package com.bratetix.cpm.ui.home.bluelist.deviceAdapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.bratetix.cpm.R
import com.bratetix.cpm.ui.home.bluelist.deviceAdapter.DeviceAdapter.DeviceClickListener
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick

class BluelistDeviceHolder(var parent: ViewGroup
) : BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_blue_list_device, parent, false)) {

    private val mTvDeviceName: TextView by bindView(R.id.tv_device_name)
    private val mTvConnect: TextView by bindView(R.id.tv_connect)

    /**
     * When data is null nothing is set, so a reused row keeps its earlier text and click handler.
     */
    fun onBindView(data: BluelistEntity?, listener: DeviceClickListener, vararg args: Any?) {
        data?.let {

            mTvDeviceName.text = data.device?.name
            if (data.isConnect) {
                mTvConnect.text =  "已链接"
            } else {
                mTvConnect.text =  "点击链接"
            }

            // isConnect is read when the row is tapped, so a connected row asks to remove its
            // device and any other row asks to bind it.
            itemView.setOnClick(300) {
                if (data.isConnect) {
                    listener.onRemoveDevice(data)
                } else {
                    listener.onBindDevice(data)
                }
            }

        }
    }



}
