/*
 * Request body for sending a message; here textType is a String, unlike the Int in received
 * messages.
 */
package com.bratetix.cpm.ui.personalCenter.consultation.entity

import com.google.gson.annotations.SerializedName

data class SaveConsulationReq(
        @SerializedName("text") var text: String = "",
        @SerializedName("textType") var textType: String = ""
)
