/*
 * Row holder that only inflates the divider layout; it binds no data and takes no clicks.
 */
package com.bratetix.cpm.ui.home.bluelist.deviceAdapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseViewHolder
import com.bratetix.cpm.R

class BluelistDividerHolder(var parent: ViewGroup)
    : BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_blue_list_divider, parent,
    false)) {

}
