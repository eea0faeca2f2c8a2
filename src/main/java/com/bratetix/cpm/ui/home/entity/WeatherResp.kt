/*
 * Gson reads date and myType from the JSON; when they are missing, date stays empty and myType
 * stays 4.
 */
package com.bratetix.cpm.ui.home.entity

import com.google.gson.annotations.SerializedName

data class WeatherResp constructor(
    @SerializedName("date")
    var date: String = "",
    @SerializedName("myType")
    var myType: Int = 4
)
