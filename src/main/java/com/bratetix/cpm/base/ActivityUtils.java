/*
 * Static helpers for fragment transactions, for finding the Activity behind a View, and for
 * launching activities with shared-element transitions. The startActivity overloads pair one to
 * four views with the names "name0" to "name3". They store the same names under KEY_NAMES and set
 * KEY_HAS_TRANSITIONS in the extras. The launched screen reads these back with hasTransitions,
 * getTransitionNames and setTransitionNames to give its own views matching names. The fragment
 * helpers skip work when the fragment is already added or is already the current one.
 */
package com.bratetix.cpm.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

public class ActivityUtils {

    /**
     * 添加Fragment
     *
     * @param fragmentManager fragment管理器
     * @param fragment        需要新添加显示的fragment
     * @param containerId     加载fragment的占位contrainer
     */
    public static void addFragmentToActivity(@NonNull FragmentManager fragmentManager,
                                             @NonNull Fragment fragment,
                                             int containerId) {
        addFragmentToActivity(fragmentManager, fragment, containerId, null);
    }

    /**
     * 添加Fragment
     *
     * @param fragmentManager fragment管理器
     * @param fragment        需要新添加显示的fragment
     * @param containerId     加载fragment的占位contrainer
     * @param tag             fragment的标签
     */
    public static void addFragmentToActivity(@NonNull FragmentManager fragmentManager,
                                             @NonNull Fragment fragment,
                                             int containerId,
                                             String tag) {

        addFragmentAndHideOldToActivity(fragmentManager, fragment, containerId, tag, null);
    }

    /**
     * 新增一个Fragment并且隐藏老的Fragment
     *
     * @param fragmentManager fragment管理器
     * @param fragment        需要新添加显示的fragment
     * @param containerId     加载fragment的占位contrainer
     * @param tag             fragment的标签
     * @param oldFragment     隐藏的fragment
     */
    public static void addFragmentAndHideOldToActivity(@NonNull FragmentManager fragmentManager,
                                                       @NonNull Fragment fragment,
                                                       int containerId,
                                                       String tag,
                                                       Fragment oldFragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Adding an already-added fragment throws, so in that case only the hide step runs; for
        // example, calling again with the same fragment and a different oldFragment just hides the
        // old one.
        if (!fragment.isAdded()) {///防止重复加载
            if (tag != null) {
                transaction.add(containerId, fragment, tag);
            } else {
                transaction.add(containerId, fragment);
            }
        }
        if (oldFragment != null) {
            transaction.hide(oldFragment);
        }
        // commitAllowingStateLoss does not throw after onSaveInstanceState, but the change can be
        // lost if the activity is later restored from saved state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 显示一个Fragment并隐藏老的Fragment
     *
     * @param fragmentManager
     * @param fragment
     * @param oldFragment
     */
    public static void showFragmentAndHideOldToActivity(@NonNull FragmentManager fragmentManager,
                                                     @NonNull Fragment fragment,
                                                     @Nullable Fragment oldFragment){
        // Without this guard the hide would be applied after the show in the same transaction,
        // leaving the fragment hidden.
        if(fragment == oldFragment){
            return;/// 显示和需要隐藏的为同一个，则不处理
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.show(fragment);
        if(oldFragment != null){
            transaction.hide(oldFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * 替换Fragment，(新增一个并将老的移除)
     *
     * @param fragmentManager
     * @param fragment        将要显示的Fragment
     * @param contrainerId    fragment容器
     * @param tag             fragment名字
     */
    public static void replaceFragmentInActivity(@NonNull FragmentManager fragmentManager,
                                                 @NonNull Fragment fragment,
                                                 int contrainerId,
                                                 String tag) {

        // Compares identity with whatever fragment currently fills the container: only the same
        // instance is skipped, while a new instance of the same class still replaces it.
        Fragment fmOfOld = fragmentManager.findFragmentById(contrainerId);
        if (fmOfOld == fragment) {
            return;///避免重新加载
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (tag != null) {
            transaction.replace(contrainerId, fragment, tag);
        } else {
            transaction.replace(contrainerId, fragment);
        }
        // Unlike the add and show helpers, this uses commit(), which throws IllegalStateException
        // if the activity state has already been saved.
        transaction.commit();
    }

    /**
     * 查找已有Fragment
     *
     * @param fragmentManager
     * @param containerId
     * @return
     */
    @Nullable
    public static Fragment findFragment(@NonNull FragmentManager fragmentManager, int containerId) {
        return fragmentManager.findFragmentById(containerId);
    }

    @Nullable
    public static Activity tryGetActivity(View view) {
        if (view == null) {
            return null;
        }
        Activity activity = tryGetActivity(view.getContext());
        if (activity != null) {
            return activity;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            return tryGetActivity((View) parent);
        }
        return null;
    }

    @Nullable
    private static Activity tryGetActivity(Context context) {
        // Peels ContextWrapper layers, such as a theme wrapper around the Activity, until an
        // Activity appears; a context that is neither ends the search with null.
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Extra that start sets to true for every launch made through these helpers.
     */
    public final static String KEY_HAS_TRANSITIONS = "has_transitions";

    public static void startActivity(Context context, AppCompatActivity appCompatActivity,
                                     Class target, Bundle args, View e1) {
        // The single shared view is named "name0", matching the one-entry list ["name0"] that
        // attachNames(args, 1) stores.
        ActivityOptionsCompat optionsCompat =
                ActivityOptionsCompat.makeSceneTransitionAnimation(appCompatActivity, e1,
                        "name0");
        start(context, target, attachNames(args, 1), optionsCompat);
    }

    public static void startActivity(Context context, AppCompatActivity appCompatActivity,
                                     Class target, Bundle args, View e1, View e2) {
        // The pair names must line up with attachNames' list; a count of 2 gives ["name0",
        // "name1"].
        ActivityOptionsCompat optionsCompat =
                ActivityOptionsCompat.makeSceneTransitionAnimation(appCompatActivity,
                        Pair.create(e1, "name0"),
                        Pair.create(e2, "name1"));
        start(context, target, attachNames(args, 2), optionsCompat);
    }


    public static void startActivity(Context context, AppCompatActivity appCompatActivity,
                                     Class target, Bundle args, View e1, View e2, View e3) {
        ActivityOptionsCompat optionsCompat =
                ActivityOptionsCompat.makeSceneTransitionAnimation(appCompatActivity,
                        Pair.create(e1, "name0"),
                        Pair.create(e2, "name1"),
                        Pair.create(e3, "name2"));
        start(context, target, attachNames(args, 3), optionsCompat);
    }

    public static void startActivity(Context context, AppCompatActivity appCompatActivity,
                                     Class target, Bundle args, View e1, View e2, View e3, View e4) {
        ActivityOptionsCompat optionsCompat =
                ActivityOptionsCompat.makeSceneTransitionAnimation(appCompatActivity,
                        Pair.create(e1, "name0"),
                        Pair.create(e2, "name1"),
                        Pair.create(e3, "name2"),
                        Pair.create(e4, "name3"));

        start(context, target, attachNames(args, 4), optionsCompat);
    }

    /**
     * Key of the ArrayList<String> of transition names written by attachNames.
     */
    public static final String KEY_NAMES = "names";

    /**
     * Returns null for a null bundle or when no names were stored.
     */
    public static List<String> getTransitionNames(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        return bundle.getStringArrayList(KEY_NAMES);
    }

    /**
     * Assigns names by position: with 3 names and 2 views only the first two views are named, and
     * any extra names or views are ignored.
     */
    public static void setTransitionNames(Bundle bundle, View... views) {
        List<String> names = getTransitionNames(bundle);
        if (names == null || views == null) {
            return;
        }
        final int size = Math.min(names.size(), views.length);
        for (int i = 0; i < size; i++) {
            ViewCompat.setTransitionName(views[i], names.get(i));
        }
    }

    public static boolean hasTransitions(Bundle bundle) {
        return bundle.getBoolean(KEY_HAS_TRANSITIONS);
    }


    /**
     * The flag is written into the same bundle that attachNames returned, so a caller-supplied
     * args bundle is modified too; the options bundle carries the scene transition to the
     * platform.
     */
    private static void start(Context context, Class target, Bundle bundle, ActivityOptionsCompat optionsCompat) {
        bundle.putBoolean(KEY_HAS_TRANSITIONS, true);
        Intent intent = new Intent(context, target);
        intent.putExtras(bundle);
        ContextCompat.startActivity(context, intent, optionsCompat.toBundle());
    }

    /**
     * Creates a bundle when args is null, otherwise writes into the caller's bundle and overwrites
     * any earlier KEY_NAMES; a count of 3 gives ["name0", "name1", "name2"].
     */
    private static Bundle attachNames(@Nullable Bundle bundle, int count) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        ArrayList<String> names = new ArrayList<>(count);
        for (int i = 0; i < count; ++i) {
            names.add("name" + i);
        }

        bundle.putStringArrayList(KEY_NAMES, names);
        return bundle;
    }

}
