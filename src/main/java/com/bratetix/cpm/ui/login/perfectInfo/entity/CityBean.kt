/*
 * Holds one city read by Gson from the id, name and provinceId keys, and gives its name as the
 * text a picker shows.
 */
package com.bratetix.cpm.ui.login.perfectInfo.entity

import com.contrarywind.interfaces.IPickerViewData
import com.google.gson.annotations.SerializedName

data class CityBean(
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("name")
    var name: String = "",
    @SerializedName("provinceId")
    var provinceId: Int = 0
) : IPickerViewData {
    override fun getPickerViewText(): String {
        return name
    }
}
