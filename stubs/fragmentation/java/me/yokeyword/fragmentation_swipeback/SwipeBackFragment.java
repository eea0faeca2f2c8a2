// Stand-in for the Fragmentation library (swipeback artifact): only the members this app calls,
// written from its callers.
package me.yokeyword.fragmentation_swipeback;

import android.view.View;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.SwipeBackLayout;

/**
 * A SupportFragment without the swipe-back gesture: the edge level has no effect and the content
 * view is used as it is.
 */
public class SwipeBackFragment extends SupportFragment {

    public void setEdgeLevel(SwipeBackLayout.EdgeLevel edgeLevel) {
    }

    public View attachToSwipeBack(View view) {
        return view;
    }
}
