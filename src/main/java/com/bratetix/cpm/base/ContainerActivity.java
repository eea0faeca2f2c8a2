/*
 * Deprecated host for one fragment, named by the "class_name" intent extra and given the whole
 * extras bundle as its arguments. On a fresh start it instantiates the fragment and places it in
 * the container. On recreation it takes the restored fragment by container id and re-places it
 * only if it is not added. Back presses go to the fragment first when it implements
 * BackPressedListener.
 */
package com.bratetix.cpm.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bratetix.cpm.R;

@Deprecated
public class ContainerActivity extends BaseActivity {
    public static final String ARG_CLASS_NAME = "class_name";

    protected Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Light status bar icons and setStatusBarColor/getColor need API 23;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for the status bar color to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getColor(R.color.color_ffffff));
        }

        setContentView(R.layout.fragment_container);

        FragmentManager fm = getSupportFragmentManager();
        // A null state means a fresh start; otherwise the fragment manager has already restored
        // the fragment, and instantiating it again would create a duplicate.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                // The extras still contain "class_name", so the fragment's arguments carry that
                // key as well.
                Bundle bundle = intent.getExtras();
                String className = intent.getStringExtra(ARG_CLASS_NAME);
                FragmentTransaction ft = fm.beginTransaction();
                mFragment = Fragment.instantiate(this, className, bundle);
                ft.replace(R.id.fragment_container, mFragment);
                ft.commit();
            }
        } else {
            mFragment = fm.findFragmentById(R.id.fragment_container);
            if (mFragment != null && !mFragment.isAdded()) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment_container, mFragment);
                ft.commit();
            }
        }
    }

    @Override
    public void onBackPressedSupport() {
        if (mFragment instanceof BackPressedListener) {
            // True means the fragment consumed the back press, so the default back handling is
            // skipped.
            if (((BackPressedListener) mFragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressedSupport();
    }
}
