/*
 * Draws one dot per page in a horizontal row and highlights the dot of the selected page.
 * setViewPager sizes the row from the adapter, using the real page count for a LoopPagerAdapter,
 * and registers a listener that passes each selected position to setSelected. Each selection
 * rebuilds the row inside a delayed transition. Before the rebuild, the transition names held in
 * mViewTags are reordered so that the previously selected dot's name moves toward the new one. Dot
 * size, spacing, count and drawables come from layout attributes.
 */
package com.dorrorel.widgets.vp;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.ChangeImageTransform;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.dorrorel.widgets.R;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerIndicator extends LinearLayout {
    private static final String TAG = "ViewPagerIndicator";

    /**
     * Created on the first setViewPager and reused, so that it can be removed before it is added
     * again.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;
    /**
     * Index of the selected dot; adjustTags also uses it as the slot that holds the moving tag.
     */
    private int mCurrentPosition;

    /**
     * Transition names in slot order, one per dot, starting as TAG followed by the dot's index.
     */
    private List<String> mViewTags;
    private int mIndicatorCount;
    /**
     * -1 means wrap content.
     */
    private int mIndicatorSize;
    /**
     * Pixel gap on each inner side of a dot, so neighbouring dots end up twice this far apart.
     */
    private int mIndicatorSpace = 5;
    protected int mIndicatorDrawableResId;
    protected int mIndicatorSelectedDrawableResId;
    protected List<ImageView> mViews;


    public ViewPagerIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Does nothing when the pager has no adapter. Given a LoopViewPager, the listener goes into
     * that pager's own list, so selections arrive as real indices that match the dot count.
     */
    public void setViewPager(ViewPager pager) {
        final PagerAdapter adapter = pager.getAdapter();
        if (adapter != null) {
            if (adapter instanceof LoopViewPager.LoopPagerAdapter) {
                mIndicatorCount = (((LoopViewPager.LoopPagerAdapter) adapter).getRealCount());
            } else {
                mIndicatorCount = adapter.getCount();
            }
            if (mPageChangeListener == null) {
                mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        setSelected(position);
                    }
                };
            }
            // Removing first keeps a single registration when setViewPager is called again.
            pager.removeOnPageChangeListener(mPageChangeListener);
            pager.addOnPageChangeListener(mPageChangeListener);
            addIndicators(mIndicatorCount);
            // For a LoopViewPager this is already a real index.
            setSelected(pager.getCurrentItem());
        }
    }

    public void setSelected(int position) {
        // The transition starts before the views change, so the rebuilt row animates from its
        // previous layout.
        TransitionManager.beginDelayedTransition(this, new TransitionSet()
                .addTransition(new ChangeBounds())
                .addTransition(new ChangeImageTransform()));
        // Values at or above the count become the last dot and values below zero become the first
        // (so does every value when there are no dots).
        if (position >= mIndicatorCount) {
            position = mIndicatorCount - 1;
        }
        if (position < 0) {
            position = 0;
        }
        adjustTags(position);
        createViews(position);
        // Overwrites whatever adjustTags left here, so this always ends up as the clamped
        // position.
        mCurrentPosition = position;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A count from the vpi_indicator_count attribute shows dots before any pager is attached.
        if (mIndicatorCount != 0) {
            addIndicators(mIndicatorCount);
            setSelected(0);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
            // Defaults are size -1 (wrap content), 5 px spacing, no dots and drawable resource 0.
            mIndicatorSize = ta.getDimensionPixelSize(R.styleable.ViewPagerIndicator_vpi_indicator_size, -1);
            mIndicatorSpace = ta.getDimensionPixelSize(R.styleable.ViewPagerIndicator_vpi_indicator_space, 5);
            mIndicatorCount = ta.getInteger(R.styleable.ViewPagerIndicator_vpi_indicator_count, 0);
            mIndicatorDrawableResId = ta.getResourceId(R.styleable.ViewPagerIndicator_vpi_indicator_drawable, 0);
            mIndicatorSelectedDrawableResId = ta.getResourceId(R.styleable.ViewPagerIndicator_vpi_indicator_selected_drawable, 0);
            ta.recycle();
        }
        setGravity(Gravity.CENTER_VERTICAL);
    }

    private void addIndicators(int count) {
        // Both lists are refilled together, so views and tags stay the same length.
        if (mViews == null) {
            mViews = new ArrayList<>();
            mViewTags = new ArrayList<>();
        } else {
            mViews.clear();
            mViewTags.clear();
        }
        for (int i = 0; i < count; i++) {
            mViews.add(createView());
            mViewTags.add(TAG + i);
        }
    }

    private ImageView createView() {
        ImageView iv = new ImageView(getContext());
        iv.setScaleType(ImageView.ScaleType.CENTER);
        iv.setImageResource(mIndicatorDrawableResId);
        return iv;
    }

    /**
     * Removes and re-adds every dot, giving the selected drawable only to selectedPosition and
     * reapplying each slot's transition name.
     */
    private void createViews(int selectedPosition) {
        removeAllViews();
        for (int i = 0, size = mViewTags.size(); i < size; i++) {
            ImageView iv = mViews.get(i);
            adjustLayoutParams(iv, i);
            boolean selected = false;
            if (i == selectedPosition) {
                selected = true;
            }
            iv.setSelected(selected);
            iv.setImageResource(selected ? mIndicatorSelectedDrawableResId : mIndicatorDrawableResId);
            TransitionManager.setTransitionName(iv, mViewTags.get(i));
            addView(iv);
        }
    }

    private void adjustLayoutParams(View view, int position) {
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        int indicatorSize = mIndicatorSize;
        if (mIndicatorSize == -1)
            indicatorSize = LayoutParams.WRAP_CONTENT;
        if (lp == null) {
            lp = new LayoutParams(indicatorSize, indicatorSize);
        } else {
            lp.width = indicatorSize;
            lp.height = indicatorSize;
        }
        // The first dot gets only a right margin and the last only a left margin, so the row has
        // no outer gap; with one dot, only the right margin is set.
        if (position == 0) {
            lp.rightMargin = mIndicatorSpace;
        } else if (position == mIndicatorCount - 1) {
            lp.leftMargin = mIndicatorSpace;
        } else {
            lp.leftMargin = lp.rightMargin = mIndicatorSpace;
        }
        view.setLayoutParams(lp);
    }

    /**
     * Moves the transition tag of the current indicator one step towards the target position.
     *
     * @param position target position.
     */
    private void adjustTags(int position) {
        if (mCurrentPosition == position)
            return;

        // Clamps a stale index, for example after the dot count has shrunk.
        if (mCurrentPosition > mViewTags.size() - 1) {
            mCurrentPosition = mViewTags.size() - 1;
        } else if (mCurrentPosition < 0) {
            mCurrentPosition = 0;
        }
        String tag = mViewTags.remove(mCurrentPosition);
        // Wrapping from the first dot to the last moves the tag straight to the end; with four
        // dots, [T0, T1, T2, T3] becomes [T1, T2, T3, T0].
        if (mCurrentPosition == 0 && position == mIndicatorCount - 1) {
            mViewTags.add(mIndicatorCount - 1, tag);
            return;
        }

        // Wrapping from the last dot to the first puts the tag back at the front; otherwise it
        // moves one slot toward position.
        if (mCurrentPosition == mIndicatorCount - 1 && position == 0) {
            mCurrentPosition = 0;
        } else if (position > mCurrentPosition) {
            mCurrentPosition++;
        } else {
            mCurrentPosition--;
        }
        mViewTags.add(mCurrentPosition, tag);
    }
}
