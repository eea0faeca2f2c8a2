/*
 * Supplies fragments for a looping view pager. Real items sit at indexes 0..n-1; an extra page at
 * index realCount shows the last item and one at index -1 shows the first item, so the loop can
 * wrap around. Fragments are cached by a "position:item" tag and held through weak references, so
 * a fragment that has been garbage-collected is rebuilt when it is next requested. Because
 * getItemPosition always returns POSITION_NONE, update forces every page to be recreated.
 */
package com.bratetix.cpm.widgets.carouselfigure

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.PagerAdapter
import com.dorrorel.core.carouselfigure.ICarouselFigureListener
import com.dorrorel.widgets.vp.LoopViewPager
import java.lang.ref.WeakReference

/**
 * 轮播图Adapter
 */
abstract class CarouselFigureAdapter<T : ICarouselFigureDataListener>(fm: FragmentManager?,
                                                                      data: List<T>,
                                                                      listener: ICarouselFigureListener<T>) : LoopViewPager.LoopPagerAdapter<T>(fm) {
    private val mItems: MutableList<T> = ArrayList()
    /**
     * The key combines position and the item's toString, so the same item at a different position
     * gets its own fragment.
     */
    private val mHolders = HashMap<String, WeakReference<Fragment>>()
    private var mListener: ICarouselFigureListener<T>

    init {
        mListener = listener
        mItems.clear()
        mItems.addAll(data)
    }

    /**
     * Null or empty data is ignored, so the current items stay and the list can never be emptied
     * this way.
     */
    fun update(data: List<T>?) {
        if (null != data && data.isNotEmpty()) {
            mItems.clear()
            mItems.addAll(data)
            notifyDataSetChanged()
        }
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    fun getItems(): List<T> {
        return mItems
    }

    override fun getRealCount(): Int {
        return mItems.size
    }

    override fun getFragment(position: Int): Fragment {
        return instantiateFragment(position, mItems[position])
    }

    override fun getPreFragment(data: T): Fragment {
        return instantiateFragment(realCount, data)
    }

    override fun getSuffixFragment(data: T): Fragment {
        return instantiateFragment(-1, data)
    }

    /**
     * Needs at least one item, because on an empty list realCount - 1 is -1 and the lookup throws.
     */
    override fun getPreItem(): T {
        return mItems[realCount - 1]
    }

    override fun getSuffixItem(): T {
        return mItems[0]
    }

    private fun instantiateFragment(position: Int, item: T): Fragment {
        val tag = createTag(position)
        var reference = mHolders[tag]

        // A new fragment is built when there is no cache entry or the old fragment has been
        // collected. An item with no images gets an empty url.
        if (null == reference?.get()) {
            val images = item.carouselFigureImages
            val url = if (images.isNullOrEmpty()) "" else images[0]

            val fragment = CarouselFigureFragment.newInstance(position, item.carouselFigureTitle, url, item)
            reference = WeakReference(fragment)
            mHolders[tag] = reference
            fragment.setListener(mListener)
        }
        return reference.get()!!
    }

    private fun createTag(position: Int): String {
        // With 3 items, position 3 maps to items[2] and gives the tag "3:" plus that item, while
        // position -1 maps to items[0].
        val item = when (position) {
            -1 -> suffixItem
            realCount -> preItem
            else -> mItems[position]
        }
        return "$position:$item"
    }

    /**
     * POSITION_NONE tells the pager that every page has changed after notifyDataSetChanged, so no
     * stale fragment is kept.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
