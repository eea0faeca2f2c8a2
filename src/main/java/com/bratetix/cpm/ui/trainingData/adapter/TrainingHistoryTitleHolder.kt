/*
 * Holder for the training history title row. It inflates item_training_history_title and binds
 * tv_title lazily, but onBindView has an empty body, so the row shows only what the layout itself
 * defines.
 */
package com.bratetix.cpm.ui.trainingData.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.bratetix.cpm.R
import com.bratetix.cpm.utils.bindView

/**
 *TrainingHistoryTitleHolder
 * 训练历史头
 * @property parent
 */
class TrainingHistoryTitleHolder(parent: ViewGroup) : BaseViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.item_training_history_title, parent, false
    )
) {
    var parent: ViewGroup = parent

    private val mTvTitle: TextView by bindView(this, R.id.tv_title)

    fun onBindView(
        data: TrainingMultiItemEntity?,
        listener: TrainingDataAdapter.TrainingDataClickListener,
        vararg args: Any
    ) {

    }
}
