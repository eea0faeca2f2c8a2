/*
 * Backs the home screen list with four fixed rows: header, banner, bluetooth and device.
 * refeshData appends one entity per row and each refresh method patches a field on its row before
 * redrawing only that position. onCreateDefViewHolder picks a holder class by view type, and
 * convert forwards the entity and the shared click listener to that holder's onBindView.
 */
package com.bratetix.cpm.ui.home.adapter

import android.view.ViewGroup

import com.chad.library.adapter.base.BaseViewHolder
import com.bratetix.cpm.ui.home.entity.BannerPathResp
import com.bratetix.cpm.ui.home.entity.HomeResp
import com.bratetix.cpm.ui.home.entity.WeatherResp
import com.dorrorel.widgets.recycleview.adapter.LoadMoreAdapter

class HomeAdapter(private val listener: HomeClickListener, data: MutableList<HomeMultiItemEntity>?) :
    LoadMoreAdapter<HomeMultiItemEntity, BaseViewHolder>(data) {

    //初始化数据
    fun refeshData() {
        // The append order fixes the indices that the refresh methods use: header 0, banner 1,
        // bluetooth 2, device 3. Calling a refresh method before this has run throws an index
        // error.
        data.add(HomeMultiItemEntity(ITEM_TYPE_HEADER))
        data.add(HomeMultiItemEntity(ITEM_TYPE_BANNER))
        data.add(HomeMultiItemEntity(ITEM_TYPE_BLOOTH))
        data.add(HomeMultiItemEntity(ITEM_TYPE_DEVICE))
        notifyDataSetChanged()
    }

    /**
     * 数据刷新(banners)
     */
    fun refreshBanner(dt: HomeResp) {
        // Only row 1 is redrawn, so the header and the other rows keep their state while the pager
        // gets its new list.
        data[1].banners = dt.data
        notifyItemChanged(1)
    }

    /**
     * 数据刷新(weather)
     */
    fun refreshWeather(dt: WeatherResp?) {
        data[0].weather = dt
        notifyItemChanged(0)
    }

    /**
     * 刷新昵称
     */
    fun refreshName(name: String) {
        data[0].name = name
        notifyItemChanged(0)
    }

    /**
     * 刷新蓝牙个数
     */
    fun refreshBlueCount(count: Int) {
        data[2].blueCount = count
        notifyItemChanged(2)
    }

    /**
     * 刷新设备
     */
    fun refreshCpm(type: Int) {
        data[3].cpmType = type
        notifyItemChanged(3)
    }

    /**
     * Any view type other than these four gets an EmptyHolder, which convert then leaves unbound.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = when (viewType) {
        ITEM_TYPE_HEADER -> HomeHeaderHolder(parent)
        ITEM_TYPE_BANNER -> HomeBannerHolder(parent)
        ITEM_TYPE_DEVICE -> HomeDeviceHolder(parent)
        ITEM_TYPE_BLOOTH -> HomeBlueHolder(parent)
        else -> EmptyHolder(parent)
    }

    override fun convert(helper: BaseViewHolder?, item: HomeMultiItemEntity) {
        when (item.itemType) {
            // The safe casts make a row whose holder class does not match its type bind nothing
            // rather than throw.
            ITEM_TYPE_HEADER -> (helper as? HomeHeaderHolder)?.onBindView(item, listener)
            ITEM_TYPE_BANNER -> (helper as? HomeBannerHolder)?.onBindView(item, listener)
            ITEM_TYPE_DEVICE -> (helper as? HomeDeviceHolder)?.onBindView(item, listener)
            ITEM_TYPE_BLOOTH -> (helper as? HomeBlueHolder)?.onBindView(item, listener)
        }
    }


    /**
     * The holders call back through this listener; onOpenBloothListClick receives the row's
     * vertical offset within its parent.
     */
    interface HomeClickListener {
        fun onBannerClick(data: BannerPathResp)

        fun onHelpClick()

        fun onCalendarClick()

        fun onOpenBloothListClick(y: Float)

        fun onCpmDeviceClick(type: Int)
    }
}
