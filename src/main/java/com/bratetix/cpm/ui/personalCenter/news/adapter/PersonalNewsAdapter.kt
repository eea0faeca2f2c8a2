/*
 * Shows NewsEntity rows in a load-more list, creating a PersonalNewsHolder for the news view type
 * and an EmptyHolder for any other. convert hands each news item and the click listener to its
 * holder, which calls back on tap. refeshData replaces the held rows and moreData appends the next
 * page, and both redraw the whole list.
 */
package com.bratetix.cpm.ui.personalCenter.news.adapter

import android.view.ViewGroup
import com.chad.library.adapter.base.BaseViewHolder
import com.bratetix.cpm.ui.home.adapter.EmptyHolder
import com.bratetix.cpm.ui.personalCenter.news.entity.ITEM_TYPE_NEWS
import com.bratetix.cpm.ui.personalCenter.news.entity.NewsEntity
import com.dorrorel.widgets.recycleview.adapter.LoadMoreAdapter

class PersonalNewsAdapter(
    private val listener: NewsClickListener,
    data: MutableList<NewsEntity>?
): LoadMoreAdapter<NewsEntity, BaseViewHolder>(data) {

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            ITEM_TYPE_NEWS -> {
                PersonalNewsHolder(parent)
            }
            else -> {
                EmptyHolder(parent)
            }
        }
    }

    override fun convert(helper: BaseViewHolder?, item: NewsEntity) {
        when (item.itemType) {
            ITEM_TYPE_NEWS -> {
                (helper as? PersonalNewsHolder)?.onBindView(item, listener)
            }
            else -> {
            }
        }
    }

    /**
     * Clearing first means an empty list leaves the adapter with no rows.
     */
    fun refeshData(list: List<NewsEntity>) {
        mData.clear()
        mData.addAll(list)
        notifyDataSetChanged()
    }

    fun moreData(list: List<NewsEntity>) {
        mData.addAll(list)
        notifyDataSetChanged()
    }

    interface NewsClickListener {
        fun onNewsClick(data: NewsEntity)
    }
}
