package com.bratetix.cpm.ui.personalCenter.consultation.entity

/**
 * 客服-文本
 */
const val ITEM_TYPE_TEXT_DOCTOR = 200

/**
 * 用户-文本
 */
const val ITEM_TYPE_TEXT = 201

/**
 * 客服-图片
 */
const val ITEM_TYPE_IMAGE_DOCTOR = 210

/**
 * 用户-图片
 */
const val ITEM_TYPE_IMAGE = 211
