/*
 * Wraps the JSON data array of BannerPathResp items; the list is null when the key is absent.
 */
package com.bratetix.cpm.ui.home.entity

import com.google.gson.annotations.SerializedName

data class BannerResp constructor(
    @SerializedName("data")
    var data: List<BannerPathResp>? = null
)
