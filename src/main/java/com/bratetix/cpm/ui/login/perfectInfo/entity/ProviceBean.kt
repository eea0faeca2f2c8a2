/*
 * Holds one province read by Gson with its nested cities list, which stays null when the key is
 * absent, and gives its name as the picker text.
 */
package com.bratetix.cpm.ui.login.perfectInfo.entity

import com.contrarywind.interfaces.IPickerViewData
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ProviceBean(
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("name")
    var name: String = "",
    @SerializedName("cities")
    var cities: ArrayList<CityBean>? = null
) : IPickerViewData {
    override fun getPickerViewText(): String {
        return name
    }
}
