/*
 * Inflates item_training_no_history and keeps the parent; with no fields or bind method, its
 * content comes entirely from the layout.
 */
package com.bratetix.cpm.ui.trainingData.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseViewHolder
import com.bratetix.cpm.R

/**
 * 没有数据
 *
 * @property parent
 */
class TrainingNoHistoryHolder(parent: ViewGroup) : BaseViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.item_training_no_history, parent, false
    )
) {
    var parent: ViewGroup = parent
}
