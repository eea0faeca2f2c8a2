/*
 * Wraps the message list under the JSON key "data"; it is null when that key is absent.
 */
package com.bratetix.cpm.ui.personalCenter.consultation.entity

import com.google.gson.annotations.SerializedName

data class ConsultationResp(
        @SerializedName("data") var data: MutableList<ConsultationItemResp>? = null
)
