/*
 * Supplies the fallback row view for item types that the home list does not recognise, inflating
 * an empty layout.
 */
package com.bratetix.cpm.ui.home.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseViewHolder
import com.bratetix.cpm.R

class EmptyHolder(
    var parent: ViewGroup
) : BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false))
