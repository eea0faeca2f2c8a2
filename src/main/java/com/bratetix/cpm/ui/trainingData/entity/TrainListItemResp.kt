package com.bratetix.cpm.ui.trainingData.entity

import com.bratetix.cpm.ui.home.trainSummary.entity.TrainDayItemResp
import com.google.gson.annotations.SerializedName

/**
 * 训练日记的每天训练数据
 */
@Deprecated("TrainDayResp 替代")
data class TrainListItemResp(
    @SerializedName("trainId")
    var trainId: String? = null,

    @SerializedName("position")
    var position: String? = null,

    @SerializedName("trainDate")
    var trainDate: String? = null,

    @SerializedName("trainLength")
    var trainLength: String? = null,

    @SerializedName("averageRate")
    var averageRate: String? = null,

    @SerializedName("stretchAngle")
    var stretchAngle: String? = null,

    @SerializedName("bucklingAngle")
    var bucklingAngle: String? = null,

    @SerializedName("runningVelocity")
    var runningVelocity: String? = null,

    @SerializedName("trainDayList")
    var trainDayList: List<TrainDayItemResp>? = null
)
