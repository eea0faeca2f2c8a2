/*
 * Inflates loading, empty and error placeholder views from layout resources chosen at
 * construction, defaulting to the library's own layouts. Each getter inflates a fresh view on
 * every call, optionally routes clicks on it to a PlaceHoldersListener, and stores the view in its
 * matching field.
 */
package com.dorrorel.widgets.layout

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorrorel.widgets.R

class PlaceHolders(
        @LayoutRes val loadingResId: Int = R.layout.layout_loading,
        @LayoutRes val emptyResId: Int = R.layout.layout_empty,
        @LayoutRes val errorResId: Int = R.layout.layout_failure
) {
    /**
     * Each field holds the view most recently inflated by its matching getter and is replaced on
     * every call.
     */
    private var mLoadingView: View? = null
    private var mEmptyView: View? = null
    private var mErrorView: View? = null


    fun getLoadingView(context: Context?, parent: ViewGroup, listener: PlaceHoldersListener? = null): View {
        // With attachToRoot false, parent only supplies layout params, so the caller must add the
        // returned view itself.
        val v = LayoutInflater.from(context).inflate(loadingResId, parent, false)
        listener?.let {
            v.setOnClickListener { listener.onPlaceHolderClicked(it) }
        }
        return v.also { mLoadingView = it }
    }

    fun getEmptyView(context: Context?, parent: ViewGroup, listener: PlaceHoldersListener? = null): View {
        val v = LayoutInflater.from(context).inflate(emptyResId, parent, false)
        listener?.let {
            v.setOnClickListener { listener.onPlaceHolderClicked(it) }
        }
        return v.also { mEmptyView = it }
    }

    fun getErrorView(context: Context?, parent: ViewGroup, listener: PlaceHoldersListener? = null): View {
        val v = LayoutInflater.from(context).inflate(errorResId, parent, false)
        listener?.let {
            v.setOnClickListener { listener.onPlaceHolderClicked(it) }
        }
        return v.also { mErrorView = it }
    }
}
