package com.bratetix.cpm.ui.trainingData.adapter

import android.view.ViewGroup

import com.chad.library.adapter.base.BaseViewHolder
import com.bratetix.cpm.ui.home.adapter.EmptyHolder
import com.bratetix.cpm.ui.home.trainSummary.entity.TrainDayResp
import com.bratetix.cpm.ui.trainingData.entity.TrainDataResp
import com.dorrorel.widgets.recycleview.adapter.LoadMoreAdapter

class TrainingDataAdapter(private val listener: TrainingDataClickListener, data: MutableList<TrainingMultiItemEntity>?) :
    LoadMoreAdapter<TrainingMultiItemEntity, BaseViewHolder>(data) {

    interface TrainingDataClickListener {
        fun onMonthClick(position: Int, value: Int?)
        fun onHistoryItemClick(data: TrainDayResp)
        fun onOpenCalendar()
        fun onRecoveryPosClick(position: Int)
    }

    /**
     * Rebuilds the whole list in a fixed order: header, heart rate, diagram title, then the
     * diagram or its empty row, history title, then history rows or their empty row. Each item
     * type must match a case in onCreateDefViewHolder.
     */
    fun refeshData(resp: TrainDataResp, recoveryPos: Int, monthPos: Int, months: Array<Int>) {
        this.data.clear()
        this.data.add(
            TrainingMultiItemEntity(
                ITEM_TYPE_TRAINING_HEADER,
                recoveryPos,
                monthPos,
                months
            )
        )
        this.data.add(TrainingMultiItemEntity(ITEM_TYPE_TRAINING_HEART, resp.trainCount))
        this.data.add(TrainingMultiItemEntity(ITEM_TYPE_TRAINING_DIAGRAM_TITLE))
        // The diagram row is added only when infoList has entries. Otherwise the no-heart-rate row
        // takes its place.
        if (resp.trainCount?.infoList.isNullOrEmpty()) {
            this.data.add(TrainingMultiItemEntity(ITEM_TYPE_TRAINING_NO_HEARTRATE))
        } else {
            this.data.add(TrainingMultiItemEntity(ITEM_TYPE_TRAINING_HEART_DIAGRAM, resp.trainCount))
        }
        this.data.add(TrainingMultiItemEntity(ITEM_TYPE_TRAINING_HISTORY_TITLE))
        if (resp.trainList.isNullOrEmpty()) {
            this.data.add(TrainingMultiItemEntity(ITEM_TYPE_TRAINING_NO_HISTORY))
        } else {
            resp.trainList?.forEach {
                this.data.add(TrainingMultiItemEntity(ITEM_TYPE_TRAINING_HISTORY, it))
            }
        }
        // A full refresh is needed because every position may have changed.
        notifyDataSetChanged()
    }

    override
    fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            ITEM_TYPE_TRAINING_HEADER -> TrainingHeaderHolder(parent)
            ITEM_TYPE_TRAINING_HEART -> TrainingHeartrateHolder(parent)
            ITEM_TYPE_TRAINING_HEART_DIAGRAM -> TrainingDiagramHolder(parent)
            ITEM_TYPE_TRAINING_HISTORY -> TrainingHistoryHolder(parent)
            ITEM_TYPE_TRAINING_HISTORY_TITLE -> TrainingHistoryTitleHolder(parent)
            ITEM_TYPE_TRAINING_DIAGRAM_TITLE -> TrainingDiagramTitleHolder(parent)
            ITEM_TYPE_TRAINING_NO_HEARTRATE -> TrainingNoHeartrateHolder(parent)
            ITEM_TYPE_TRAINING_NO_HISTORY -> TrainingNoHistoryHolder(parent)
            else -> EmptyHolder(parent)
        }
    }

    override
    /**
     * The two empty-row types need no binding. If a holder's class does not match its type, the
     * cast fails and binding is skipped without an error.
     */
    fun convert(helper: BaseViewHolder?, item: TrainingMultiItemEntity) {
        when (item.itemType) {
            ITEM_TYPE_TRAINING_HEADER -> (helper as? TrainingHeaderHolder)?.onBindView(item, listener)
            ITEM_TYPE_TRAINING_HEART -> (helper as? TrainingHeartrateHolder)?.onBindView(item, listener)
            ITEM_TYPE_TRAINING_HEART_DIAGRAM -> (helper as? TrainingDiagramHolder)?.onBindView(item, listener)
            ITEM_TYPE_TRAINING_HISTORY -> (helper as? TrainingHistoryHolder)?.onBindView(item, listener)
            ITEM_TYPE_TRAINING_HISTORY_TITLE -> (helper as? TrainingHistoryTitleHolder)?.onBindView(item, listener)
            ITEM_TYPE_TRAINING_DIAGRAM_TITLE -> (helper as? TrainingDiagramTitleHolder)?.onBindView(item, listener)
        }
    }


}
