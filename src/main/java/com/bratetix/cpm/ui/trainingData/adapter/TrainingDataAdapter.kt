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
     * diagram or its empty row, history title, then history rows or their empty row. Each type
     * number must match a case in onCreateDefViewHolder.
     */
    fun refeshData(resp: TrainDataResp, recoeryPos: Int, monthPos: Int, months: Array<Int>) {
        this.data.clear()
        this.data.add(
            TrainingMultiItemEntity(
                31,
                recoeryPos,
                monthPos,
                months
            )
        )
        this.data.add(TrainingMultiItemEntity(32, resp.trainCount))
        this.data.add(TrainingMultiItemEntity(36))
        // The diagram row is added only when infoList has entries. Otherwise the no-heart-rate row
        // (37) takes its place.
        if (resp.trainCount?.infoList.isNullOrEmpty()) {
            this.data.add(TrainingMultiItemEntity(37))
        } else {
            this.data.add(TrainingMultiItemEntity(33, resp.trainCount))
        }
        this.data.add(TrainingMultiItemEntity(35))
        if (resp.trainList.isNullOrEmpty()) {
            this.data.add(TrainingMultiItemEntity(38))
        } else {
            resp.trainList?.forEach {
                this.data.add(TrainingMultiItemEntity(34, it))
            }
        }
        // A full refresh is needed because every position may have changed.
        notifyDataSetChanged()
    }

    override
    fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            31 -> TrainingHeaderHolder(parent)
            32 -> TrainingHeartrateHolder(parent)
            33 -> TrainingDiagramHolder(parent)
            34 -> TrainingHistoryHolder(parent)
            35 -> TrainingHistoryTitleHolder(parent)
            36 -> TrainingDiagramTitleHolder(parent)
            37 -> TrainingNoHeartrateHolder(parent)
            38 -> TrainingNoHistoryHolder(parent)
            else -> EmptyHolder(parent)
        }
    }

    override
    /**
     * Types 37 and 38 need no binding. If a holder's class does not match its type, the cast fails
     * and binding is skipped without an error.
     */
    fun convert(helper: BaseViewHolder?, item: TrainingMultiItemEntity) {
        when (item.itemType) {
            31 -> (helper as? TrainingHeaderHolder)?.onBindView(item, listener)
            32 -> (helper as? TrainingHeartrateHolder)?.onBindView(item, listener)
            33 -> (helper as? TrainingDiagramHolder)?.onBindView(item, listener)
            34 -> (helper as? TrainingHistoryHolder)?.onBindView(item, listener)
            35 -> (helper as? TrainingHistoryTitleHolder)?.onBindView(item, listener)
            36 -> (helper as? TrainingDiagramTitleHolder)?.onBindView(item, listener)
        }
    }


}
