/*
 * Carries year, month and day integers, sent as JSON by Gson under the annotated keys.
 */
package com.bratetix.cpm.ui.home.trainSummary.entity

import com.google.gson.annotations.SerializedName

data class TrainDayReq(

    @SerializedName("yearData")
    var yearData: Int = 0,

    @SerializedName("monthData")
    var monthData: Int = 0,

    @SerializedName("dayData")
    var dayData: Int = 0,

)
