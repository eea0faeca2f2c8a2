// Stand-in for the Fragmentation library (swipeback artifact): only the members this app calls,
// written from its callers.
package me.yokeyword.fragmentation_swipeback;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SwipeBackLayout;
import me.yokeyword.fragmentation_swipeback.core.ISwipeBackActivity;

/**
 * A SupportActivity without the swipe-back gesture: the app only ever turns it off, so both
 * settings are accepted and have no effect.
 */
public class SwipeBackActivity extends SupportActivity implements ISwipeBackActivity {

    @Override
    public void setSwipeBackEnable(boolean enable) {
    }

    public void setEdgeLevel(SwipeBackLayout.EdgeLevel edgeLevel) {
    }
}
