/*
 * For each highlighted entry, fills the marker text from the text_marker_rate string using the
 * entry's y value as an int, then lets MarkerView lay itself out. The offset moves it left by half
 * its width and up by its full height.
 */
package com.bratetix.cpm.ui.trainingData.view

import android.content.Context
import android.widget.TextView
import com.bratetix.cpm.R
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

/**
 * Heart-rate marker of the line charts: shows the touched point's rate, centred above it.
 */
class MyMarkerView(context: Context, layoutResource: Int) : MarkerView(context, layoutResource) {

    private val mTvContent: TextView = findViewById(R.id.tv_content)

    override fun refreshContent(e: Entry, highlight: Highlight) {
        // toInt() truncates, so a value of 72.9 shows as 72.
        mTvContent.text = context.getString(R.string.text_marker_rate, e.y.toInt())
        // The text is set before super, so the marker is measured with the new content.
        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF = MPPointF(-(width / 2f), -height.toFloat())
}
