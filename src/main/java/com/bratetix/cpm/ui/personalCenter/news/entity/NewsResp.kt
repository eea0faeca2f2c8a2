/*
 * One page of news rows, where data stays null if absent and totalPage defaults to 0.
 */
package com.bratetix.cpm.ui.personalCenter.news.entity

import com.google.gson.annotations.SerializedName

data class NewsResp(
    @SerializedName("data")
    var data: MutableList<NewsEntity>? = null,
    @SerializedName("totalPage")
    var totalPage: Int = 0
)
