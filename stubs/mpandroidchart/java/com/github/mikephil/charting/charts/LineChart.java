// Stand-in for the MPAndroidChart library: only the members this app calls, written from its callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * A line chart: keeps the data, the axes and the switches the app sets, and draws plain lines of the
 * data sets (with their fill, circles and icons when enabled), the axis labels through each axis's
 * formatter, dashed grid lines, and the marker at a touched value. It does not drag or zoom; the
 * drag and scale switches are only kept.
 */
public class LineChart extends Chart implements LineDataProvider {

    private LineData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();

    private boolean mDrawGridBackground = true;
    private boolean mDragEnabled = true;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mLinePaint.setStyle(Paint.Style.STROKE);
        mFillPaint.setStyle(Paint.Style.FILL);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setColor(Color.rgb(200, 200, 200));
        mGridPaint.setStrokeWidth(dp(0.7f));
        mLabelPaint.setColor(Color.DKGRAY);
        mLabelPaint.setTextSize(dp(10f));
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    // ---- data and settings ------------------------------------------------------------------

    public LineData getData() {
        return mData;
    }

    public void setData(LineData data) {
        mData = data;
        mHighlight = null;
        mHighlightedEntry = null;
        notifyDataSetChanged();
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData != null && mData.getEntryCount() > 0) {
            mXAxis.calculate(mData.getXMin(), mData.getXMax());
            mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
            mAxisRight.calculate(mData.getYMin(), mData.getYMax());
        }
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    @Override
    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public boolean isDrawGridBackgroundEnabled() {
        return mDrawGridBackground;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public boolean isScaleYEnabled() {
        return mScaleYEnabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    // ---- value to pixel ---------------------------------------------------------------------

    private float toPixelX(float x) {
        float min = mXAxis.getAxisMinimum();
        float range = mXAxis.getAxisMaximum() - min;
        return range <= 0f ? mContent.centerX() : mContent.left + (x - min) / range * mContent.width();
    }

    /**
     * Every value, on any data set, is placed against the left axis's range, so the right axis
     * only labels that same range; MPAndroidChart instead maps each data set against the left or
     * right axis it depends on.
     */
    private float toPixelY(float y) {
        float min = mAxisLeft.getAxisMinimum();
        float range = mAxisLeft.getAxisMaximum() - min;
        return range <= 0f ? mContent.centerY() : mContent.bottom - (y - min) / range * mContent.height();
    }

    private void computeContent() {
        float labelHeight = mLabelPaint.getTextSize() + dp(4f);
        float left = getPaddingLeft() + dp(8f) + (mAxisLeft.isEnabled() ? dp(28f) : 0f);
        float right = getWidth() - getPaddingRight() - dp(8f) - (mAxisRight.isEnabled() ? dp(28f) : 0f);
        float top = getPaddingTop() + dp(8f);
        float bottom = getHeight() - getPaddingBottom() - dp(8f);
        if (mXAxis.isEnabled()) {
            XAxis.XAxisPosition position = mXAxis.getPosition();
            if (position == XAxis.XAxisPosition.TOP || position == XAxis.XAxisPosition.BOTH_SIDED) {
                top += labelHeight;
            }
            if (position == XAxis.XAxisPosition.BOTTOM || position == XAxis.XAxisPosition.BOTH_SIDED) {
                bottom -= labelHeight;
            }
        }
        mContent.set(left, top, Math.max(left, right), Math.max(top, bottom));
    }

    // ---- drawing ----------------------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        computeContent();
        if (mDrawGridBackground) {
            mFillPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mFillPaint);
        }
        if (mData == null || mData.getEntryCount() == 0) {
            return;
        }
        drawXAxis(canvas);
        drawYAxis(canvas, mAxisLeft, true);
        drawYAxis(canvas, mAxisRight, false);

        int saveId = canvas.save();
        canvas.clipRect(mContent);
        for (ILineDataSet set : mData.getDataSets()) {
            drawDataSet(canvas, set);
        }
        canvas.restoreToCount(saveId);

        drawMarker(canvas);
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        XAxis.XAxisPosition position = mXAxis.getPosition();
        mGridPaint.setPathEffect(mXAxis.getGridDashPathEffect());
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        float textSize = mLabelPaint.getTextSize();
        for (float value : mXAxis.getLabelPositions()) {
            float x = toPixelX(value);
            drawGridLine(canvas, x, mContent.top, x, mContent.bottom);
            String label = mXAxis.getValueFormatter().getFormattedValue(value);
            if (position == XAxis.XAxisPosition.TOP || position == XAxis.XAxisPosition.BOTH_SIDED) {
                canvas.drawText(label, x, mContent.top - dp(3f), mLabelPaint);
            }
            if (position == XAxis.XAxisPosition.BOTTOM || position == XAxis.XAxisPosition.BOTH_SIDED) {
                canvas.drawText(label, x, mContent.bottom + textSize, mLabelPaint);
            }
            if (position == XAxis.XAxisPosition.TOP_INSIDE) {
                canvas.drawText(label, x, mContent.top + textSize, mLabelPaint);
            }
            if (position == XAxis.XAxisPosition.BOTTOM_INSIDE) {
                canvas.drawText(label, x, mContent.bottom - dp(3f), mLabelPaint);
            }
        }
    }

    private void drawYAxis(Canvas canvas, AxisBase axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        mGridPaint.setPathEffect(axis.getGridDashPathEffect());
        mLabelPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (float value : axis.getLabelPositions()) {
            float y = toPixelY(value);
            // Only the left axis draws horizontal grid lines here; MPAndroidChart draws them for
            // each enabled axis whose grid lines are on, the right one included.
            if (left) {
                drawGridLine(canvas, mContent.left, y, mContent.right, y);
            }
            String label = axis.getValueFormatter().getFormattedValue(value);
            float x = left ? mContent.left - dp(4f) : mContent.right + dp(4f);
            canvas.drawText(label, x, y + mLabelPaint.getTextSize() / 3f, mLabelPaint);
        }
    }

    private void drawGridLine(Canvas canvas, float x0, float y0, float x1, float y1) {
        Path path = new Path();
        path.moveTo(x0, y0);
        path.lineTo(x1, y1);
        canvas.drawPath(path, mGridPaint);
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        int count = set.getEntryCount();
        if (count == 0) {
            return;
        }
        int visible = Math.max(1, Math.min(count, (int) Math.ceil(mPhaseX * count)));
        // The entries are always joined by straight segments; the set's line mode (cubic or
        // stepped in MPAndroidChart) is not read.
        Path line = new Path();
        for (int i = 0; i < visible; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = toPixelX(e.getX());
            float y = toPixelY(e.getY());
            if (i == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
        }

        if (set.isDrawFilledEnabled()) {
            float fillY = set.getFillFormatter() != null
                    ? set.getFillFormatter().getFillLinePosition(set, this)
                    : mAxisLeft.getAxisMinimum();
            float fillPixel = toPixelY(fillY);
            Path fill = new Path(line);
            fill.lineTo(toPixelX(set.getEntryForIndex(visible - 1).getX()), fillPixel);
            fill.lineTo(toPixelX(set.getEntryForIndex(0).getX()), fillPixel);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                int saveId = canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) mContent.left, (int) mContent.top, (int) mContent.right, (int) mContent.bottom);
                drawable.draw(canvas);
                canvas.restoreToCount(saveId);
            } else {
                mFillPaint.setColor(set.getFillColor());
                // The alpha is fixed at 85, which is MPAndroidChart's default, but the set's own
                // fill alpha is not read as the library does.
                mFillPaint.setAlpha(85);
                canvas.drawPath(fill, mFillPaint);
            }
        }

        mLinePaint.setColor(set.getColor());
        mLinePaint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(line, mLinePaint);

        for (int i = 0; i < visible; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = toPixelX(e.getX());
            float y = toPixelY(e.getY());
            // Circles are drawn as solid dots; the hole in the middle that MPAndroidChart draws by
            // default is left out.
            if (set.isDrawCirclesEnabled()) {
                mFillPaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, dp(set.getCircleRadius()), mFillPaint);
            }
            Drawable icon = e.getIcon();
            if (set.isDrawIconsEnabled() && icon != null) {
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) dp(6f);
                int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) dp(6f);
                icon.setBounds((int) x - w / 2, (int) y - h / 2, (int) x + w / 2, (int) y + h / 2);
                icon.draw(canvas);
            }
        }
    }

    private void drawMarker(Canvas canvas) {
        IMarker marker = getMarker();
        if (marker == null || mHighlight == null || mHighlightedEntry == null) {
            return;
        }
        float x = toPixelX(mHighlightedEntry.getX());
        float y = toPixelY(mHighlightedEntry.getY());
        if (x < mContent.left || x > mContent.right || y < mContent.top || y > mContent.bottom) {
            return;
        }
        marker.refreshContent(mHighlightedEntry, mHighlight);
        marker.draw(canvas, x, y);
    }

    // ---- touch ------------------------------------------------------------------------------

    /** A touch selects the entry nearest to it along x; the marker shows there. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchEnabled() || mData == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            computeContent();
            Entry nearest = null;
            int nearestSet = -1;
            float bestDx = Float.MAX_VALUE;
            float bestDy = Float.MAX_VALUE;
            for (int s = 0; s < mData.getDataSetCount(); s++) {
                ILineDataSet set = mData.getDataSetByIndex(s);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    float dx = Math.abs(toPixelX(e.getX()) - event.getX());
                    float dy = Math.abs(toPixelY(e.getY()) - event.getY());
                    if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                        bestDx = dx;
                        bestDy = dy;
                        nearest = e;
                        nearestSet = s;
                    }
                }
            }
            if (nearest == null) {
                highlight(null, null);
            } else if (nearest != mHighlightedEntry) {
                highlight(new Highlight(nearest.getX(), nearest.getY(), nearestSet), nearest);
            }
            return true;
        }
        if (action == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }
}
