/*
 * Binds the header row of a training data list: three recovery-position tabs, a calendar icon, and
 * seven month tabs. onBindView reads the selected position and month from a
 * TrainingMultiItemEntity, highlights them through changeFunStatus and changeMonthStatus, writes
 * labels for five month tabs, and then routes every tap to a TrainingDataClickListener. The click
 * handlers never change isSelected themselves. The highlight therefore moves only when the
 * entity's mRecoveryPos or mMonthPos changes and onBindView runs again. A null entity leaves the
 * views exactly as they were from the previous bind.
 */
package com.bratetix.cpm.ui.trainingData.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.bratetix.cpm.R
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick

/**
 * Inflates item_training_header with attachToRoot false, because the RecyclerView adds the row
 * view itself.
 */
class TrainingHeaderHolder(var parent: ViewGroup) : BaseViewHolder(
    LayoutInflater.from(parent.context)
        .inflate(R.layout.item_training_header, parent, false)
) {

    private val mTvElbow: TextView by bindView(R.id.tv_elbow)
    private val mTvShoulder: TextView by bindView(R.id.tv_shoulder)
    private val mTvKnee: TextView by bindView(R.id.tv_knee)
    private val mIvCalendar: ImageView by bindView(R.id.iv_calendar)
    private val mTvCurrent: TextView by bindView(R.id.tv_current)
    private val mTvLast: TextView by bindView(R.id.tv_last)
    /**
     * mTvMonth1 to mTvMonth5 stand for mMonths indices 2 to 6; mTvCurrent and mTvLast stand for
     * indices 0 and 1.
     */
    private val mTvMonth1: TextView by bindView(R.id.tv_month_1)
    private val mTvMonth2: TextView by bindView(R.id.tv_month_2)
    private val mTvMonth3: TextView by bindView(R.id.tv_month_3)
    private val mTvMonth4: TextView by bindView(R.id.tv_month_4)
    private val mTvMonth5: TextView by bindView(R.id.tv_month_5)

    /**
     * Selection state comes first, then labels, then click listeners. Listeners are reassigned on
     * every bind, so a recycled holder always reports against the entity bound most recently.
     */
    fun onBindView(
        data: TrainingMultiItemEntity?,
        listener: TrainingDataAdapter.TrainingDataClickListener,
        vararg args: Any?
    ) {
        data?.run {
            changeFunStatus(mRecoveryPos)
            changeMonthStatus(mMonthPos)

            // 月
            val month1 = mMonths?.get(2).takeIf {
                it != null
            } ?: 0
            // Only these five tabs receive text here; the current and last tabs keep whatever text
            // the layout gives them.
            mTvMonth1.text = (if (month1 < 10) "0$month1" else month1).toString() + "月"
            val month2 = mMonths?.get(3).takeIf {
                it != null
            } ?: 0
            mTvMonth2.text = (if (month2 < 10) "0$month2" else month2).toString() + "月"
            val month3 = mMonths?.get(4).takeIf {
                it != null
            } ?: 0
            mTvMonth3.text = (if (month3 < 10) "0$month3" else month3).toString() + "月"
            val month4 = mMonths?.get(5).takeIf {
                it != null
            } ?: 0
            mTvMonth4.text = (if (month4 < 10) "0$month4" else month4).toString() + "月"
            val month5 = mMonths?.get(6).takeIf {
                it != null
            } ?: 0
            mTvMonth5.text = (if (month5 < 10) "0$month5" else month5).toString() + "月"

            // click events
            mTvElbow.setOnClick(10) {
                listener.onRecoveryPosClick(0)
            }
            mTvShoulder.setOnClick(10) {
                listener.onRecoveryPosClick(1)
            }
            mTvKnee.setOnClick(10) {
                listener.onRecoveryPosClick(2)
            }
            mIvCalendar.setOnClick(500) {
                listener.onOpenCalendar()
            }
            // Each month tab sends its index together with the matching raw mMonths entry, which
            // can be null. The indices line up with the cases in changeMonthStatus, so a handler
            // that stores the index as mMonthPos and rebinds will highlight the tapped tab.
            mTvCurrent.setOnClick(100) {
                listener.onMonthClick(0, mMonths?.get(0))
            }
            mTvLast.setOnClick(100) {
                listener.onMonthClick(1, mMonths?.get(1))
            }
            mTvMonth1.setOnClick(100) {
                listener.onMonthClick(2, mMonths?.get(2))
            }
            mTvMonth2.setOnClick(100) {
                listener.onMonthClick(3, mMonths?.get(3))
            }
            mTvMonth3.setOnClick(100) {
                listener.onMonthClick(4, mMonths?.get(4))
            }
            mTvMonth4.setOnClick(100) {
                listener.onMonthClick(5, mMonths?.get(5))
            }
            mTvMonth5.setOnClick(100) {
                listener.onMonthClick(6, mMonths?.get(6))
            }
        }
    }

    /**
     * Selects exactly one of the seven month tabs for positions 0 through 6, in the order current,
     * last, then month 1 to 5. Any other value, such as -1, clears all seven. Every branch assigns
     * all seven flags, so a stale highlight left on a recycled view is always overwritten.
     */
    private fun changeMonthStatus(position: Int) {
        when (position) {
            0 -> {
                mTvCurrent.isSelected = true
                mTvLast.isSelected = false
                mTvMonth1.isSelected = false
                mTvMonth2.isSelected = false
                mTvMonth3.isSelected = false
                mTvMonth4.isSelected = false
                mTvMonth5.isSelected = false
            }
            1 -> {
                mTvCurrent.isSelected = false
                mTvLast.isSelected = true
                mTvMonth1.isSelected = false
                mTvMonth2.isSelected = false
                mTvMonth3.isSelected = false
                mTvMonth4.isSelected = false
                mTvMonth5.isSelected = false
            }

            2 -> {
                mTvCurrent.isSelected = false
                mTvLast.isSelected = false
                mTvMonth1.isSelected = true
                mTvMonth2.isSelected = false
                mTvMonth3.isSelected = false
                mTvMonth4.isSelected = false
                mTvMonth5.isSelected = false
            }
            3 -> {
                mTvCurrent.isSelected = false
                mTvLast.isSelected = false
                mTvMonth1.isSelected = false
                mTvMonth2.isSelected = true
                mTvMonth3.isSelected = false
                mTvMonth4.isSelected = false
                mTvMonth5.isSelected = false
            }
            4 -> {
                mTvCurrent.isSelected = false
                mTvLast.isSelected = false
                mTvMonth1.isSelected = false
                mTvMonth2.isSelected = false
                mTvMonth3.isSelected = true
                mTvMonth4.isSelected = false
                mTvMonth5.isSelected = false
            }
            5 -> {
                mTvCurrent.isSelected = false
                mTvLast.isSelected = false
                mTvMonth1.isSelected = false
                mTvMonth2.isSelected = false
                mTvMonth3.isSelected = false
                mTvMonth4.isSelected = true
                mTvMonth5.isSelected = false
            }
            6 -> {
                mTvCurrent.isSelected = false
                mTvLast.isSelected = false
                mTvMonth1.isSelected = false
                mTvMonth2.isSelected = false
                mTvMonth3.isSelected = false
                mTvMonth4.isSelected = false
                mTvMonth5.isSelected = true
            }
            else -> {
                mTvCurrent.isSelected = false
                mTvLast.isSelected = false
                mTvMonth1.isSelected = false
                mTvMonth2.isSelected = false
                mTvMonth3.isSelected = false
                mTvMonth4.isSelected = false
                mTvMonth5.isSelected = false
            }
        }
    }

    /**
     * Selects the elbow, shoulder or knee tab for positions 0, 1 or 2 and clears the other two.
     * Any other value leaves none of the three selected. isSelected drives each view's selected
     * state, which the layout's state_selected styling can depend on.
     */
    private fun changeFunStatus(position: Int) {
        when (position) {
            0 -> {
                mTvElbow.isSelected = true
                mTvShoulder.isSelected = false
                mTvKnee.isSelected = false
            }
            1 -> {
                mTvElbow.isSelected = false
                mTvShoulder.isSelected = true
                mTvKnee.isSelected = false
            }
            2 -> {
                mTvElbow.isSelected = false
                mTvShoulder.isSelected = false
                mTvKnee.isSelected = true
            }
            else -> {
                mTvElbow.isSelected = false
                mTvShoulder.isSelected = false
                mTvKnee.isSelected = false
            }
        }
    }
}
