/*
 * Inflates the diagram-title row and binds its title TextView. onBindView ignores all its
 * arguments, so binding leaves the inflated views exactly as they are.
 */
package com.bratetix.cpm.ui.trainingData.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.bratetix.cpm.R
import com.bratetix.cpm.utils.bindView

class TrainingDiagramTitleHolder(var parent: ViewGroup) :
    BaseViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_training_diagram_title, parent, false)
    ) {

    private val mTvTitle: TextView by bindView(R.id.tv_title)

    fun onBindView(
        data: TrainingMultiItemEntity?,
        listener: TrainingDataAdapter.TrainingDataClickListener,
        vararg args: Any?
    ) {
    }
}
