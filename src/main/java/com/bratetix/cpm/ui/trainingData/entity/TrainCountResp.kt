package com.bratetix.cpm.ui.trainingData.entity

import com.bratetix.cpm.ui.home.trainSummary.entity.TrainDayItemResp
import com.google.gson.annotations.SerializedName

/**
 * 训练统计数据
 */
data class TrainCountResp(
    @SerializedName("averageRate")
    var averageRate: Int = 0,

    @SerializedName("trainLength")
    var trainLength: Int = 0,

    @SerializedName("num")
    var num: Int = 0,

    @SerializedName("infoList")
    var infoList: List<TrainDayItemResp>? = null
)
