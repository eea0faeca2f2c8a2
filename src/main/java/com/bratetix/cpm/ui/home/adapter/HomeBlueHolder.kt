/*
 * Binds the bluetooth row: it shows the connected device count, marks the status icon as selected,
 * and on a click reports the row's vertical position to the listener.
 */
package com.bratetix.cpm.ui.home.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.bratetix.cpm.R
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick
import com.orhanobut.logger.Logger

class HomeBlueHolder(
    var parent: ViewGroup
) : BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_blooth, parent, false)) {
    private val mTvBloothDevices: TextView by bindView(R.id.tv_blooth_devices)
    private val mIvBloothStatus: ImageView by bindView(R.id.iv_blooth_status)

    fun onBindView(data: HomeMultiItemEntity?, listener: HomeAdapter.HomeClickListener, vararg args: Any) {
        // A null entity or count is shown as 0.
        mTvBloothDevices.text = parent.context.getString(R.string.text_connect_size, (data?.blueCount ?: 0))
        mIvBloothStatus.isSelected = true
        // The click handler is replaced on every bind, so it always calls the listener from the
        // latest bind.
        itemView.setOnClick(500) {
            Logger.t("home").d("calendar click position= ${itemView.y} ${itemView.x}")
            //打开蓝牙设备列表
            listener.onOpenBloothListClick(itemView.y)
        }
    }
}
