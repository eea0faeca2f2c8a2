/*
 * Paging request that asks for page 1 with 10 rows by default.
 */
package com.bratetix.cpm.ui.personalCenter.news.entity

import com.google.gson.annotations.SerializedName

data class NewsReq(
    @SerializedName("pageNo")
    var pageNo: Int = 1,
    @SerializedName("pageSize")
    var pageSize: Int = 10
)
