/*
 * Request body of three Ints, postTime, strength and mobility, serialized by Gson under those
 * names; each defaults to -1.
 */
package com.bratetix.cpm.ui.home.entity

import com.google.gson.annotations.SerializedName

data class RecommendReq constructor(
    @SerializedName("postTime")
    var postTime: Int = -1,
    @SerializedName("strength")
    var strength: Int = -1,
    @SerializedName("mobility")
    var mobility: Int = -1
)
