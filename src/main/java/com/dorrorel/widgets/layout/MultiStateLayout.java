/*
 * A FrameLayout that shows one of a content child and up to three optional overlay views (loading,
 * failure, empty), chosen by a state constant. init reads the overlay layout ids, the starting
 * state and the animation flag from XML attributes. onFinishInflate then takes the single inflated
 * child as the content, inflates each overlay whose id was given, adds it above the content and
 * sets every view's visibility from the starting state. setState sends each view through
 * animateToChange, which either fades it with fadeInvisible or switches its visibility at once,
 * depending on mAnimatable. Hidden views are INVISIBLE rather than GONE, so they keep taking part
 * in layout.
 */
package com.dorrorel.widgets.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.dorrorel.widgets.R;

public class MultiStateLayout extends FrameLayout {

    public static final int STATE_CONTENT = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_FAILURE = 2;
    public static final int STATE_EMPTY = 3;

    @IntDef({STATE_CONTENT, STATE_LOADING, STATE_FAILURE, STATE_EMPTY})
    public @interface State {}

    /**
     * Current state, taken from msv_state before any child exists and changed afterwards only by
     * setState, after the views have been updated.
     */
    @State
    private int mState;
    /**
     * Chooses fading over instant switching in animateToChange; the XML default may be overridden
     * for one call by the two-argument setState.
     */
    private boolean mAnimatable;

    private View mContentView;
    private View mLoadingView;
    private View mFailureView;
    private View mEmptyView;

    /**
     * Overlay layout resources, -1 when the attribute is missing from XML; onFinishInflate
     * inflates no view for -1, so that view stays null and its visibility setter skips it.
     */
    private int mLoadingViewId;
    private int mFailureViewId;
    private int mEmptyViewId;

    public MultiStateLayout(Context context) {
        super(context);
        init(context, null);
    }

    public MultiStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MultiStateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MultiStateLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content must be child 0 because overlays are appended after it, which also puts them
        // above it in FrameLayout's drawing order.
        if (getChildCount() > 1) throw new IllegalArgumentException("MultiStateView只能有一个直接子View");
        mContentView = getChildAt(0);
        mContentView.setVisibility(mState == STATE_CONTENT ? View.VISIBLE : View.INVISIBLE);

        final LayoutInflater inflater = LayoutInflater.from(getContext());

        if (mLoadingViewId != -1) {
            // Inflating against this parent without attaching resolves the overlay root's layout
            // params as FrameLayout params; addView then attaches it at the end.
            mLoadingView = inflater.inflate(mLoadingViewId, this, false);
            addView(mLoadingView);
            mLoadingView.setVisibility(mState == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
        }

        if (mFailureViewId != -1) {
            mFailureView = inflater.inflate(mFailureViewId, this, false);
            addView(mFailureView);
            mFailureView.setVisibility(mState == STATE_FAILURE ? View.VISIBLE : View.INVISIBLE);
        }

        if (mEmptyViewId != -1) {
            mEmptyView = inflater.inflate(mEmptyViewId, this, false);
            addView(mEmptyView);
            mEmptyView.setVisibility(mState == STATE_EMPTY ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Each view may be null when its overlay was not configured, so every one is checked
        // before its Animation is cleared.
        if (mContentView != null) {
            mContentView.clearAnimation();
        }
        if (mLoadingView != null) {
            mLoadingView.clearAnimation();
        }
        if (mEmptyView != null) {
            mEmptyView.clearAnimation();
        }
        if (mFailureView != null) {
            mFailureView.clearAnimation();
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // Only XML construction reads attributes; a view created in code keeps state CONTENT and
        // animation off.
        if (attrs != null) {
            // The TypedArray is recycled once all five values are read, so it must not be used
            // after that.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MultiStateLayout);
            mLoadingViewId = ta.getResourceId(R.styleable.MultiStateLayout_msv_loading_view, -1);
            mFailureViewId = ta.getResourceId(R.styleable.MultiStateLayout_msv_failure_view, -1);
            mEmptyViewId = ta.getResourceId(R.styleable.MultiStateLayout_msv_empty_view, -1);
            mState = ta.getInteger(R.styleable.MultiStateLayout_msv_state, STATE_CONTENT);
            mAnimatable = ta.getBoolean(R.styleable.MultiStateLayout_msv_animatable, false);
            ta.recycle();
        }
    }

    @State
    public int getState() {
        return mState;
    }

    /**
     * Every view is set on each call, not only the two that change, so any mismatch left behind is
     * corrected; any value other than CONTENT, LOADING or FAILURE takes the empty branch. For
     * example, setState(STATE_FAILURE) hides content, loading and empty and shows failure, and if
     * no failure layout was given, nothing ends up visible.
     */
    public void setState(@State int state) {
        if (state == STATE_CONTENT) {
            setContentViewVisibility(true);
            setLoadingViewVisibility(false);
            setFailureViewVisibility(false);
            setEmptyViewVisibility(false);
        } else if(state == STATE_LOADING) {
            setContentViewVisibility(false);
            setLoadingViewVisibility(true);
            setFailureViewVisibility(false);
            setEmptyViewVisibility(false);
        } else if(state == STATE_FAILURE) {
            setContentViewVisibility(false);
            setLoadingViewVisibility(false);
            setFailureViewVisibility(true);
            setEmptyViewVisibility(false);
        } else {
            setContentViewVisibility(false);
            setLoadingViewVisibility(false);
            setFailureViewVisibility(false);
            setEmptyViewVisibility(true);
        }
        mState = state;
    }

    /**
     * The flag is swapped only for the duration of this call and then restored, so the XML default
     * applies again to later calls; fades begun here keep running, since the choice is made when
     * animateToChange runs.
     */
    public void setState(@State int state, boolean animatable) {
        boolean previousAnimatable = mAnimatable;
        mAnimatable = animatable;
        setState(state);
        mAnimatable = previousAnimatable;
    }

    /**
     * Assigned in onFinishInflate, so this returns null if called before inflation finishes.
     */
    @NonNull
    public View getContentView() {
        return mContentView;
    }

    public View getLoadingView() {
        return mLoadingView;
    }

    public View getFailureView() {
        return mFailureView;
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    private void setContentViewVisibility(boolean visibility) {
        if (mContentView != null) {
            animateToChange(mContentView, visibility);
        }
    }

    private void setLoadingViewVisibility(boolean visibility) {
        if (mLoadingView != null) {
            animateToChange(mLoadingView, visibility);
        }
    }

    private void setFailureViewVisibility(boolean visibility) {
        if (mFailureView != null) {
            animateToChange(mFailureView, visibility);
        }
    }

    private void setEmptyViewVisibility(boolean visibility) {
        if (mEmptyView != null) {
            animateToChange(mEmptyView, visibility);
        }
    }

    /**
     * With animation off the visibility is only written when it differs, so repeated calls with
     * the same state do no work.
     */
    private void animateToChange(View targetView, boolean toVisible) {
        if (mAnimatable) {
            fadeInvisible(getContext(), targetView, toVisible);
        } else {
            // A fade still running from an earlier change is ended first, so its end listener
            // cannot set the old visibility afterwards.
            targetView.animate().cancel();
            int visibility = toVisible ? View.VISIBLE : View.INVISIBLE;
            if (targetView.getVisibility() != visibility) targetView.setVisibility(visibility);
        }
    }

    /**
     * Public and static so any view can be faded; a null context or view makes it do nothing.
     */
    public static void fadeInvisible(Context context, final View view, boolean toVisible) {
        if (context == null || view == null) return;
        // Stops any fade still in progress, so its end listener runs before the visibility checks
        // below read the view.
        view.animate().cancel();
        // The duration comes from the platform's medium animation time resource and is read on
        // each call.
        int animationDuration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
        if (toVisible) {
            // A view that is already visible is left as is; otherwise it is made VISIBLE at alpha
            // 0 so it draws while fading in.
            if (view.getVisibility() == View.VISIBLE) return;
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1).setDuration(animationDuration).setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.setAlpha(1);
                            view.setVisibility(View.VISIBLE);
                        }
                    }).start();
        } else {
            // Fading out only starts from VISIBLE; the view stays VISIBLE until alpha reaches 0.
            if (view.getVisibility() != View.VISIBLE) return;
            view.animate().alpha(0f).setDuration(animationDuration).setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Alpha is reset to 1 once the view is hidden, so a later instant show
                            // through animateToChange appears fully opaque rather than at alpha 0.
                            view.setAlpha(1);
                            view.setVisibility(View.INVISIBLE);
                        }
                    }).start();
        }
    }
}
