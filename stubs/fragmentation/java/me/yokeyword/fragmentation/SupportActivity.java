// Stand-in for the Fragmentation library: only the members this app calls, written from its callers.
package me.yokeyword.fragmentation;

import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

/**
 * An AppCompatActivity that holds root fragments tagged with their class name, shows one and
 * hides the others, and hands back presses to the fragment the user sees.
 */
public class SupportActivity extends AppCompatActivity {

    /** The last added, not hidden ISupportFragment, or null. */
    public ISupportFragment getTopFragment() {
        return (ISupportFragment) SupportFragmentDelegate.topFragment(getSupportFragmentManager());
    }

    /** The fragment added with the class name of fragmentClass as tag, or null. */
    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
        return fragmentClass.isInstance(fragment) ? fragmentClass.cast(fragment) : null;
    }

    /**
     * Adds every fragment to the container in one transaction, tagged with its class name, and
     * hides all but the one at showPosition. Nothing goes on the back stack. Null entries are
     * skipped.
     */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            Fragment fragment = (Fragment) toFragments[i];
            if (fragment == null) {
                continue;
            }
            ft.add(containerId, fragment, fragment.getClass().getName());
            if (i != showPosition) {
                ft.hide(fragment);
            }
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Shows showFragment and hides hideFragment; with a null hideFragment every other shown
     * ISupportFragment is hidden. Nothing happens when both are the same.
     */
    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        if (showFragment == hideFragment) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (showFragment != null) {
            ft.show((Fragment) showFragment);
        }
        if (hideFragment != null) {
            ft.hide((Fragment) hideFragment);
        } else {
            List<Fragment> fragments = fm.getFragments();
            for (Fragment f : fragments) {
                if (f instanceof ISupportFragment && f != showFragment && !f.isHidden()) {
                    ft.hide(f);
                }
            }
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * The back press that no fragment consumed. Pops the last started fragment if there is one
     * (root fragments are never on the back stack), else finishes the activity.
     */
    public void onBackPressedSupport() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            if (!fm.isStateSaved()) {
                fm.popBackStack();
            }
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    /** Offered first to the fragment the user sees (its children first), then onBackPressedSupport. */
    @Override
    public final void onBackPressed() {
        if (!SupportFragmentDelegate.dispatchBackPressed(getSupportFragmentManager())) {
            onBackPressedSupport();
        }
    }
}
