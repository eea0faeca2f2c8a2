package com.bratetix.cpm.ui.trainingData.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.bratetix.cpm.ui.home.trainSummary.entity.TrainDayResp
import com.bratetix.cpm.ui.trainingData.entity.TrainCountResp

/**
 * Only type is in the primary constructor, so data-class equals and hashCode compare type alone
 * and ignore the fields below.
 */
data class TrainingMultiItemEntity(val type: Int = 0) : MultiItemEntity {
    var mRecoveryPos: Int = 0
    var mMonthPos: Int = 0
    var mMonths: Array<Int>? = null
    var mTrainListItemResp: TrainDayResp? = null
    var mTrainCount: TrainCountResp? = null

    /**
     * 头部
     */
    constructor(
        type: Int,
        recoveryPos: Int,
        monthPos: Int,
        months: Array<Int>
    ) : this(type) {
        mRecoveryPos = recoveryPos
        mMonthPos = monthPos
        mMonths = months
    }

    /**
     * 训练最高数
     */
    constructor(type: Int, data: TrainCountResp?) : this(type) {
        mTrainCount = data
    }

    /**
     * 历史正常数据
     */
    constructor(type: Int, data: TrainDayResp?) : this(type) {
        mTrainListItemResp = data
    }

    override fun getItemType(): Int = type
}
