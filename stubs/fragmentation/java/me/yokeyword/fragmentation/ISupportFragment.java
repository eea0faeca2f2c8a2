// Stand-in for the Fragmentation library: only the members this app calls, written from its callers.
package me.yokeyword.fragmentation;

import android.os.Bundle;

/**
 * A fragment that SupportActivity and SupportFragment can start, show, hide and hand back presses
 * and results to. SupportFragment is the one implementation.
 */
public interface ISupportFragment {

    /** Launch modes for SupportFragmentDelegate.startChild(to, launchMode). */
    int STANDARD = 0;
    int SINGLETOP = 1;
    int SINGLETASK = 2;

    /** Result of a fragment started with startForResult, given when that fragment is popped. */
    void onFragmentResult(int requestCode, int resultCode, Bundle data);

    /** True if the back press was consumed. */
    boolean onBackPressedSupport();

    /** Runs the runnable on the main thread, after the transactions already queued. */
    void post(Runnable runnable);
}
