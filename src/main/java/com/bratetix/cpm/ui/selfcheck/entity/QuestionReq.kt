/*
 * Body of the question request, carrying only the type set through getQuestion.
 */
package com.bratetix.cpm.ui.selfcheck.entity

import com.google.gson.annotations.SerializedName

data class QuestionReq(
    @SerializedName("questionType") var questionType: String? = null
)
