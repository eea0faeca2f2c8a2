package com.dorrorel.widgets.recycleview;

/**
 * Single callback taking no arguments and returning nothing.
 */
public interface ILoadMoreListener {
    void onLoadMore();
}
