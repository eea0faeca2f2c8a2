/*
 * Response that Gson fills from the JSON keys score and remark, both as strings; a missing key
 * leaves null.
 */
package com.bratetix.cpm.ui.selfcheck.entity

import com.google.gson.annotations.SerializedName

data class SaveQuestionResp(
    @SerializedName("score")
    var score: String? = null,
    @SerializedName("remark")
    var remark: String? = null,

    )
