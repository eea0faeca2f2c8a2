// Stand-in for the Fragmentation library: only the members this app calls, written from its callers.
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The start operations of a SupportFragment inside its own child FragmentManager, plus the
 * fragment-stack helpers that SupportFragment and SupportActivity share.
 *
 * A started fragment is added on top of the fragment it starts from, in the same container, with
 * its class name as tag and as back-stack entry name; the one it starts from is hidden. Popping
 * the entry shows that one again.
 */
public class SupportFragmentDelegate {

    private final SupportFragment mFragment;

    SupportFragmentDelegate(SupportFragment fragment) {
        mFragment = fragment;
    }

    public void startChild(ISupportFragment to) {
        startChild(to, ISupportFragment.STANDARD);
    }

    /**
     * Starts `to` over the top child fragment. SINGLETOP reuses a top child of the same class,
     * SINGLETASK pops back to a child of the same class; either hands it `to`'s arguments through
     * onNewBundle instead of adding `to`.
     */
    public void startChild(ISupportFragment to, int launchMode) {
        FragmentManager fm = mFragment.getChildFragmentManager();
        Fragment from = topFragment(fm);
        start(fm, from, childContainerId(from), to, launchMode, null, 0);
    }

    /** As startChild; when `to` is popped, this fragment gets onFragmentResult(requestCode, ...). */
    public void startChildForResult(ISupportFragment to, int requestCode) {
        FragmentManager fm = mFragment.getChildFragmentManager();
        Fragment from = topFragment(fm);
        start(fm, from, childContainerId(from), to, ISupportFragment.STANDARD, mFragment, requestCode);
    }

    /** Starts `to` in place of the top child fragment, which is popped. */
    public void startChildWithPop(ISupportFragment to) {
        FragmentManager fm = mFragment.getChildFragmentManager();
        Fragment from = topFragment(fm);
        if (from == null) {
            startChild(to);
        } else {
            startWithPop(fm, from, to);
        }
    }

    /** The container of the top child, else this fragment's own root view if it has an id. */
    private int childContainerId(Fragment top) {
        if (top != null) {
            return top.getId();
        }
        View root = mFragment.getView();
        if (root instanceof ViewGroup && root.getId() != View.NO_ID) {
            return root.getId();
        }
        throw new IllegalStateException(mFragment.getClass().getName()
                + " has no child fragment and no root view id to start a child in");
    }

    static void start(FragmentManager fm, Fragment from, int containerId, ISupportFragment to,
                      int launchMode, Fragment resultTarget, int requestCode) {
        Fragment toFragment = (Fragment) to;
        String tag = toFragment.getClass().getName();
        if (launchMode == ISupportFragment.SINGLETOP) {
            Fragment top = topFragment(fm, containerId);
            if (top != null && top.getClass() == toFragment.getClass()) {
                newBundle(top, toFragment);
                return;
            }
        } else if (launchMode == ISupportFragment.SINGLETASK) {
            Fragment existing = fm.findFragmentByTag(tag);
            if (existing != null && existing.getClass() == toFragment.getClass()
                    && existing.getId() == containerId) {
                if (topFragment(fm, containerId) != existing) {
                    if (hasBackStackEntry(fm, tag)) {
                        fm.popBackStackImmediate(tag, 0);
                    } else if (fm.getBackStackEntryCount() > 0) {
                        // No entry added it, so it is a root: everything started above it goes.
                        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                }
                newBundle(existing, toFragment);
                return;
            }
        }
        if (resultTarget != null && to instanceof SupportFragment) {
            ((SupportFragment) to).setResultTarget(resultTarget, requestCode);
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (from != null) {
            ft.hide(from);
        }
        ft.add(containerId, toFragment, tag);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * If `from` was pushed by the top back-stack entry, that entry is popped and `to` started over
     * the fragment below; otherwise `from` is a root and `to` takes its place as a root.
     */
    static void startWithPop(FragmentManager fm, Fragment from, ISupportFragment to) {
        int containerId = from.getId();
        int count = fm.getBackStackEntryCount();
        String fromTag = from.getClass().getName();
        if (count > 0 && fromTag.equals(fm.getBackStackEntryAt(count - 1).getName())
                && topFragment(fm, containerId) == from) {
            fm.popBackStackImmediate();
            start(fm, topFragment(fm, containerId), containerId, to, ISupportFragment.STANDARD, null, 0);
        } else {
            Fragment toFragment = (Fragment) to;
            fm.beginTransaction()
                    .remove(from)
                    .add(containerId, toFragment, toFragment.getClass().getName())
                    .commitAllowingStateLoss();
        }
    }

    private static boolean hasBackStackEntry(FragmentManager fm, String name) {
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            if (name.equals(fm.getBackStackEntryAt(i).getName())) {
                return true;
            }
        }
        return false;
    }

    private static void newBundle(Fragment existing, Fragment to) {
        if (existing instanceof SupportFragment) {
            ((SupportFragment) existing).onNewBundle(to.getArguments());
        }
    }

    /** The last added, not hidden ISupportFragment of the manager, or null. */
    static Fragment topFragment(FragmentManager fm) {
        return topFragment(fm, View.NO_ID);
    }

    /** As topFragment(fm), limited to one container unless containerId is View.NO_ID. */
    static Fragment topFragment(FragmentManager fm, int containerId) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof ISupportFragment && f.isAdded() && !f.isHidden()
                    && (containerId == View.NO_ID || f.getId() == containerId)) {
                return f;
            }
        }
        return null;
    }

    /** The fragment the user sees on top in this manager: the last one that is visible, or null. */
    static Fragment activeFragment(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f == null) {
                continue;
            }
            if (f instanceof SupportFragment) {
                if (((SupportFragment) f).isSupportVisible()) {
                    return f;
                }
            } else if (f.isResumed() && !f.isHidden() && f.getUserVisibleHint()) {
                return f;
            }
        }
        return null;
    }

    /**
     * Offers a back press to the active fragment of the manager, deepest child first: its active
     * child, then its own onBackPressedSupport, then its child back stack. True if consumed.
     */
    static boolean dispatchBackPressed(FragmentManager fm) {
        Fragment active = activeFragment(fm);
        if (active == null || !active.isAdded()) {
            return false;
        }
        FragmentManager childFm = active.getChildFragmentManager();
        if (dispatchBackPressed(childFm)) {
            return true;
        }
        if (active instanceof ISupportFragment && ((ISupportFragment) active).onBackPressedSupport()) {
            return true;
        }
        if (childFm.getBackStackEntryCount() > 0 && !childFm.isStateSaved()) {
            childFm.popBackStack();
            return true;
        }
        return false;
    }
}
