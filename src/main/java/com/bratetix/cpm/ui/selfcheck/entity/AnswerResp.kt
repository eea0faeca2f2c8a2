/*
 * One answer returned inside a question; every field is a nullable string, so score arrives as
 * text.
 */
package com.bratetix.cpm.ui.selfcheck.entity

import com.google.gson.annotations.SerializedName

data class AnswerResp(
    @SerializedName("id") var id: String? = null,
    @SerializedName("score") var score: String? = null,
    @SerializedName("answerText") var answerText: String? = null,
    @SerializedName("createDate") var createDate: String? = null
)
