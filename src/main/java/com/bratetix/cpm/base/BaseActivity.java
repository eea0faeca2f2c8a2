/*
 * Base activity that adds transition animations, swipe-back locking, toolbar setup and batch fade
 * helpers on top of AbsSupportActivity. The animation type chosen when one activity starts another
 * travels in the "animType" intent extra. The started activity reads that extra in onCreate, and
 * its finish replays the matching exit animation, so the enter and exit animations stay paired.
 * Swipe-back starts disabled and is switched with lock and unlock.
 */
package com.bratetix.cpm.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.bratetix.cpm.R;
import com.bratetix.cpm.core.app.AbsSupportActivity;

import nucleus5.presenter.Presenter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BaseActivity extends AbsSupportActivity<Presenter<?>> implements ContextHelper {

    /**
     * 横向切换
     */
    public static final int HORIZONTAL = 1;
    /**
     * 纵向切换
     */
    public static final int VERTICAL = 2;
    /**
     * alpha切换（透明化变化）
     */
    public static final int ALPHA = 3;
    /**
     * 无
     */
    public static final int NONE = 4;
    /**
     * 转场动画类型
     */
    private int mAnimType = NONE;
    /**
     * Starts false, so every subclass begins with swipe-back disabled until unlock is called.
     */
    private boolean isSwipeBackEnable = false;
    private static String TAG = BaseActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the NONE default; when the extra is missing, -1 matches none of the constants,
        // so finish leaves the system's default exit animation.
        mAnimType = getIntent().getIntExtra("animType", -1);
        setSwipeBackEnable(isSwipeBackEnable);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 增加可自定义转场动画的跳转方法
     *
     * @param intent
     * @param type   取值参照ActivityAnim
     */
    @Override
    public void startActivity(Intent intent, @ActivityAnim int type) {
        // The type is stored in the intent before launch so the target can read it back;
        // overridePendingTransition has to follow the start call to affect this transition.
        intent.putExtra("animType", type);
        super.startActivity(intent);
        attachTranslateInAnimation(type);

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @ActivityAnim int type) {
        intent.putExtra("animType", type);
        super.startActivityForResult(intent, requestCode);
        attachTranslateInAnimation(type);
    }

    @Override
    public void finish() {
        super.finish();
        // Uses the type this activity was started with, read in onCreate.
        attachTranslateOutAnimation(mAnimType);
    }

    @Override
    public void finish(@ActivityAnim int animType) {
        // Lets the caller choose the exit animation instead of using the one this activity was
        // started with.
        super.finish();
        attachTranslateOutAnimation(animType);
    }

    /**
     * 此方法设置Activity转场动画
     * 1，当animType为以上4个常量中的一个，那么按照其相应的动画来实现
     * 2，当不为上面的4个常量时，那么系统按照默认的动画进行显示
     * 该方法在startActivity时候使用
     */
    public void attachTranslateInAnimation(int animType) {
        // Each enter animation is paired with an alpha animation for the screen underneath; NONE
        // passes 0, 0 to switch animation off, and any other value keeps the system default.
        if (animType == HORIZONTAL) {
            overridePendingTransition(R.anim.activity_in_translate_horizontal_anim, R.anim.activity_enter_alpha_anim);
        } else if (animType == VERTICAL) {
            overridePendingTransition(R.anim.activity_in_translate_vertical_anim, R.anim.activity_enter_alpha_anim);
        } else if (animType == ALPHA) {
            overridePendingTransition(R.anim.activity_in_alpha_anim, R.anim.activity_enter_alpha_anim);
        } else if (animType == NONE) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Same mapping as the int overload below, but it reads mAnimType.
     */
    public void attachTranslateOutAnimation() {
        if (mAnimType == HORIZONTAL) {
            overridePendingTransition(R.anim.activity_exit_alpha_anim, R.anim.activity_exit_translate_horizontal_anim);
        } else if (mAnimType == VERTICAL) {
            overridePendingTransition(R.anim.activity_exit_alpha_anim, R.anim.activity_exit_translate_vertical_anim);
        } else if (mAnimType == ALPHA) {
            overridePendingTransition(R.anim.activity_exit_alpha_anim, R.anim.activity_out_alpha_anim);
        } else if (mAnimType == NONE) {
            overridePendingTransition(0, 0);
        }
    }

    public void attachTranslateOutAnimation(int animType) {
        if (animType == HORIZONTAL) {
            overridePendingTransition(R.anim.activity_exit_alpha_anim, R.anim.activity_exit_translate_horizontal_anim);
        } else if (animType == VERTICAL) {
            overridePendingTransition(R.anim.activity_exit_alpha_anim, R.anim.activity_exit_translate_vertical_anim);
        } else if (animType == ALPHA) {
            overridePendingTransition(R.anim.activity_exit_alpha_anim, R.anim.activity_out_alpha_anim);
        } else if (animType == NONE) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * 禁止滑动返回
     */
    public void lock() {
        isSwipeBackEnable = false;
        setSwipeBackEnable(isSwipeBackEnable);
    }

    public void unlock() {
        isSwipeBackEnable = true;
        setSwipeBackEnable(isSwipeBackEnable);
    }

    /**
     * The toolbar becomes the support action bar, so getSupportActionBar is non-null on the next
     * lines; tapping the navigation icon goes through onBackPressedSupport rather than finishing
     * directly.
     */
    public void setToolBar(Toolbar toolbar, String titleStr) {
        toolbar.setTitle(titleStr);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressedSupport();
            }
        });
    }

    public void fadeGone(boolean isVisible, View... views) {
        // Applies the fade to each view in turn; null entries are skipped by AnimationUtils' null
        // check.
        for (View view : views) {
            AnimationUtils.fadeGone(this, view, isVisible);
        }
    }

    public void fadeInvisible(boolean isVisible, View... views) {
        for (View view : views) {
            AnimationUtils.fadeInvisible(this, view, isVisible);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean isOnContentViewBindIgnored() {
        return true;
    }
    @NotNull
    @Override
    public Object onContentViewBind(@Nullable ViewGroup rootView, @Nullable Bundle savedInstanceState) {
        return null;
    }
}
