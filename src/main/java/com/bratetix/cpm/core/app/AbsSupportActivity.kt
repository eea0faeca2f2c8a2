/*
 * Base activity that ties a Nucleus presenter to the activity lifecycle, binds its content through
 * IUIBinder, and exposes an ActivityStartDelegate for navigation. Presenter state is restored in
 * onCreate and saved under the same key. The view is attached on resume and dropped on pause.
 * getStartDelegate must not be called before onCreate, since the delegate is a lateinit set there.
 */
package com.bratetix.cpm.core.app

import android.os.Bundle
import android.view.View

import me.yokeyword.fragmentation.SwipeBackLayout
import me.yokeyword.fragmentation_swipeback.SwipeBackActivity

import nucleus5.factory.PresenterFactory
import nucleus5.factory.ReflectionPresenterFactory
import nucleus5.presenter.Presenter
import nucleus5.view.PresenterLifecycleDelegate
import nucleus5.view.ViewWithPresenter

/**
 * 可通过{@link IUIBinder#isOnContentViewBindIgnored}跳过布局绑定
 */
abstract class AbsSupportActivity<P : Presenter<*>> : SwipeBackActivity(), ViewWithPresenter<P>, IUIBinder, IStartHelper {

    private val TAG = "AbsSupportActivity"
    private val PRESENTER_STATE_KEY: String = "presenter_state"
    /**
     * The factory is derived from the runtime subclass, so each concrete activity gets its
     * presenter type from its own class.
     */
    private val presenterDelegate = PresenterLifecycleDelegate<P>(ReflectionPresenterFactory.fromViewClass<P>(this.javaClass))
    private lateinit var startDelegate: ActivityStartDelegate

    override fun setPresenterFactory(presenterFactory: PresenterFactory<P>?) {
        presenterDelegate.setPresenterFactory(presenterFactory)
    }
    override fun getPresenterFactory(): PresenterFactory<P>? = presenterDelegate.presenterFactory
    override fun getPresenter(): P = presenterDelegate.presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Restored before the content is bound, so presenter state is in place if
            // onContentViewBind asks for the presenter.
            presenterDelegate.onRestoreInstanceState(savedInstanceState.getBundle(PRESENTER_STATE_KEY))
        }
        startDelegate = ActivityStartDelegate(this)
        if (!isOnContentViewBindIgnored()) {
            // The result must be a View or a layout resource Int; any other type fails at once. An
            // activity's content has no parent, so null is passed.
            val content = onContentViewBind(null, savedInstanceState)
            if (content is View) {
                setContentView(content)
            } else if (content is Int) {
                setContentView(content)
            } else {
                throw RuntimeException("onContentView()方法应返回View或者布局ID")
            }
        }
        setEdgeLevel(SwipeBackLayout.EdgeLevel.MED)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // A null outState skips saving, and onCreate then receives no presenter bundle.
        outState?.putBundle(PRESENTER_STATE_KEY, presenterDelegate.onSaveInstanceState());
    }

    override fun onResume() {
        super.onResume()
        presenterDelegate.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        presenterDelegate.onDropView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing false during a configuration change keeps the presenter for the recreated
        // activity; otherwise it is destroyed.
        presenterDelegate.onDestroy(!isChangingConfigurations)
    }

    override fun getStartDelegate(): IStart = startDelegate
}
