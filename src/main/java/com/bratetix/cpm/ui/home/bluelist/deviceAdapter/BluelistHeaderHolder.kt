/*
 * Binds the header row of the Bluetooth list: it fills a count string from the size argument,
 * clears the status icon's selected state, and makes a row click close the list through the
 * listener.
 */
package com.bratetix.cpm.ui.home.bluelist.deviceAdapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.bratetix.cpm.R
import com.bratetix.cpm.ui.home.bluelist.deviceAdapter.DeviceAdapter.DeviceClickListener
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick

class BluelistHeaderHolder(var parent: ViewGroup
) : BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_blue_list_header, parent, false)) {

    private val mTvBloothDevices: TextView by bindView(R.id.tv_blooth_devices)
    private val mIvBloothStatus: ImageView by bindView(R.id.iv_blooth_status)

    fun onBindView(data: Any?, listener: DeviceClickListener, size: Int, vararg args: Any?) {
        // size fills the placeholder in text_connect_size, so with size 2 the header shows that
        // string formatted with 2.
        mTvBloothDevices.setText(parent.context.getString(R.string.text_connect_size, size))
        mIvBloothStatus.isSelected = false
        itemView.setOnClick( 500) {
            listener.onCloseBloothList()
        }

    }



}
