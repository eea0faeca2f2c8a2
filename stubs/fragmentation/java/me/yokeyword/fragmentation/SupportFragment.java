// Stand-in for the Fragmentation library: only the members this app calls, written from its callers.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * A support Fragment that tells when the user can see it, and can start other fragments over
 * itself.
 *
 * Visibility: the fragment is visible while it is resumed, not hidden, its user-visible hint is
 * set (ViewPager pages) and its parent fragment is visible. Each change gives onSupportVisible or
 * onSupportInvisible, then the same check on its child fragments. The first onSupportVisible of
 * each created view is followed by onLazyInitView. This holds however the fragment was added:
 * through SupportActivity, a plain FragmentTransaction or a pager adapter.
 */
public class SupportFragment extends Fragment implements ISupportFragment {

    private final SupportFragmentDelegate mDelegate = new SupportFragmentDelegate(this);
    private Handler mHandler;
    private Bundle mSavedInstanceState;
    private boolean mResumed;
    private boolean mSupportVisible;
    private boolean mLazyInitDone;
    /** Who started this fragment for a result, and with which request code. */
    private Fragment mResultTarget;
    private int mRequestCode;

    public SupportFragmentDelegate getSupportDelegate() {
        return mDelegate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
        updateSupportVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumed = false;
        updateSupportVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateSupportVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateSupportVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view gets its own onLazyInitView.
        mLazyInitDone = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Fragment target = mResultTarget;
        mResultTarget = null;
        // Popped or removed while its starter is still there: the starter gets the result.
        if (isRemoving() && target instanceof ISupportFragment && target.isAdded()) {
            ((ISupportFragment) target).onFragmentResult(mRequestCode, Activity.RESULT_CANCELED, null);
        }
    }

    /** Called when the fragment becomes visible to the user. */
    public void onSupportVisible() {
    }

    /** Called when the fragment stops being visible to the user. */
    public void onSupportInvisible() {
    }

    /** Called once per created view, right after its first onSupportVisible. */
    public void onLazyInitView(Bundle savedInstanceState) {
    }

    /** Given the arguments of a fragment started with SINGLETOP or SINGLETASK that reused this one. */
    public void onNewBundle(Bundle args) {
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    public final boolean isSupportVisible() {
        return mSupportVisible;
    }

    @Override
    public void post(Runnable runnable) {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mHandler.post(runnable);
    }

    /** Adds `to` over this fragment in the same container; back pops it. */
    public void start(ISupportFragment to) {
        SupportFragmentDelegate.start(getFragmentManager(), this, getId(), to,
                ISupportFragment.STANDARD, null, 0);
    }

    /** As start; when `to` is popped this fragment gets onFragmentResult(requestCode, ...). */
    public void startForResult(ISupportFragment to, int requestCode) {
        SupportFragmentDelegate.start(getFragmentManager(), this, getId(), to,
                ISupportFragment.STANDARD, this, requestCode);
    }

    /** Starts `to` and pops this fragment. */
    public void startWithPop(ISupportFragment to) {
        SupportFragmentDelegate.startWithPop(getFragmentManager(), this, to);
    }

    protected void hideSoftInput() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = getView() != null ? getView() : activity.getWindow().getDecorView();
        }
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    void setResultTarget(Fragment target, int requestCode) {
        mResultTarget = target;
        mRequestCode = requestCode;
    }

    /** Works out whether the user can see this fragment and reports a change, then to the children. */
    void updateSupportVisible() {
        boolean visible = mResumed && isAdded() && !isHidden() && getUserVisibleHint()
                && isParentVisible();
        if (visible == mSupportVisible) {
            return;
        }
        mSupportVisible = visible;
        if (visible) {
            onSupportVisible();
            if (!mLazyInitDone) {
                mLazyInitDone = true;
                onLazyInitView(mSavedInstanceState);
            }
        } else {
            onSupportInvisible();
        }
        if (isAdded()) {
            updateChildren(getChildFragmentManager());
        }
    }

    private boolean isParentVisible() {
        Fragment parent = getParentFragment();
        while (parent != null) {
            if (parent instanceof SupportFragment) {
                return ((SupportFragment) parent).isSupportVisible();
            }
            if (parent.isHidden() || !parent.getUserVisibleHint()) {
                return false;
            }
            parent = parent.getParentFragment();
        }
        return true;
    }

    /** Plain fragments in between are passed through to reach the SupportFragments below them. */
    private static void updateChildren(FragmentManager fm) {
        List<Fragment> children = fm.getFragments();
        for (Fragment child : children) {
            if (child instanceof SupportFragment) {
                ((SupportFragment) child).updateSupportVisible();
            } else if (child != null && child.isAdded()) {
                updateChildren(child.getChildFragmentManager());
            }
        }
    }
}
