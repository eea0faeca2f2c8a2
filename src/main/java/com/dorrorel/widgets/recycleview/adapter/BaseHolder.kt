/*
 * View holder that sends child-view clicks and long clicks to the listeners of the adapter it was
 * built with, reporting positions with header rows subtracted. Each add method records the view
 * id, makes the view clickable, attaches a forwarding listener and returns the holder for
 * chaining.
 */
package com.dorrorel.widgets.recycleview.adapter

import android.support.annotation.IdRes
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 增加逻辑代理holderView
 */
open class BaseHolder(val adapter: BaseQuickAdapter<*, *>, itemView: View) : BaseViewHolder(itemView) {

    /**
     * If no view has this id, the id is still recorded but no listener is attached; a click while
     * the adapter has no child-click listener does nothing.
     */
    override fun addOnClickListener(@IdRes viewId: Int): BaseHolder {
        childClickViewIds.add(viewId)
        val view = getView<View>(viewId)
        if (view != null) {
            if (!view.isClickable) {
                view.isClickable = true
            }
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (adapter.onItemChildClickListener != null) {
                        adapter.onItemChildClickListener!!
                        .onItemChildClick(adapter, v, clickPosition)
                    }
                }
            })
        }
        return this
    }

    override fun addOnLongClickListener(@IdRes viewId: Int): BaseHolder {
        itemChildLongClickViewIds.add(viewId)
        val view = getView<View>(viewId)
        view?.let {
            if (!view.isLongClickable) {
                view.isLongClickable = true
            }
            view.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    if (adapter.onItemChildLongClickListener != null) {
                        // Returning false when no listener is set leaves the long click
                        // unconsumed.
                        return adapter.onItemChildLongClickListener!!.onItemChildLongClick(adapter, v, clickPosition)
                    }
                    return false
                }
            })
        }
        return this
    }

    private val clickPosition: Int
        get() {
            // With one header, layout position 3 gives 2; positions inside the header range give
            // 0.
            return if (layoutPosition >= adapter.headerLayoutCount) layoutPosition - adapter.headerLayoutCount else 0
        }

}
