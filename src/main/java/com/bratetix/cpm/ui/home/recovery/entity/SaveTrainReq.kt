package com.bratetix.cpm.ui.home.recovery.entity

import com.bratetix.cpm.ui.home.trainSummary.entity.TrainDayItemResp
import com.google.gson.annotations.SerializedName

/****
 * 存数据
 */
data class SaveTrainReq(
    @SerializedName("position")
    var position: String = "",
    @SerializedName("trainLength")
    var trainLength: String = "",
    @SerializedName("averageRate")
    var averageRate: String = "",
    @SerializedName("maxRate")
    var maxRate: String = "",
    @SerializedName("stretchAngle")
    var stretchAngle: String = "",
    @SerializedName("bucklingAngle")
    var bucklingAngle: String = "",
    @SerializedName("runningVelocity")
    var runningVelocity: String = "",
    @SerializedName("data")
    var data: MutableList<TrainDayItemResp> = mutableListOf()
)
