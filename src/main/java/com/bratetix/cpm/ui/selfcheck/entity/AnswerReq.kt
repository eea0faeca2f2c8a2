/*
 * One answered question in the save list; every field, score included, is an optional string.
 */
package com.bratetix.cpm.ui.selfcheck.entity

import com.google.gson.annotations.SerializedName

data class AnswerReq(
    @SerializedName("questionText") var questionText: String? = null,//问题
    @SerializedName("answerText") var answerText: String? = null,//答案
    @SerializedName("score") var score : String? = null
)
