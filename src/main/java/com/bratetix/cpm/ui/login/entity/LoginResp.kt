/*
 * Gson login response: the Authorization token, plus setUserInfoFlg read into perfectInfo, false
 * when absent.
 */
package com.bratetix.cpm.ui.login.entity

import com.google.gson.annotations.SerializedName

data class LoginResp(
        @SerializedName("Authorization")
        var authorization: String? = null,
        @SerializedName("setUserInfoFlg")
        var perfectInfo: Boolean = false
)
