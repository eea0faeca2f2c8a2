/*
 * Defines the single item model for the home list. The constants are the view type codes, and one
 * class's type picks the row kind while its mutable fields carry the data each row kind reads.
 */
package com.bratetix.cpm.ui.home.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.bratetix.cpm.ui.home.entity.BannerPathResp
import com.bratetix.cpm.ui.home.entity.WeatherResp

const val ITEM_TYPE_HEADER = 0x0001
const val ITEM_TYPE_BANNER = 0x0002
const val ITEM_TYPE_DEVICE = 0x0003
const val ITEM_TYPE_BLOOTH = 0x0004

/**
 * Only type is in the primary constructor, so the generated equals, hashCode and copy ignore the
 * fields set in the body; the default 0 matches none of the type constants.
 */
data class HomeMultiItemEntity(val type: Int = 0): MultiItemEntity {
    /*多类型Item*/
    override fun getItemType(): Int {
        return type
    }

    var weather: WeatherResp? = null
    var name: String? = null

    /*banners*/
    var banners: List<BannerPathResp>? = null

    /*cpm设备可用状态 0 都不可用 1 肩部肘部可用 2 膝盖可用 3 都可用*/
    var cpmType: Int = 0

    /*蓝牙设备数量*/
    var blueCount: Int = 0
}
