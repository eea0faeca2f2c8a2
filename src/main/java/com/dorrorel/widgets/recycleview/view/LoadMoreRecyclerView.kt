/*
 * RecyclerView that asks its ILoadMoreListener for more data when scrolling stops with the last
 * adapter position visible, and mirrors its enable flag and load state to an adapter that
 * implements IFooter. The flag and state live here and are pushed to the adapter in setAdapter and
 * in each setter, while the adapter's own load-more requests come back through onLoadMoreClicked.
 * Callers must set a listener and enable loading, then call setIdle or setFailure when a load
 * ends, because no new load starts while the state stays loading.
 */
package com.dorrorel.widgets.recycleview.view

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.AttributeSet
import com.dorrorel.widgets.recycleview.ILoadMoreListener

/**
 * This is loadmore RecyclerView of xcar
 */
class LoadMoreRecyclerView : SwipeMenuRecyclerView, IFooterClickListener {

    private var mListener: ILoadMoreListener? = null

    private var mState: Int = IFOOTER_IDLE

    /**
     * default is false
     */
    private var mLoadMoreEnable: Boolean = false

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    /**
     * All three constructors call this, so every instance checks for loading when a scroll
     * settles; nothing happens unless loading is enabled, the state is not loading, and both
     * adapter and listener are set.
     */
    private fun init() {
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                if (!mLoadMoreEnable) return

                if (newState == RecyclerView.SCROLL_STATE_IDLE && mState != IFOOTER_LOADING) {
                    if (adapter != null) {
                        if (mListener != null) {
                            val layoutManager = recyclerView!!.layoutManager
                            if (layoutManager is LinearLayoutManager) {
                                //判断是否滚动到底部
                                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

                                doLoadOrNot(lastVisibleItemPosition)

                            } else if (layoutManager is StaggeredGridLayoutManager) {
                                //grid layout

                                val positions = layoutManager.findLastVisibleItemPositions(IntArray(layoutManager.getSpanCount()))
                                // A staggered grid reports one last visible position per span, so
                                // the largest one is used.
                                val lastVisibleItemPosition = getMaxElem(positions)
                                doLoadOrNot(lastVisibleItemPosition)

                            }
                        }

                    }


                }
            }

        }
        )
    }

    private fun doLoadOrNot(lastVisibleItemPosition: Int) {
        // With an itemCount of 20, a last visible position of 19 starts a load while 18 does not;
        // itemCount is whatever the adapter reports.
        if (lastVisibleItemPosition == adapter.itemCount - 1 && mLoadMoreEnable) {
            doLoad()
        }
    }

    private fun doLoad() {
        // The state becomes loading before the listener runs, so scroll or footer triggers that
        // arrive in the meantime are ignored.
        setLoading()
        mListener!!.onLoadMore()
    }


    override fun setLayoutManager(layout: RecyclerView.LayoutManager) {
        super.setLayoutManager(layout)
    }

    override fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is IFooter) {
            // The adapter is synced before it is attached so it starts with this view's flag and
            // state, and this view serves as both the footer listener and the RecyclerView.
            adapter.setEnable(mLoadMoreEnable)
            adapter.setState(mState)
            adapter.setClickListener(this, this)
        }
        super.setAdapter(adapter)
    }

    fun setLoading() {
        mState = IFOOTER_LOADING
        if (adapter is IFooter) {
            (adapter as IFooter).setState(mState)
        }
    }

    fun setFailure() {
        mState = IFOOTER_FAILURE
        if (adapter is IFooter) {
            (adapter as IFooter).setState(mState)
        }
    }

    fun setIdle() {
        mState = IFOOTER_IDLE
        if (adapter is IFooter) {
            (adapter as IFooter).setState(mState)
        }
    }

    fun setLoadMoreEnable(enable: Boolean) {
        mLoadMoreEnable = enable
        if (adapter is IFooter) {
            (adapter as IFooter).setEnable(mLoadMoreEnable)
        }
    }

    fun isLoadMoreEnable(): Boolean {
        return mLoadMoreEnable
    }

    /**
     * The JVM names keep this property from clashing with isLoadMoreEnable() and
     * setLoadMoreEnable(); setting it also updates the adapter.
     */
    var isLoadMoreEnable: Boolean
        @JvmName("loadMoreEnabled") get() = mLoadMoreEnable
        @JvmName("loadMoreEnable") set(value) = setLoadMoreEnable(value)


    fun setListener(listener: ILoadMoreListener) {
        mListener = listener
    }

    /**
     * Footer requests obey the same enable, loading and listener checks as scrolling.
     */
    override fun onLoadMoreClicked() {
        if (mLoadMoreEnable && mState != IFOOTER_LOADING && mListener != null) {
            doLoad()
        }
    }

    private fun getMaxElem(arr: IntArray): Int {
        // For [7, 9, 8] the result is 9; an empty array yields Int.MIN_VALUE, which never equals a
        // last index.
        var max = Int.MIN_VALUE
        for (i in arr.indices) {
            if (arr[i] > max) {
                max = arr[i]
            }
        }
        return max
    }



}
