/*
 * Gson-mapped body with a single result string that defaults to empty.
 */
package com.bratetix.cpm.ui.personalCenter.entity

import com.google.gson.annotations.SerializedName

data class EmptyReq(
    @SerializedName("result")
    var result: String = "",
)
