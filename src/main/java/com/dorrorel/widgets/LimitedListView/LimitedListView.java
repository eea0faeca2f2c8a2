package com.dorrorel.widgets.LimitedListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that shows all its rows at full height, for use inside a scrolling parent.
 */
public class LimitedListView extends ListView {

    public LimitedListView(Context context) {
        super(context);
    }

    public LimitedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expanded = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expanded);
    }
}
