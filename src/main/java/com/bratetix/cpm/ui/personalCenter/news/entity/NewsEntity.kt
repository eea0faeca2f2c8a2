/*
 * Gson model for one news row, and every instance reports ITEM_TYPE_NEWS as its item type, so the
 * adapter builds a PersonalNewsHolder for it.
 */
package com.bratetix.cpm.ui.personalCenter.news.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

// type
const val ITEM_TYPE_NEWS = 50

data class NewsEntity(
    // 标题
    @SerializedName("title")
    var title: String = "",
    // 图标
    @SerializedName("img")
    var icon: String = "",
    // 内容
    @SerializedName("content")
    var content: String = "",
    // 时间
    @SerializedName("updDate")
    var data: String = "",
    // id
    @SerializedName("id")
    var id: String = "",
    // 跳转地址
    @SerializedName("infoUrl")
    var url: String = ""
): MultiItemEntity {
    /**
     * Nothing here reassigns it, so getItemType always returns 50.
     */
    private var type: Int = ITEM_TYPE_NEWS

    override fun getItemType(): Int {
        return type
    }
}
