// Stand-in for the nucleus5 library: only the members this app calls, written from its callers.
package nucleus5.factory;

import nucleus5.presenter.Presenter;

/** Makes the presenter named by a view class's @RequiresPresenter, through its no-argument constructor. */
public class ReflectionPresenterFactory<P extends Presenter> implements PresenterFactory<P> {

    private final Class<P> presenterClass;

    /** A factory for the view class's @RequiresPresenter, or null when it has none. */
    @SuppressWarnings("unchecked")
    public static <P extends Presenter> ReflectionPresenterFactory<P> fromViewClass(Class<?> viewClass) {
        RequiresPresenter annotation = viewClass.getAnnotation(RequiresPresenter.class);
        if (annotation == null) {
            return null;
        }
        return new ReflectionPresenterFactory<>((Class<P>) annotation.value());
    }

    public ReflectionPresenterFactory(Class<P> presenterClass) {
        this.presenterClass = presenterClass;
    }

    @Override
    public P createPresenter() {
        try {
            return presenterClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create " + presenterClass.getName(), e);
        }
    }
}
