/*
 * Request body holding a single cityName string, which Gson serializes under the cityName key.
 */
package com.bratetix.cpm.ui.home.entity

import com.google.gson.annotations.SerializedName

data class WeatherReq constructor(
    @SerializedName("cityName")
    var cityName: String = ""
)
