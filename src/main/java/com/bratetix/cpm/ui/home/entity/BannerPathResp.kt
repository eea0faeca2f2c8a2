/*
 * Gson fills path and infoUrl from the same JSON keys; a key that is missing keeps its
 * empty-string default.
 */
package com.bratetix.cpm.ui.home.entity

import com.google.gson.annotations.SerializedName

data class BannerPathResp constructor(
    @SerializedName("path")
    var path: String = "",
    @SerializedName("infoUrl")
    var infoUrl: String = ""
)
