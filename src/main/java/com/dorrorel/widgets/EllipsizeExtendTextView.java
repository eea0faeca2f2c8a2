/*
 * Both constructors pass straight to AppCompatTextView and nothing is overridden, so it measures
 * and draws exactly as that view does.
 */
package com.dorrorel.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Base text view of the widgets package.
 */
public class EllipsizeExtendTextView extends AppCompatTextView {

    public EllipsizeExtendTextView(Context context) {
        super(context);
    }

    public EllipsizeExtendTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
