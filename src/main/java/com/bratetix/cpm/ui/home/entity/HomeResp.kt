/*
 * Pairs the banner list under data with one WeatherResp under weather; each stays null when the
 * JSON omits it.
 */
package com.bratetix.cpm.ui.home.entity

import com.google.gson.annotations.SerializedName

data class HomeResp constructor(
    @SerializedName("data")
    var data: List<BannerPathResp>? = null,
    @SerializedName("weather")
    var weather: WeatherResp? = null
)
