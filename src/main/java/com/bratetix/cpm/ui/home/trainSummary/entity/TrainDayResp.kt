/*
 * Holds a record of string measurements, a position index and an optional list of daily date and
 * rate entries, mapped from JSON by Gson. setDataTime overwrites date and time from the device
 * clock, and setType derives position from a nullable type code.
 */
package com.bratetix.cpm.ui.home.trainSummary.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Calendar

data class TrainDayResp(

    @SerializedName("position")
    var position: Int = 0,

    @SerializedName("date")
    var date: String = "",

    @SerializedName("time")
    var time: String = "",

    @SerializedName("trainLength")
    var trainLength: String = "",

    @SerializedName("averageRate")
    var averageRate: String = "",

    @SerializedName("maxRate")
    var maxRate: String = "",

    @SerializedName("stretchAngle")
    var stretchAngle: String = "",


    @SerializedName("bucklingAngle")
    var bucklingAngle: String = "",


    @SerializedName("runningVelocity")
    var runningVelocity: String = "",

    @SerializedName("trainDayList")
    var trainDayList: List<TrainDayItemResp>? = null

) : Serializable {
    fun setDataTime() {
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        // Calendar months are zero-based, so one is added and January becomes 1.
        val month = calendar[Calendar.MONTH] + 1
        val day = calendar[Calendar.DAY_OF_MONTH]
        val hour = calendar[Calendar.HOUR_OF_DAY]
        val minute = calendar[Calendar.MINUTE]
        // Parts are joined with colons and not zero-padded, so hour 9 and minute 5 yield 9:5.
        date = "$year:$month:$day"
        time = "$hour:$minute"
    }

    // Type 0 maps to position 1, type 1 to position 0, anything else to 2
    fun setType(type: Int?) {
        // A null type falls through to the else branch and gives position 2.
        position = if (type == 0) {
            1
        } else if (type == 1) {
            0
        } else {
            2
        }
    }
}
