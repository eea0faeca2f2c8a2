/*
 * Gson response holding a nullable list of date strings plus minDate and maxDate strings, which
 * default to empty.
 */
package com.bratetix.cpm.ui.home.calendar.entity

import com.google.gson.annotations.SerializedName

data class CalendarDataResp(@SerializedName("date") var date: List<String>? = null,
                            @SerializedName("minDate") var minDate: String = "",
                            @SerializedName("maxDate") var maxDate: String = "")
