/*
 * Gson-mapped user profile reply, with each JSON key bound to a same-named property.
 */
package com.bratetix.cpm.ui.personalCenter.entity

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin gives the class a no-arg constructor, and keys absent
 * from the JSON keep their empty or zero values.
 */
data class UserInfoResp(
    @SerializedName("name") var name: String = "",
    @SerializedName("login") var login: String = "",
    @SerializedName("averageRate") var averageRate: Int = 0,
    @SerializedName("num") var num: Int = 0,
    @SerializedName("days") var days: Int = 0,
    @SerializedName("messageNum") var messageNum: Int = 0,
    @SerializedName("photo") var photo: String = "",
    @SerializedName("infomationNum") var infomationNum: Int = 0,
    @SerializedName("sex") var sex: String = "",
    @SerializedName("age") var age: String = "",
    @SerializedName("malady") var malady: String = "",
    @SerializedName("address") var address: String = "",
)
