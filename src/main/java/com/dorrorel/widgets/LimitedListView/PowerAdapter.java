/*
 * Binds a list of items to rows of one layout. getView inflates the layout only when no reused
 * view is given, stores a BaseViewHolder in that view's tag, and then calls convert with the
 * holder and the item at the position. Item ids are just the positions.
 */
package com.dorrorel.widgets.LimitedListView;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that inflates one layout per row and hands each row's holder to convert().
 */
public abstract class PowerAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private final int mLayoutId;
    private final List<T> mData;

    public PowerAdapter(Context context, @LayoutRes int layoutId, List<T> data) {
        mContext = context;
        mLayoutId = layoutId;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        mData = data == null ? new ArrayList<T>() : data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
            holder = new BaseViewHolder(convertView);
            // The tag is what lets a reused view hand back its holder and cached child views in
            // the else branch.
            convertView.setTag(holder);
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }
        // The position is refreshed before convert because a reused holder still carries the row
        // it showed last.
        holder.setPosition(position);
        convert(holder, getItem(position));
        return convertView;
    }

    public abstract void convert(BaseViewHolder holder, T item);
}
