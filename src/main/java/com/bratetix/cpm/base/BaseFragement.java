/*
 * A support-fragment base that keeps its own content view and passes activity-level work to the
 * host activity. Activity starts and finishes carry an animation type, and fade and swipe-back
 * calls go to the host only when it is a BaseActivity or ISwipeBackActivity. UIRunnable work goes
 * through UIRunnableUtil with this fragment as the helper: posting pauses when the fragment
 * becomes invisible and resumes when it is visible again. Call setContentView before findViewById,
 * because onDestroyView drops the stored view.
 */
package com.bratetix.cpm.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bratetix.cpm.base.runnable.UIRunnable;
import com.bratetix.cpm.base.runnable.UIRunnableHelper;
import com.bratetix.cpm.base.runnable.UIRunnableUtil;
import com.bratetix.cpm.core.app.AbsSupportFragment;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation_swipeback.core.ISwipeBackActivity;

import nucleus5.presenter.Presenter;

import org.jetbrains.annotations.NotNull;

public class BaseFragement<P extends Presenter<?>> extends AbsSupportFragment<P>
        implements ContextHelper,UIRunnableHelper {
    public static final int HORIZONTAL = 1;

    public static final int VERTICAL = 2;

    public static final int ALPHA = 3;

    public static final int NONE = 4;

    private static String TAG = BaseActivity.class.getSimpleName();

    private View mContentView;

    private int mAnimType = NONE;

    private boolean isSwipeBackEnable = true;

    private Handler mMainThreadHandler;

    private List<UIRunnable> mRunnables = new ArrayList<>();

    /**
     * Returning true marks onContentViewBind as ignored, which is why onContentViewBind below
     * returns null; subclasses supply their view through setContentView instead.
     */
    @Override
    public boolean isOnContentViewBindIgnored() {
        return true;
    }

    @NotNull
    @Override
    public Object onContentViewBind(@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public View setContentView(View view) {
        this.mContentView = view;
        return view;
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Looks only inside the stored content view, so it throws NullPointerException before
     * setContentView is called or after onDestroyView clears the view.
     */
    public View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    public View setContentView(int layoutId, LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the container only supplies layout params; the caller returns
        // the view from onCreateView and the framework attaches it.
        View contentView = inflater.inflate(layoutId, container, false);
        return setContentView(contentView);
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so that no reference to the destroyed view hierarchy outlives it
        // and findViewById cannot reach stale views.
        this.mContentView = null;
        super.onDestroyView();
    }

    @Override
    public void startActivity(Intent intent, int animType) {
        // The "animType" extra lets the started activity read the requested animation; the enter
        // animation is attached only after the start call.
        intent.putExtra("animType", animType);
        super.startActivity(intent);
        attachTranslateInAnimation(animType);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, int animType) {
        intent.putExtra("animType", animType);
        super.startActivityForResult(intent, requestCode);
        attachTranslateInAnimation(animType);
    }

    /**
     * A host that is a ContextHelper and whose fragment arguments request transitions gets
     * finishAfterTransition so the shared-element exit plays; every other non-null host finishes
     * plainly, and a detached fragment (null activity) does nothing.
     */
    @Override
    public void finish() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ContextHelper) {
            Bundle arguments = getArguments();
            if (arguments != null && ActivityUtils.hasTransitions(arguments)) {
                ActivityCompat.finishAfterTransition(activity);
            } else {
                activity.finish();
            }
        } else if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Unlike finish(), this does nothing when the host is not a ContextHelper, because the
     * animated finish is delegated to the host's finish(int).
     */
    public void finish(int animType) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ContextHelper) {
            Bundle arguments = getArguments();
            if (arguments != null && ActivityUtils.hasTransitions(arguments)) {
                ActivityCompat.finishAfterTransition(activity);
            } else {
                ((ContextHelper) activity).finish(animType);
            }
        }
    }

    private void attachTranslateInAnimation(int animType) {
        FragmentActivity activity = getActivity();
        // instanceof is false for null, so a detached fragment or a host that is not a
        // BaseActivity makes this a no-op, as in the fade helpers below.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).attachTranslateInAnimation(animType);
        }
    }

    protected void fadeGone(boolean animation, View... views) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).fadeGone(animation, views);
        }
    }

    protected void fadeInvisible(boolean animation, View... views) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).fadeInvisible(animation, views);
        }
    }

    /**
     * Disables the host's swipe-back gesture; unlock re-enables it, so the two calls are meant to
     * be paired.
     */
    public void lock() {
        if (getActivity() instanceof ISwipeBackActivity) {
            ((ISwipeBackActivity) getActivity()).setSwipeBackEnable(false);
        }
    }

    public void unlock() {
        if (getActivity() instanceof ISwipeBackActivity) {
            ((ISwipeBackActivity) getActivity()).setSwipeBackEnable(true);
        }
    }

    public void setToolBar(Toolbar mToolBar, String title) {
        mToolBar.setTitle(title);
        mToolBar.setTitleTextColor(Color.WHITE);
        ((BaseActivity)getActivity()).setSupportActionBar(mToolBar);
        ((BaseActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((BaseActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);

        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow is routed to the same back handling as the system back
                // key.
                onBackPressedSupport();
            }
        });
    }

    public void show(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Queued UIRunnables are tied to visibility: they resume here and are paused in
        // onSupportInvisible.
        UIRunnableUtil.resumePost(this);
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        UIRunnableUtil.pausePost(this);
    }

    @Override
    public void removeUIRunnable(UIRunnable r) {
        UIRunnableUtil.remove(this, r);
    }

    @Override
    public Handler getMainThreadHandler() {
        // Created lazily and reused on every later call; it is bound to the main looper, so posts
        // run on the UI thread whatever thread calls this.
        if (mMainThreadHandler == null) {
            mMainThreadHandler = new Handler(Looper.getMainLooper());
        }
        return mMainThreadHandler;
    }

    @Override
    public void post(Runnable r) {
        // A null runnable is ignored, a UIRunnable goes through the UIRunnableUtil queue, and a
        // plain Runnable goes to the superclass post.
        if (r != null) {
            if (r instanceof UIRunnable) {
                post(new UIRunnable[]{(UIRunnable) r});
            } else {
                super.post(r);
            }
        }
    }

    @Override
    public void post(UIRunnable... r) {
        UIRunnableUtil.post(this, r);
    }

    @Override
    public void post(List<UIRunnable> r) {
        UIRunnableUtil.post(this, r);
    }

    public void forcePost(UIRunnable r) {
        if (r != null) {
            // The runnable is flagged as forced before it is queued; a null runnable is ignored.
            r.setForce(true);
            UIRunnableUtil.post(this, r);
        }
    }

    public void postDelay(UIRunnable r, long delayMillis) {
        UIRunnableUtil.postDelay(this, r, delayMillis);
    }

    @Override
    public List<UIRunnable> getRunnables() {
        return mRunnables;
    }
}
