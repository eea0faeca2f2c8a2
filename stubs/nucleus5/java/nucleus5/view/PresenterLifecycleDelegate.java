// Stand-in for the nucleus5 library: only the members this app calls, written from its callers.
package nucleus5.view;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import nucleus5.factory.PresenterFactory;
import nucleus5.presenter.Presenter;

/**
 * Keeps the presenter of one view (activity or fragment) across that view's lifecycle.
 *
 * The presenter is made lazily by getPresenter. While saved state is pending (between
 * onSaveInstanceState and the next view's onRestoreInstanceState), the presenter waits in a
 * process-wide store under an id written into that state, so a view recreated after a
 * configuration change gets the same presenter back. A view restored in a new process has no
 * stored presenter: a new one is made and gets the saved presenter state in onCreate.
 */
public final class PresenterLifecycleDelegate<P extends Presenter> {

    private static final String PRESENTER_KEY = "presenter";
    private static final String PRESENTER_ID_KEY = "presenter_id";

    private static final Map<String, Presenter> STORE = new HashMap<>();
    private static int sNextId;

    private PresenterFactory<P> presenterFactory;
    private P presenter;
    private Bundle bundle;
    private boolean presenterHasView;

    public PresenterLifecycleDelegate(PresenterFactory<P> presenterFactory) {
        this.presenterFactory = presenterFactory;
    }

    public PresenterFactory<P> getPresenterFactory() {
        return presenterFactory;
    }

    /** Only takes effect while no presenter has been made yet. */
    public void setPresenterFactory(PresenterFactory<P> presenterFactory) {
        if (presenter != null) {
            throw new IllegalStateException("setPresenterFactory() must be called before the presenter is made");
        }
        this.presenterFactory = presenterFactory;
    }

    /** The presenter, made (or taken back from the store) on first call; null without a factory. */
    @SuppressWarnings("unchecked")
    public P getPresenter() {
        if (presenter == null && presenterFactory != null) {
            if (bundle != null) {
                presenter = (P) STORE.remove(bundle.getString(PRESENTER_ID_KEY));
            }
            if (presenter == null) {
                presenter = presenterFactory.createPresenter();
                presenter.create(bundle == null ? null : bundle.getBundle(PRESENTER_KEY));
            }
            bundle = null;
        }
        return presenter;
    }

    /** The presenter's state and store id; a restored state not yet used is handed on as it is. */
    public Bundle onSaveInstanceState() {
        if (presenter == null && bundle != null) {
            return bundle;
        }
        Bundle state = new Bundle();
        if (presenter != null) {
            Bundle presenterState = new Bundle();
            presenter.save(presenterState);
            state.putBundle(PRESENTER_KEY, presenterState);
            String id = idOf(presenter);
            if (id == null) {
                id = presenter.getClass().getName() + "/" + (sNextId++) + "/" + System.nanoTime();
                STORE.put(id, presenter);
            }
            state.putString(PRESENTER_ID_KEY, id);
        }
        return state;
    }

    /** The state onSaveInstanceState returned; ignored once the presenter exists. */
    public void onRestoreInstanceState(Bundle presenterState) {
        if (presenter == null) {
            bundle = presenterState;
        }
    }

    /** Makes the presenter if needed and attaches the view, unless it is attached already. */
    @SuppressWarnings("unchecked")
    public void onResume(Object view) {
        getPresenter();
        if (presenter != null && !presenterHasView) {
            presenter.takeView(view);
            presenterHasView = true;
        }
    }

    public void onDropView() {
        if (presenter != null && presenterHasView) {
            presenter.dropView();
            presenterHasView = false;
        }
    }

    /** With isFinal the presenter is destroyed; otherwise it is kept for the recreated view. */
    public void onDestroy(boolean isFinal) {
        if (presenter != null && isFinal) {
            String id = idOf(presenter);
            if (id != null) {
                STORE.remove(id);
            }
            presenter.destroy();
            presenter = null;
        }
    }

    private static String idOf(Presenter presenter) {
        for (Map.Entry<String, Presenter> entry : STORE.entrySet()) {
            if (entry.getValue() == presenter) {
                return entry.getKey();
            }
        }
        return null;
    }
}
