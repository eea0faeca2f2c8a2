/*
 * Caches each child view the first time getView asks for its id, so later binds of a reused row
 * skip findViewById. setText and setOnClickListener return the holder so calls can be chained, and
 * PowerAdapter sets the position before each bind.
 */
package com.dorrorel.widgets.LimitedListView;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Row holder of PowerAdapter: finds and keeps the row's views by id.
 */
public class BaseViewHolder {

    private final View mItemView;
    private final SparseArray<View> mViews = new SparseArray<>();
    private int mPosition;

    public BaseViewHolder(View itemView) {
        mItemView = itemView;
    }

    public View getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = mItemView.findViewById(id);
            // A missing id is stored as null, which get returns again, so that lookup is simply
            // repeated on every call.
            mViews.put(id, view);
        }
        return view;
    }

    public int getPosition() {
        return mPosition;
    }

    void setPosition(int position) {
        mPosition = position;
    }

    public BaseViewHolder setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }

    public BaseViewHolder setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
        return this;
    }
}
