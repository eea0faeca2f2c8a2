// Stand-in for the BaseRecyclerViewAdapterHelper library: only the members this app calls, written from its callers.
package com.chad.library.adapter.base.entity;

/** A row that tells the multi-type adapter which view type it is. */
public interface MultiItemEntity {
    int getItemType();
}
