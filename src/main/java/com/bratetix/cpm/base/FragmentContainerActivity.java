/*
 * A generic activity that hosts one fragment named in its intent. The static open and
 * openForResult helpers build the intent and launch it through a ContextHelper, so an activity or
 * a fragment can be the caller, with an animation type. onCreate then finds or instantiates the
 * fragment, calling the protected hooks for window setup, layout, container id, class name and
 * arguments, which subclasses may override.
 */
package com.bratetix.cpm.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bratetix.cpm.R;

public class FragmentContainerActivity extends BaseActivity {
    protected static final String KEY_CLASS_NAME = "class_name";

    FrameLayout mContainer;

    public static void open(ContextHelper helper, String className, Bundle bundle) {
        // With no animation type given, open uses BaseFragement.NONE.
        open(helper, className, bundle, BaseFragement.NONE);
    }

    public static void open(ContextHelper helper, String className, Bundle bundle, int animType) {
        open(helper, className, FragmentContainerActivity.class, bundle, animType);
    }

    public static <T extends Activity> void open(ContextHelper helper, String className,
            Class<T> wrapper, Bundle bundle, int animType) {
        helper.startActivity(createIntent(helper, className, wrapper, bundle), animType);
    }

    public static void openForResult(ContextHelper helper, int requestCode,
            String className, Bundle bundle, int animType) {
        helper.startActivityForResult(createIntent(helper, className, FragmentContainerActivity.class, bundle), requestCode, animType);
    }

    public static <T extends Activity> void openForResult(ContextHelper helper, int requestCode,
            String className, Class<T> wrapper, Bundle bundle, int animType) {
        // Built the same way as createIntent: putExtras runs after class_name is set, so a
        // "class_name" key in the bundle replaces the className argument.
        Intent intent = new Intent(helper.getContext(), wrapper);
        intent.putExtra(KEY_CLASS_NAME, className);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        helper.startActivityForResult(intent, requestCode, animType);
    }

    protected static <T extends Activity> Intent createIntent(ContextHelper helper, String className,
            Class<T> wrapper, Bundle bundle) {
        Intent intent = new Intent(helper.getContext(), wrapper);
        intent.putExtra(KEY_CLASS_NAME, className);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so an override runs before any layout
        // is inflated.
        setWindowFeature();
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        mContainer = (FrameLayout) findViewById(R.id.fragment_container);
        Intent intent = getIntent();
        String className = getClassName(intent);
        Bundle arguments = buildArguments(intent);
        FragmentManager fm = getSupportFragmentManager();
        // On recreation the fragment manager restores the fragment into the container, so looking
        // it up by id avoids adding a second copy; only a fresh start instantiates from the class
        // name.
        Fragment mFragment = fm.findFragmentById(getContainerId());
        if (mFragment == null) {
            mFragment = Fragment.instantiate(this, className, arguments);
        }
        if (!mFragment.isAdded()) {
            ActivityUtils.addFragmentToActivity(fm, mFragment, getContainerId());
        }
    }

    protected void setWindowFeature() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getColor(R.color.color_ffffff));
        }
    }

    protected String getClassName(Intent intent) {
        return intent.getStringExtra(KEY_CLASS_NAME);
    }

    protected Bundle buildArguments(Intent intent) {
        // The whole extras bundle, including the class_name entry, becomes the fragment's
        // arguments; override this to filter or add to them.
        return intent.getExtras();
    }

    public Fragment getFragment() {
        // Returns null until the fragment has been added to the container.
        FragmentManager fm = getSupportFragmentManager();
        return fm.findFragmentById(getContainerId());
    }

    public void setBackgroundGrey() {
    }

    @IdRes
    protected int getContainerId() {
        return R.id.fragment_container;
    }

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.fragment_container;
    }
}
