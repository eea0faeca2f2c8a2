// Stand-in for the MPAndroidChart library: only the members this app calls, written from its callers.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/** What the chart draws at a selected value. */
public interface IMarker {

    /** Where the marker is drawn relative to the value's point. */
    MPPointF getOffset();

    /** Called with the selected value before each draw. */
    void refreshContent(Entry e, Highlight highlight);

    void draw(Canvas canvas, float posX, float posY);
}
