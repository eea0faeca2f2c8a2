/*
 * Holds one date and rate string pair, mapped from JSON by Gson and Java-serializable.
 */
package com.bratetix.cpm.ui.home.trainSummary.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TrainDayItemResp(

    @SerializedName("date")
    var date: String = "",

    @SerializedName("rate")
    var rate: String = ""

) : Serializable
