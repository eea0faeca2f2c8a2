// Stand-in for the Fragmentation library (swipeback artifact): only the members this app calls,
// written from its callers.
package me.yokeyword.fragmentation_swipeback.core;

public interface ISwipeBackActivity {

    void setSwipeBackEnable(boolean enable);
}
