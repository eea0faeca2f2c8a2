/*
 * Feeds help question-and-answer entries into a load-more list adapter, creating a
 * PersonalHelpHolder for help-type rows and an EmptyHolder for any other type. refeshData swaps in
 * a whole new list. Binding hands each entry and the shared click listener to its holder, which
 * handles the folding itself.
 */
package com.bratetix.cpm.ui.personalCenter.help.adapter

import android.view.ViewGroup
import com.chad.library.adapter.base.BaseViewHolder
import com.bratetix.cpm.ui.home.adapter.EmptyHolder
import com.bratetix.cpm.ui.personalCenter.help.entity.HelpItemResp
import com.bratetix.cpm.ui.personalCenter.help.entity.ITEM_TYPE_HELP
import com.dorrorel.widgets.recycleview.adapter.LoadMoreAdapter

class PersonalHelpAdapter(private val listener: HelpClickListener, data: MutableList<HelpItemResp>?) :
    LoadMoreAdapter<HelpItemResp, BaseViewHolder>(data) {
    interface HelpClickListener {
        fun onHelpClick(data: HelpItemResp)
    }

    /**
     * Clearing the flag before adding means the first row is bound already expanded; an empty list
     * just clears the adapter.
     */
    fun refeshData(list: List<HelpItemResp>) {
        mData.clear()
        // Expand the first entry by default
        list.firstOrNull()?.isCollapse = false
        mData.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            ITEM_TYPE_HELP -> {
                PersonalHelpHolder(parent)
            }
            else -> EmptyHolder(parent)
        }
    }

    override fun convert(helper: BaseViewHolder?, item: HelpItemResp) {
        // Rows of any other type get no binding, so EmptyHolder is left as created.
        when (item.itemType) {
            ITEM_TYPE_HELP -> {
                (helper as? PersonalHelpHolder)?.onBindView(item, listener)
            }
        }
    }
}
