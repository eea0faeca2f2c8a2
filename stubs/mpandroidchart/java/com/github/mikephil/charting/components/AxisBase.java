// Stand-in for the MPAndroidChart library: only the members this app calls, written from its callers.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * An axis: its range (fixed by the app or taken from the data), label count, granularity, label
 * formatter and grid line style.
 */
public abstract class AxisBase extends ComponentBase {

    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value) {
            return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
        }
    };

    private ValueFormatter mValueFormatter;
    private DashPathEffect mGridDashPathEffect;
    private int mLabelCount = 6;
    private boolean mForceLabels = false;
    private float mGranularity = 1f;
    private boolean mGranularityEnabled = false;

    private float mAxisMinimum = 0f;
    private float mAxisMaximum = 0f;
    private boolean mCustomAxisMin = false;
    private boolean mCustomAxisMax = false;

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public DashPathEffect getGridDashPathEffect() {
        return mGridDashPathEffect;
    }

    /** Uses the given formatter for the labels; without one, labels show the plain number. */
    public ValueFormatter getValueFormatter() {
        return mValueFormatter == null ? DEFAULT_FORMATTER : mValueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public void setLabelCount(int count) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = false;
    }

    /** With force, exactly this many labels are spread evenly over the range. */
    public void setLabelCount(int count, boolean force) {
        setLabelCount(count);
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public boolean isForceLabelsEnabled() {
        return mForceLabels;
    }

    public float getGranularity() {
        return mGranularity;
    }

    /** Labels fall on multiples of this step (at least). */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public boolean isGranularityEnabled() {
        return mGranularityEnabled;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    /** Fixes the low end of the range; otherwise it follows the data. */
    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    /** Fixes the high end of the range; otherwise it follows the data. */
    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    /** Sets the ends not fixed by the app from the data range. */
    public void calculate(float dataMin, float dataMax) {
        if (!mCustomAxisMin) {
            mAxisMinimum = dataMin;
        }
        if (!mCustomAxisMax) {
            mAxisMaximum = dataMax;
        }
        if (mAxisMinimum == mAxisMaximum) {
            if (!mCustomAxisMax) {
                mAxisMaximum += 1f;
            }
            if (!mCustomAxisMin) {
                mAxisMinimum -= 1f;
            }
        }
    }

    /** The label positions: evenly spread when forced, else on round steps within the range. */
    public float[] getLabelPositions() {
        float min = mAxisMinimum;
        float max = mAxisMaximum;
        int count = mLabelCount;
        if (max <= min) {
            return new float[]{min};
        }
        if (mForceLabels) {
            float[] positions = new float[count];
            float step = (max - min) / (count - 1);
            for (int i = 0; i < count; i++) {
                positions[i] = min + step * i;
            }
            return positions;
        }
        float step = (max - min) / (count - 1);
        if (mGranularityEnabled && mGranularity > 0f) {
            step = (float) (Math.ceil(step / mGranularity) * mGranularity);
        }
        float first = (float) (Math.ceil(min / step) * step);
        int n = 0;
        for (float v = first; v <= max + step * 1e-3f; v += step) {
            n++;
        }
        float[] positions = new float[n];
        for (int i = 0; i < n; i++) {
            positions[i] = first + step * i;
        }
        return positions;
    }
}
