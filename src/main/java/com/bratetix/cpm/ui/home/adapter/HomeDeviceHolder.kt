/*
 * Renders the home list's device row, lighting up the shoulder, elbow and knee entries according
 * to the item's cpmType and passing taps to the home click listener. onBindView first sets the
 * selected flag on each entry's icon and labels, then sets click handlers on the three row
 * layouts. Each handler reads its icon's flag when tapped, so the state from the first step
 * decides whether a tap is reported.
 */
package com.bratetix.cpm.ui.home.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.bratetix.cpm.R
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick

class HomeDeviceHolder(var parent: ViewGroup) :
    BaseViewHolder(
        LayoutInflater.from(
            parent.context
        ).inflate(R.layout.item_home_device, parent, false)
    ) {

    /**
     * Each body part has a row layout that takes the tap, an icon whose selected flag acts as its
     * enabled state, and two labels that mirror that flag.
     */
    private val mLlShoulder: LinearLayout by bindView(R.id.ll_shoulder)
    private val mIvShoulder: ImageView by bindView(R.id.iv_shoulder)
    private val mTvShoulder: TextView by bindView(R.id.tv_shoulder)
    private val mTvShoulderCpm: TextView by bindView(R.id.tv_shoulder_cpm)

    private val mLlElbow: LinearLayout by bindView(R.id.ll_elbow)
    private val mIvElbow: ImageView by bindView(R.id.iv_elbow)
    private val mTvElbow: TextView by bindView(R.id.tv_elbow)
    private val mTvElbowCpm: TextView by bindView(R.id.tv_elbow_cpm)

    private val mLlKnee: LinearLayout by bindView(R.id.ll_knee)
    private val mIvKnee: ImageView by bindView(R.id.iv_knee)
    private val mTvKnee: TextView by bindView(R.id.tv_knee)
    private val mTvKneeCpm: TextView by bindView(R.id.tv_knee_cpm)

    /**
     * A null data falls into the else branch, so all three parts are shown unselected and taps on
     * them are ignored.
     */
    fun onBindView(data: HomeMultiItemEntity?, listener: HomeAdapter.HomeClickListener, vararg args: Any) {
        when(data?.cpmType) {
            // Codes 5, 6 and 7 are handled exactly like 1, 2 and 3; for example, cpmType 5 selects
            // shoulder and elbow and leaves the knee off.
            1, 5 -> {
                // 肩部和肘部
                mIvShoulder.isSelected = true
                mTvShoulder.isSelected = true
                mTvShoulderCpm.isSelected = true

                mIvElbow.isSelected = true
                mTvElbow.isSelected = true
                mTvElbowCpm.isSelected = true

                mIvKnee.isSelected = false
                mTvKnee.isSelected = false
                mTvKneeCpm.isSelected = false
            }
            2, 6 -> {
                // 膝盖可用
                mIvShoulder.isSelected = false
                mTvShoulder.isSelected = false
                mTvShoulderCpm.isSelected = false

                mIvElbow.isSelected = false
                mTvElbow.isSelected = false
                mTvElbowCpm.isSelected = false

                mIvKnee.isSelected = true
                mTvKnee.isSelected = true
                mTvKneeCpm.isSelected = true
            }
            3, 7 -> {
                // 1 + 2，肩部、肘部、膝可用
                mIvShoulder.isSelected = true
                mTvShoulder.isSelected = true
                mTvShoulderCpm.isSelected = true

                mIvElbow.isSelected = true
                mTvElbow.isSelected = true
                mTvElbowCpm.isSelected = true

                mIvKnee.isSelected = true
                mTvKnee.isSelected = true
                mTvKneeCpm.isSelected = true
            }
            else -> {
                // Any other value, including 0, turns every part off; each branch sets all nine
                // views, so a reused row does not keep an earlier state.
                mIvShoulder.isSelected = false
                mTvShoulder.isSelected = false
                mTvShoulderCpm.isSelected = false

                mIvElbow.isSelected = false
                mTvElbow.isSelected = false
                mTvElbowCpm.isSelected = false

                mIvKnee.isSelected = false
                mTvKnee.isSelected = false
                mTvKneeCpm.isSelected = false
            }
        }

        // Handlers are set again on each bind with that bind's listener; the index sent is 0 for
        // shoulder, 1 for elbow and 2 for knee.
        mLlShoulder.setOnClick(100) {
            if (mIvShoulder.isSelected) {
                listener.onCpmDeviceClick(0)
            }
        }

        mLlElbow.setOnClick(100) {
            if (mIvElbow.isSelected) {
                listener.onCpmDeviceClick(1)
            }
        }

        mLlKnee.setOnClick(100) {
            if (mIvKnee.isSelected) {
                listener.onCpmDeviceClick(2)
            }
        }
    }

}
