/*
 * Holds one row of the training data list. The type given at construction is returned by
 * getItemType, and each secondary constructor fills only the payload its row kind uses, leaving
 * the other fields null or zero. The ITEM_TYPE constants below are those type values, running
 * consecutively from 0x1F to 0x26.
 */
package com.bratetix.cpm.ui.trainingData.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.bratetix.cpm.ui.home.trainSummary.entity.TrainDayResp
import com.bratetix.cpm.ui.trainingData.entity.TrainCountResp

/**
 * Only type is in the primary constructor, so the generated equals, hashCode and copy look at type
 * alone. Two rows with different payloads but the same type compare equal, and copy() drops the
 * payload fields.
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

/**
 * 训练头
 */
const val ITEM_TYPE_TRAINING_HEADER = 0x1F

/**
 * 训练心率
 */
const val ITEM_TYPE_TRAINING_HEART = 0x20

/**
 * ITEM_TYPE_TRAINING_HEART_DIAGRAM
 * 心率图表
 */
const val ITEM_TYPE_TRAINING_HEART_DIAGRAM = 0x21

/**
 * ITEM_TYPE_TRAINING_HISTORY
 * 训练历史(列表)
 */
const val ITEM_TYPE_TRAINING_HISTORY = 0x22

/**
 * ITEM_TYPE_TRAINING_HISTORY_TITLE
 * 训练历史(头布局)
 */
const val ITEM_TYPE_TRAINING_HISTORY_TITLE = 0x23


/**
 * ITEM_TYPE_TRAINING_DIAGRAM_TITLE
 * 表格头
 */
const val ITEM_TYPE_TRAINING_DIAGRAM_TITLE = 0x24

/**
 * 没有心率
 */
const val ITEM_TYPE_TRAINING_NO_HEARTRATE = 0x25

/**
 * 没有历史
 */
const val ITEM_TYPE_TRAINING_NO_HISTORY = 0x26
