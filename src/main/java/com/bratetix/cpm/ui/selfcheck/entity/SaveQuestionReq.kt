/*
 * Request body that Gson writes under the JSON keys position, remarks and data, with data holding
 * AnswerReq items.
 */
package com.bratetix.cpm.ui.selfcheck.entity

import com.google.gson.annotations.SerializedName

data class SaveQuestionReq(
    @SerializedName("position")
    var position: String? = null,
    @SerializedName("remarks")
    var remarks: String? = null,
    @SerializedName("data")
    var data: List<AnswerReq>? = null,
)
