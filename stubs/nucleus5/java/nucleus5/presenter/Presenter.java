// Stand-in for the nucleus5 library: only the members this app calls, written from its callers.
package nucleus5.presenter;

import android.os.Bundle;

/**
 * A presenter that outlives its view: created once, given a view while that view is shown,
 * destroyed when the view is gone for good. Subclasses need a public no-argument constructor
 * (ReflectionPresenterFactory creates them) and hook into the on* methods.
 */
public class Presenter<View> {

    private View view;

    /** Called once, right after the presenter is made, with the state onSave wrote (or null). */
    protected void onCreate(Bundle savedState) {
    }

    /** Called once, when the presenter is no longer needed. */
    protected void onDestroy() {
    }

    /** Writes the presenter's own state; it comes back to onCreate of a presenter made anew. */
    protected void onSave(Bundle state) {
    }

    /** Called after a view is attached; getView() already returns it. */
    protected void onTakeView(View view) {
    }

    /** Called before the view is detached; getView() still returns it. */
    protected void onDropView() {
    }

    /** The attached view, or null. */
    public View getView() {
        return view;
    }

    public void create(Bundle bundle) {
        onCreate(bundle);
    }

    public void destroy() {
        onDestroy();
    }

    public void save(Bundle state) {
        onSave(state);
    }

    public void takeView(View view) {
        this.view = view;
        onTakeView(view);
    }

    public void dropView() {
        onDropView();
        this.view = null;
    }
}
