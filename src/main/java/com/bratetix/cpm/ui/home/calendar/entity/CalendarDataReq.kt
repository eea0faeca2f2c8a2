/*
 * Gson request body that carries a year and a month, both defaulting to 0.
 */
package com.bratetix.cpm.ui.home.calendar.entity

import com.google.gson.annotations.SerializedName

data class CalendarDataReq(@SerializedName("yearData") var yearData: Int = 0,
                           @SerializedName("monthData") var monthData: Int = 0)
