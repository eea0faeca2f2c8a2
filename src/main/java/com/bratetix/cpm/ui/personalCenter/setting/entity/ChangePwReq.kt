/*
 * Gson request body for a password change, holding the current, new and confirmation passwords.
 */
package com.bratetix.cpm.ui.personalCenter.setting.entity

import com.google.gson.annotations.SerializedName

data class ChangePwReq(
    @SerializedName("password")
    var password: String? = null,

    @SerializedName("passwordNew")
    var passwordNew: String? = null,

    @SerializedName("passwordConfirm")
    var passwordConfirm: String? = null
)
