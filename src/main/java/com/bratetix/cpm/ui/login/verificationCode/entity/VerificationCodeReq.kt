/*
 * Request body holding the phone number, which Gson serializes under the key phone.
 */
package com.bratetix.cpm.ui.login.verificationCode.entity

import com.google.gson.annotations.SerializedName

data class VerificationCodeReq(
        @SerializedName("phone")
        var phone: String? = null)
