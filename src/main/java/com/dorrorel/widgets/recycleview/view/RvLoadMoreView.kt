/*
 * Load-more footer for the library's LoadMoreView that supplies this module's layout and the ids
 * of its loading, end and failure views.
 */
package com.dorrorel.widgets.recycleview.view

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.dorrorel.widgets.R

class RvLoadMoreView: LoadMoreView() {
    override fun getLayoutId(): Int = R.layout.widgets_layout_load_more_view

    override fun getLoadingViewId(): Int = R.id.widgets_normal_loading_view

    override fun getLoadEndViewId(): Int = R.id.widgets_load_end_view

    override fun getLoadFailViewId(): Int = R.id.widgets_load_fail_view
}
