/*
 * Adapter that acts as an IFooter, turning footer states and enable calls into the library's
 * load-more API. The owning list calls setEnable, setState and setClickListener; the adapter
 * stores the state and drives the load-more view. An RvLoadMoreView is installed as that view on
 * the first enable or disable call.
 */
package com.dorrorel.widgets.recycleview.adapter

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dorrorel.widgets.recycleview.view.IFOOTER_COMPLETE
import com.dorrorel.widgets.recycleview.view.IFOOTER_FAILURE
import com.dorrorel.widgets.recycleview.view.IFOOTER_IDLE
import com.dorrorel.widgets.recycleview.view.IFOOTER_LOADING
import com.dorrorel.widgets.recycleview.view.IFooter
import com.dorrorel.widgets.recycleview.view.IFooterClickListener
import com.dorrorel.widgets.recycleview.view.RvLoadMoreView

/**
 * 支持加载更多
 */
abstract class LoadMoreAdapter<T : MultiItemEntity, K : BaseViewHolder> : BaseAdapter<T, K>, IFooter {
    private var mFragment: Fragment? = null

    private var mState = IFOOTER_IDLE

    constructor(data: List<T>?) : super(data)

    /**
     * The flag makes the custom load-more view get installed once, before the library first acts
     * on the enable value.
     */
    override fun setEnableLoadMore(enable: Boolean) {
        if (!isLoadMoreViewInit) {
            initLoadMoreView()
            isLoadMoreViewInit = true
        }
        super.setEnableLoadMore(enable)
    }

    fun setFragment(fragment: Fragment) {
        mFragment = fragment
    }

    fun getFragment(): Fragment? {
        return mFragment
    }

    fun initLoadMoreView() {
        setLoadMoreView(RvLoadMoreView())
    }


    private var isLoadMoreViewInit: Boolean = false

    override fun onViewAttachedToWindow(holder: K) {
        super.onViewAttachedToWindow(holder)
    }

    /**
     * Idle maps to loadMoreEnd, while complete and any unknown value map to loadMoreComplete;
     * getState returns the stored value, not anything read back from the library.
     */
    override fun setState(state: Int) {
        mState = state
        when (state) {
            IFOOTER_LOADING -> notifyLoadMoreToLoading()
            IFOOTER_FAILURE -> loadMoreFail()
            IFOOTER_IDLE -> loadMoreEnd()
            IFOOTER_COMPLETE -> loadMoreComplete()
            else -> loadMoreComplete()
        }
    }

    override fun getState(): Int {
        return mState
    }

    override fun setEnable(enable: Boolean) {
        setEnableLoadMore(enable)
    }

    override fun isEnable(): Boolean {
        return isLoadMoreEnable
    }

    override fun setClickListener(listener: IFooterClickListener, rv: RecyclerView) {
        // Each load-more request the library raises for rv goes to the footer listener, which
        // applies its own checks before loading.
        setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                listener.onLoadMoreClicked()
            }
        }, rv)

    }
}
