// Stand-in for the nucleus5 library: only the members this app calls, written from its callers.
package nucleus5.view;

import nucleus5.factory.PresenterFactory;
import nucleus5.presenter.Presenter;

public interface ViewWithPresenter<P extends Presenter> {

    PresenterFactory<P> getPresenterFactory();

    void setPresenterFactory(PresenterFactory<P> presenterFactory);

    P getPresenter();
}
