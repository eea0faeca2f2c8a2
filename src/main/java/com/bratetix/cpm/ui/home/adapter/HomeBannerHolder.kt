/*
 * Shows the home banner as a paged image carousel with an indicator. onBindView copies the
 * entity's banner list into mImages, which the lazily built PagerAdapter reads for its count,
 * images and click targets. On the first bind the adapter and indicator are attached to the pager;
 * on later binds the adapter is only told that its data changed. Page views are cached by position
 * and reused across refreshes.
 */
package com.bratetix.cpm.ui.home.adapter

import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseViewHolder
import com.bratetix.cpm.R
import com.bratetix.cpm.ui.home.entity.BannerPathResp
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick
import com.facebook.drawee.view.SimpleDraweeView
import com.dorrorel.widgets.vp.ViewPagerIndicator

class HomeBannerHolder(
    var parent: ViewGroup
) : BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_banner, parent, false)) {
    internal val mVp: ViewPager by bindView(R.id.vp_banner)
    private val mVpi: ViewPagerIndicator by bindView(R.id.vpi_banner)

    // 图片数据源
    internal var mImages = mutableListOf<BannerPathResp>()
    internal var mListener: HomeAdapter.HomeClickListener? = null

    /**
     * If the entity or its banner list is null, nothing changes, including the stored listener.
     */
    fun onBindView(data: HomeMultiItemEntity?, listener: HomeAdapter.HomeClickListener, vararg args: Any) {
        data?.banners?.let { dt ->
            mListener = listener

            mImages.clear()
            mImages.addAll(dt)
            // Attaching the adapter only once means the indicator is linked to the pager a single
            // time; later binds just rebuild the pages.
            if (mVp.adapter == null) {
                mVp.adapter = mBannarAdapter
                mVpi.setViewPager(mVp)
            } else {
                mBannarAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Built on first use, so each holder owns one adapter and one view cache for its whole
     * lifetime.
     */
    private val mBannarAdapter: PagerAdapter by lazy {
        val items = mutableListOf<View>()//用于销毁pagerview
        object : PagerAdapter() {
            override fun getCount() = mImages.size

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // A cached view is reused for its index; for example, if three images shrink to
                // two, views 0 and 1 are reused and view 2 stays cached but unused.
                var view: View? = if (position < items.size) items[position] else null
                if (view == null) {
                    view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_banner, mVp, false)

                    view.setOnClick(500) {
                        // The image is looked up when the click happens, so a reused view reports
                        // the banner currently at its position.
                        mListener?.onBannerClick(mImages[position])
                    }
                    items.add(view)
                }

                when (view) {
                    null -> throw NullPointerException()
                    else -> {
                        (view.findViewById<View>(R.id.iv) as? SimpleDraweeView)?.setImageURI(
                            mImages[position].path
                        )
                        container.addView(view)
                    }
                }

                return view
            }

            // Every page is rebuilt on notifyDataSetChanged, so a cached view is bound again to
            // the new image at its position.
            override fun getItemPosition(obj: Any) = PagerAdapter.POSITION_NONE

            override fun isViewFromObject(view: View, obj: Any) = view === obj

            // The view is removed from the container but kept in the cache, so instantiateItem can
            // add it back later.
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(items[position])
        }
    }
}
