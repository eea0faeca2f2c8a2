/*
 * Abstract multi-layout adapter built on BaseMultiItemQuickAdapter; it passes the item list up
 * unchanged and serves as the common base for the adapters here.
 */
package com.dorrorel.widgets.recycleview.adapter

import android.view.View
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 支持多布局的基础adapter, 如果需要代理[setOnItemClick]方法需要Override
 */
abstract class BaseAdapter<T : MultiItemEntity?, K : BaseViewHolder?>(data: List<T>?) : BaseMultiItemQuickAdapter<T, K>(data) {

    /**
     * Only forwards to the library; subclasses override this to intercept item clicks.
     */
    override fun setOnItemClick(v: View?, position: Int) {
        super.setOnItemClick(v, position)
    }
}
