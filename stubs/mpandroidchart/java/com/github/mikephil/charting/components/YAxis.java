// Stand-in for the MPAndroidChart library: only the members this app calls, written from its callers.
package com.github.mikephil.charting.components;

/** A y axis (the chart has a left and a right one). */
public class YAxis extends AxisBase {
}
