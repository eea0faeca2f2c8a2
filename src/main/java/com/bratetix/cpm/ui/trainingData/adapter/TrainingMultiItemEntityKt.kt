@file:JvmName("TrainingMultiItemEntityKt")

package com.bratetix.cpm.ui.trainingData.adapter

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
