/*
 * Holds nullable phone, no, password and passwordConfirm values, which Gson serializes under JSON
 * keys equal to the property names.
 */
package com.bratetix.cpm.ui.login.password.entity

import com.google.gson.annotations.SerializedName

data class PasswordReq(
        @SerializedName("phone")
        var phone: String? =null,
        @SerializedName("no")
        var no: String? =null,
        @SerializedName("password")
        var password: String? =null,
        @SerializedName("passwordConfirm")
        var passwordConfirm: String? =null)
