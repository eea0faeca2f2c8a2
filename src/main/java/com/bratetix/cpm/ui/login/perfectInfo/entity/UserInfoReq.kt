/*
 * Carries a user's profile fields as nullable strings under the Gson keys shown, so age is sent as
 * text and any field left unset stays null.
 */
package com.bratetix.cpm.ui.login.perfectInfo.entity

import com.google.gson.annotations.SerializedName

data class UserInfoReq(
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("sex")
    var sex: String? = null,
    @SerializedName("age")
    var age: String? = null,
    @SerializedName("address")
    var address: String? = null,
    @SerializedName("malady")
    var malady: String? = null,
    @SerializedName("photo")
    var photo: String? = null
)
