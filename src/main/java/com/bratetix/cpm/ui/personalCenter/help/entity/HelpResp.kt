/*
 * Gson wrapper for the help list; data stays null when that key is absent.
 */
package com.bratetix.cpm.ui.personalCenter.help.entity

import com.google.gson.annotations.SerializedName

data class HelpResp(

    @SerializedName("data")
    var data: MutableList<HelpItemResp>? = null

)
