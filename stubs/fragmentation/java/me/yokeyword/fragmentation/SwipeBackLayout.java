// Stand-in for the Fragmentation library (swipeback artifact): only the members this app calls,
// written from its callers. There is no swipe gesture; only the edge levels exist.
package me.yokeyword.fragmentation;

public final class SwipeBackLayout {

    /** How wide the edge is from which a swipe-back would start. */
    public enum EdgeLevel {
        MAX, MIN, MED
    }

    private SwipeBackLayout() {
    }
}
