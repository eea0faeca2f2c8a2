package com.bratetix.cpm.ui.trainingData.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * 训练数据查询入参
 */
data class TrainDataReq(
    @SerializedName("position")
    var position: Int = 0,

    @SerializedName("yearData")
    var yearData: Int = 2020,

    @SerializedName("monthData")
    var monthData: Int = 0,

    @Expose
    var monthPos: Int = 0
)
