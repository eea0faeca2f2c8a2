/*
 * Base fragment with the same presenter wiring as AbsSupportActivity, but tied to the fragment's
 * visibility. The view is attached in onSupportVisible and dropped in onSupportInvisible. The
 * presenter is destroyed unless the host activity is changing configuration. Content is bound in
 * onCreateView and wrapped by attachToSwipeBack. Each instance owns a FragmentStartDelegate,
 * created in onCreate, that receives forwarded results. Helpers also reach the root fragment's
 * delegate or the host activity's delegate.
 */
package com.bratetix.cpm.core.app

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bratetix.cpm.core.exception.UnsupportClassException

import me.yokeyword.fragmentation.SwipeBackLayout
import me.yokeyword.fragmentation_swipeback.SwipeBackFragment

import nucleus5.factory.PresenterFactory
import nucleus5.factory.ReflectionPresenterFactory
import nucleus5.presenter.Presenter
import nucleus5.view.PresenterLifecycleDelegate
import nucleus5.view.ViewWithPresenter

/**
 * 可通过{@link IUIBinder#isOnContentViewBindIgnored}跳过布局绑定
 */
abstract class AbsSupportFragment<P : Presenter<*>> : SwipeBackFragment() , ViewWithPresenter<P>, IUIBinder, IStartHelper{

    private val PRESENTER_STATE_KEY: String = "presenter_state"
    private val presenterDelegate = PresenterLifecycleDelegate<P>(ReflectionPresenterFactory.fromViewClass<P>(this.javaClass))
    private lateinit var startDelegate: FragmentStartDelegate

    override fun setPresenterFactory(presenterFactory: PresenterFactory<P>?) {
        presenterDelegate.setPresenterFactory(presenterFactory)
    }
    override fun getPresenterFactory(): PresenterFactory<P>? = presenterDelegate.presenterFactory
    override fun getPresenter(): P = presenterDelegate.presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            presenterDelegate.onRestoreInstanceState(savedInstanceState.getBundle(PRESENTER_STATE_KEY))
        }
        startDelegate = FragmentStartDelegate(this)
        setEdgeLevel(SwipeBackLayout.EdgeLevel.MED)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (!isOnContentViewBindIgnored()) {
            val content = onContentViewBind(container, savedInstanceState)
            val view: View
            if (content is View) {
                view = content
            } else if (content is Int) {
                // attachToRoot is false because the fragment manager adds the returned view to the
                // container itself.
                view = inflater.inflate(content, container, false)
            } else {
                throw RuntimeException("onContentView()方法应返回View或者布局ID")
            }
            // The swipe-back wrapper, not the raw bound view, becomes the fragment's view.
            return attachToSwipeBack(view)
        } else {
            // When binding is skipped, the superclass decides which view to return.
            return super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBundle(PRESENTER_STATE_KEY, presenterDelegate.onSaveInstanceState());
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Hands the result to the fragment recorded by startForResult or startChildForResult on this
        // delegate.
        startDelegate.onFragmentResult(requestCode, resultCode, data)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Keyed to visibility rather than onResume, so a fragment hidden in the stack holds no
        // attached view.
        presenterDelegate.onResume(this)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        presenterDelegate.onDropView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null activity makes the expression null != true, which is true, so a detached fragment
        // destroys its presenter.
        presenterDelegate.onDestroy(activity?.isChangingConfigurations != true)
    }

    override fun getStartDelegate(): IStart = startDelegate

    /**
     * 获取Root Fragment的IStart
     */
    fun getRootStartDelegate(): IStart {
        // For a fragment nested inside top-level fragment A, this returns A; a top-level fragment
        // returns itself.
        val fragment = findRootFragment(this)
        if (fragment is IStartHelper) {
            return fragment.getStartDelegate()
        } else {
            throw UnsupportClassException("${fragment::class.java}未实现IStartHelper接口！")
        }
    }

    fun getActivityStartDelegate(): IStart {
        val fragmentActivity = this.activity
        if (fragmentActivity is IStartHelper) {
            return fragmentActivity.getStartDelegate()
        } else {
            // A detached fragment has a null activity and also lands here, with null in the
            // message.
            throw UnsupportClassException("${fragmentActivity?.javaClass}未实现IStartHelper接口！")
        }
    }

    /**
     * Recurses up parentFragment until it is null; the depth equals the nesting level.
     */
    private fun findRootFragment(f: Fragment): Fragment {
        val parent = f.parentFragment
        if (parent != null) {
            return findRootFragment(parent)
        } else {
            return f
        }
    }
}
