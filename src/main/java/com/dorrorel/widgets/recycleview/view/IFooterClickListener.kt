/*
 * Callback through which a footer adapter asks its list to load more.
 */
package com.dorrorel.widgets.recycleview.view

interface IFooterClickListener {
    fun onLoadMoreClicked()
}
