/*
 * Gson-mapped help entry with a question, its answer and a local fold flag, reported to multi-type
 * adapters as ITEM_TYPE_HELP.
 */
package com.bratetix.cpm.ui.personalCenter.help.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

const val ITEM_TYPE_HELP = 100

data class HelpItemResp(
    @SerializedName("question")
    var question: String = "",

    @SerializedName("answer")
    var answer: String = "",
) : MultiItemEntity {
    /**
     * Every instance reports ITEM_TYPE_HELP, since type is private and never reassigned.
     */
    override fun getItemType(): Int {
        return type
    }

    private var type = ITEM_TYPE_HELP
    var isCollapse = true //是否折叠
}
