/*
 * Holds nullable phone, no and password values that Gson serializes under JSON keys of the same
 * names.
 */
package com.bratetix.cpm.ui.login.password.entity

import com.google.gson.annotations.SerializedName

data class RegisterReq(
        @SerializedName("phone")
        var phone: String? =null,
        @SerializedName("no")
        var no: String? =null,
        @SerializedName("password")
        var password: String? =null)
