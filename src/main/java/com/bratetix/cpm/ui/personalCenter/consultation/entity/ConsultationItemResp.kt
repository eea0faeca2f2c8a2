/*
 * Models one consultation message parsed by Gson. Its two integer flags are mapped to one of four
 * list view-type constants.
 */
package com.bratetix.cpm.ui.personalCenter.consultation.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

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

/**
 * Both flags default to -1, so a message missing them is typed as user text.
 */
data class ConsultationItemResp(
        @SerializedName("date") var date: String = "",
        @SerializedName("text") var text: String = "",
        @SerializedName("textType") var textType: Int = -1,
        @SerializedName("newsType") var newsType: Int = -1
) : MultiItemEntity {

    /**
     * A newsType of 0 means a customer-service message and any other value means a user message. A
     * textType of 1 means an image and anything else means text. For example, newsType 0 with
     * textType 2 gives ITEM_TYPE_TEXT_DOCTOR (200).
     */
    override fun getItemType(): Int {
            return if (newsType == 0) {  //客服消息
                if (textType == 1) { //图片
                    ITEM_TYPE_IMAGE_DOCTOR
                } else {
                    ITEM_TYPE_TEXT_DOCTOR
                }
            } else { //用户消息
                if (textType == 1) { //图片
                    ITEM_TYPE_IMAGE
                } else {
                    ITEM_TYPE_TEXT
                }
            }
        }
}
