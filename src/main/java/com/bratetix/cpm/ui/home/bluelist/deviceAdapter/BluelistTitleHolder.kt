/*
 * Binds the section title rows of the Bluetooth list. A row of type ITEM_TYPE_BLUE_TITLE gets a
 * fixed heading and no refresh control. Every other type gets a second heading plus a refresh
 * frame that shows a spinner while isScaning is set and an icon otherwise. Tapping the frame
 * starts or stops a scan through the listener.
 */
package com.bratetix.cpm.ui.home.bluelist.deviceAdapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.bratetix.cpm.R
import com.bratetix.cpm.ui.home.bluelist.deviceAdapter.DeviceAdapter.DeviceClickListener
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick

class BluelistTitleHolder(var parent: ViewGroup
) : BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_blue_list_title, parent, false)) {

    private val mTvTitle : TextView by bindView(R.id.tv_title)
    private val mFlRefresh : FrameLayout by bindView(R.id.fl_refresh)
    private val mIvRefresh : ImageView by bindView(R.id.iv_refresh)
    private val mPbRefresh : ProgressBar by bindView(R.id.pb_refresh)
    fun onBindView(data: BluelistEntity?, listener: DeviceClickListener, vararg args: Any?) {


        data?.let {

            // Any type other than ITEM_TYPE_BLUE_TITLE, such as ITEM_TYPE_BLUE_TITLE_2, takes the
            // else branch.
            if (data.type == ITEM_TYPE_BLUE_TITLE) {
                mTvTitle.text = "我的设备"
                mFlRefresh.visibility = View.GONE
            } else {
                mTvTitle.text = "新的设备"

                if (data.isScaning) {
                    mPbRefresh.visibility = View.VISIBLE
                    mIvRefresh.visibility = View.GONE
                } else {
                    mPbRefresh.visibility = View.GONE
                    mIvRefresh.visibility = View.VISIBLE
                }
                mFlRefresh.visibility = View.VISIBLE
                mFlRefresh.setOnClick(500) {
                    // The choice rests on the spinner's visibility at tap time, which was set from
                    // isScaning at bind: with isScaning true the spinner is visible, so a tap
                    // calls onStopScan.
                    if (mPbRefresh.visibility == View.GONE) {
                        listener.onStartScan()
                    } else {
                        listener.onStopScan()
                    }
                }
            }
        }


    }



}
