/*
 * Restyles a possibly null TextView as read-only, giving it a selector background and selector
 * text color.
 */
package com.dorrorel.holder.utils

import android.widget.TextView
import com.bratetix.cpm.R

fun <T: TextView?> T.setTvOnlyRead() {
    this?.apply {
        setBackgroundResource(R.drawable.bg_only_read_selector)
        setTextColor(
                this.context.resources.getColorStateList(R.color.text_color_only_read_selector)
        )
    }
}
