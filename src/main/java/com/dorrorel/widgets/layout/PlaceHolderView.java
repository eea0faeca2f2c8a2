/*
 * A RelativeLayout placeholder that shows a looping Lottie animation with a text label and plays
 * it only while the view is visible and attached. init reads an optional layout resource and the
 * label text from XML. onFinishInflate inflates that layout, or layout_place_holder when none is
 * given, into this view, finds the animation and text views by id, starts an asynchronous load of
 * the LottieUtil asset and sets the label. setVisibility, onAttachedToWindow and
 * onDetachedFromWindow all go through loadOrNot to play or cancel the animation.
 */
package com.dorrorel.widgets.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.dorrorel.widgets.R;

public class PlaceHolderView extends RelativeLayout {

    private String mText;

    private int mLayoutResId;

    private TextView mTextView;

    private LottieAnimationView mAnimationView;

    public PlaceHolderView(Context context) {
        super(context);
        init(context, null);
    }

    public PlaceHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PlaceHolderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlaceHolderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Both INVISIBLE and GONE count as not visible and cancel the animation.
        final boolean visible = visibility == VISIBLE;

        loadOrNot(visible);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The layout editor preview skips playback; loadOrNot checks edit mode as well.
        if (!isInEditMode()) loadOrNot(getVisibility() == VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach keeps the looping animation from running while the view is off
        // screen.
        loadOrNot(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A custom layout must contain a LottieAnimationView with id animation_view and a TextView
        // with id tv, since both are looked up and cast below.
        LayoutInflater.from(getContext()).inflate(mLayoutResId == -1 ? R.layout.layout_place_holder : mLayoutResId, this, true);

        mAnimationView = (LottieAnimationView) findViewById(R.id.animation_view);

        mAnimationView.loop(true);
        // The composition arrives through a callback, so playAnimation can be called before
        // setComposition has run.
        LottieComposition.Factory.fromAssetFileName(getContext(), LottieUtil.LOADING_FILE_NAME, new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                mAnimationView.setComposition(composition);
            }
        });

        mTextView = (TextView) findViewById(R.id.tv);
        // mText is null when phv_text is absent or the view was built in code.
        mTextView.setText(mText);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PlaceHolderView);
            mLayoutResId = ta.getResourceId(R.styleable.PlaceHolderView_phv_layout, -1);
            mText = ta.getString(R.styleable.PlaceHolderView_phv_text);
            ta.recycle();
        }
    }

    private void loadOrNot(boolean play) {
        // A view built in code never inflates its layout, so it has no animation view.
        if (isInEditMode() || mAnimationView == null) return;
        if (play) {
            mAnimationView.playAnimation();
        } else {
            mAnimationView.cancelAnimation();
        }
    }

    private void load() {
        mAnimationView.playAnimation();
    }
}
