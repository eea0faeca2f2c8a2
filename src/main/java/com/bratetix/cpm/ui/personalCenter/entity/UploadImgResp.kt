/*
 * Gson-mapped reply to an image upload, where the JSON keys success and error fill status and
 * message.
 */
package com.bratetix.cpm.ui.personalCenter.entity

import com.google.gson.annotations.SerializedName

data class UploadImgResp(
    @SerializedName("result")
    var result: String? = null,
    @SerializedName("success")
    var status: Boolean? = false,
    @SerializedName("error")
    var message: String? = null,
) {
    /**
     * A missing or null success flag counts as failure.
     */
    fun isSuccessful(): Boolean {
        return status ?: false
    }
}
