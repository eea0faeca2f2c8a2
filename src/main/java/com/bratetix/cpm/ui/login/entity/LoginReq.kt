/*
 * Gson login request body; loginName and password both default to null.
 */
package com.bratetix.cpm.ui.login.entity

import com.google.gson.annotations.SerializedName

data class LoginReq(
        @SerializedName("loginName")
        var loginName: String? = null,
        @SerializedName("password")
        var password: String? = null
)
