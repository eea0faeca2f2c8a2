/*
 * Holds a parsed training-data response, with summary totals in trainCount and per-day records in
 * trainList; both may be null.
 */
package com.bratetix.cpm.ui.trainingData.entity

import com.bratetix.cpm.ui.home.trainSummary.entity.TrainDayResp
import com.google.gson.annotations.SerializedName

data class TrainDataResp(
    @SerializedName("trainCount")
    var trainCount: TrainCountResp? = null,

    @SerializedName("trainList")
    var trainList: List<TrainDayResp>? = null
)
