/*
 * Shows one row of heart-rate training totals. The constructor inflates item_training_heartrate
 * into the parent without attaching it, and onBindView copies three numbers from the entity's
 * mTrainCount into text views that are bound lazily.
 */
package com.bratetix.cpm.ui.trainingData.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.bratetix.cpm.R
import com.bratetix.cpm.utils.bindView

/**
 * 训练心率
 */
class TrainingHeartrateHolder(parent: ViewGroup) : BaseViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.item_training_heartrate, parent, false
    )
) {
    var parent: ViewGroup = parent

    /**
     * 训练数据
     * */
    private val mTvAverageHeartrate: TextView by bindView(this, R.id.tv_average_heartrate)
    private val mTvTime: TextView by bindView(this, R.id.tv_time)
    private val mTvCount: TextView by bindView(this, R.id.tv_count)

    fun onBindView(
        data: TrainingMultiItemEntity?,
        listener: TrainingDataAdapter.TrainingDataClickListener,
        vararg args: Any
    ) {
        // A null item skips all three assignments, so a reused holder keeps the text from its
        // previous bind.
        data?.let {
            // Without mTrainCount the labels are left empty.
            mTvAverageHeartrate.text = it.mTrainCount?.averageRate?.toString()
            mTvTime.text = it.mTrainCount?.trainLength?.toString()
            mTvCount.text = it.mTrainCount?.num?.toString()
        }
    }
}
