// Stand-in for the nucleus5 library: only the members this app calls, written from its callers.
package nucleus5.factory;

import nucleus5.presenter.Presenter;

public interface PresenterFactory<P extends Presenter> {
    P createPresenter();
}
