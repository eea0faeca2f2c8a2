/*
 * One question from getQuestion together with its answers. The text fields default to empty
 * strings in the constructor, while id and answer default to null.
 */
package com.bratetix.cpm.ui.selfcheck.entity

import com.google.gson.annotations.SerializedName

data class QuestionResp(
    @SerializedName("id") var id: String? = null,
    @SerializedName("questionType") var questionType: String? = "",
    @SerializedName("questionText") var questionText: String? = "",
    @SerializedName("createDate") var createDate: String? = "",
    @SerializedName("answer") var answer: MutableList<AnswerResp>? = null

)
