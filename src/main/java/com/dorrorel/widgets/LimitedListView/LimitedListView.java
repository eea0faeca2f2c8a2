/*
 * Inflates every adapter row at once into this LinearLayout instead of recycling them, so the rows
 * are measured like ordinary children and the enclosing scroll view does the scrolling. setAdapter
 * rebuilds all children from scratch, and a row click is forwarded to the listener with the row's
 * position and the adapter's id.
 */
package com.dorrorel.widgets.LimitedListView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Shows every row of its adapter at full size, for use inside a scrolling parent, one after
 * another in the orientation its layout gives it (vertical when none is given).
 */
public class LimitedListView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(LimitedListView parent, View view, int position, long id);
    }

    private ListAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;

    public LimitedListView(Context context) {
        this(context, null);
    }

    public LimitedListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LimitedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads only android:orientation; recycle returns the TypedArray and must come after the
        // read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.orientation});
        setOrientation(a.getInt(0, VERTICAL));
        a.recycle();
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        removeAllViews();
        // The adapter is read only here and no data observer is registered, so later data changes
        // appear only after setAdapter is called again.
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // No convertView is passed, so each row is a freshly created view.
            View row = adapter.getView(position, null, this);
            // The listener field is read at click time, so a listener set after setAdapter still
            // receives clicks; each lambda captures its own position.
            row.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(this, v, position, mAdapter.getItemId(position));
                }
            });
            addView(row);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
