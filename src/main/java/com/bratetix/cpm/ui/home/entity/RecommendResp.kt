/*
 * Gson maps trainLength to a Long and runningVelocity, bucklingAngle and stretchAngle to Ints, all
 * the same JSON names; any key that is missing keeps its zero default.
 */
package com.bratetix.cpm.ui.home.entity

import com.google.gson.annotations.SerializedName

data class RecommendResp constructor(
    @SerializedName("trainLength")
    var trainLength: Long = 0L,
    @SerializedName("runningVelocity")
    var runningVelocity: Int = 0,
    @SerializedName("bucklingAngle")
    var bucklingAngle: Int = 0,
    @SerializedName("stretchAngle")
    var stretchAngle: Int = 0
)
