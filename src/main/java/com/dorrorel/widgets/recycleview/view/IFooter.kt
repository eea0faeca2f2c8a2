package com.dorrorel.widgets.recycleview.view

import android.support.v7.widget.RecyclerView

/**
 * Contract the RecyclerView uses to push load-more state and enablement into an adapter's footer.
 */
interface IFooter {
    /**
     * set footer view state
     *
     * @param state the state to set, now has 'loading' 'idle' 'failure' 'complete' supported
     */
    fun setState(state: Int)

    fun getState(): Int

    fun setEnable(enable: Boolean)

    fun isEnable(): Boolean

    fun setClickListener(listener: IFooterClickListener, rv: RecyclerView)

}

/**
 * Values accepted by setState.
 */
const val IFOOTER_LOADING = 1

const val IFOOTER_FAILURE = 2

const val IFOOTER_IDLE = 3

const val IFOOTER_COMPLETE = 4
