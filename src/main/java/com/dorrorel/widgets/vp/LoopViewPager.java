/*
 * Runs a looping pager: when a LoopPagerAdapter has more than one real page, the adapter adds one
 * extra page at each end, and this pager converts between those padded adapter indices and real
 * page indices. Callers' page-change listeners are kept in a private list and receive events only
 * through one inner listener, which shifts each position back to a real index. When scrolling
 * stops on an extra page, a posted jump moves without animation to the real page at the other end.
 * An optional auto-play countdown advances one page per interval and restarts whenever a real page
 * is selected; onPaused and onResume stop and restart it.
 */
package com.dorrorel.widgets.vp;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dorrorel.widgets.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoopViewPager extends ViewPager {
    private static final int DEFAULT_INTERVAL = 3000;

    /**
     * Pending jump from an extra page to its real page, kept so that a newer jump can cancel one
     * that has not run yet.
     */
    private Runnable mCurrentItemRunnable;

    /**
     * Built on the first setAdapter and registered on the base pager; it is the only path by which
     * mListeners receive events.
     */
    private OnPageChangeListener mInnerPageChangeListener;

    /**
     * True while onPageScrolled reports a non-zero offset, meaning the pager sits between two
     * pages; onInterceptTouchEvent then claims touches.
     */
    private boolean mScrolling;
    /**
     * Null entries are dropped while the inner listener iterates over the list.
     */
    private List<OnPageChangeListener> mListeners = new ArrayList<>();

    /**
     * Set from the lvp_auto_play attribute or from setAutoPlayEnable; play does nothing while it
     * is false.
     */
    private boolean mAutoPlayEnabled;
    /**
     * play builds and posts a new countdown only when this is null, and stop and onPaused clear
     * it.
     */
    private Runnable mIntervalRunnable;
    /**
     * Read each time the countdown is posted, so a value from setInterval takes effect at the next
     * repost.
     */
    private int mInterval = DEFAULT_INTERVAL;
    /**
     * Set by onPaused so that onResume restarts auto-play only after a matching pause.
     */
    private boolean mPaused;

    private OnDataSetChangeListener mOnDataSetChangedListener;

    public LoopViewPager(Context context) {
        super(context);
        init(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoopViewPager);
            mAutoPlayEnabled = ta.getBoolean(R.styleable.LoopViewPager_lvp_auto_play, false);
            ta.recycle();
        }
    }

    public void setInterval(int interval) {
        mInterval = interval;
    }

    /**
     * Overrides the base method: the listener is stored here rather than on the base pager, so it
     * receives real indices from the inner listener instead of padded adapter indices.
     */
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.remove(listener);
    }

    public void setAdapter(final LoopPagerAdapter adapter) {
        super.setAdapter(adapter);
        adapter.setOnDataSetChangedListener(mOnDataSetChangedListener);
        // The inner listener is created only once and reused on later setAdapter calls.
        if (mInnerPageChangeListener == null) {
            mInnerPageChangeListener = new SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Index of the trailing extra page, which is the real count plus one.
                    int lastPosition = adapter.getCount() - 1;
                    // Both extra pages map to a real index: the leading one to the last real page
                    // and the trailing one to the first. With three real pages the count is 5, so
                    // position 0 reports 2, position 4 reports 0 and position 2 reports 1.
                    if (position == 0 || position == lastPosition) {
                        if (position == 0) {
                            Iterator<OnPageChangeListener> iterator = mListeners.iterator();
                            while (iterator.hasNext()) {
                                OnPageChangeListener listener = iterator.next();
                                if (listener != null) {
                                    // lastPosition is 0 only for a single-page adapter, which has
                                    // no extra pages, so 0 is reported as it is.
                                    if (lastPosition > 0) {
                                        listener.onPageSelected(lastPosition - 2);
                                    } else {
                                        listener.onPageSelected(0);
                                    }
                                } else
                                    iterator.remove();
                            }
                        } else {
                            Iterator<OnPageChangeListener> iterator = mListeners.iterator();
                            while (iterator.hasNext()) {
                                OnPageChangeListener listener = iterator.next();
                                if (listener != null) {
                                    listener.onPageSelected(0);
                                } else
                                    iterator.remove();
                            }
                        }
                    } else {
                        Iterator<OnPageChangeListener> iterator = mListeners.iterator();
                        // Steps past the leading extra page to get the real index.
                        position--;
                        while (iterator.hasNext()) {
                            OnPageChangeListener listener = iterator.next();
                            if (listener != null) {
                                listener.onPageSelected(position);
                            } else
                                iterator.remove();
                        }
                        // Restarts the auto-play countdown, so a full interval passes after every
                        // real page selection, including manual swipes.
                        if (mIntervalRunnable != null) {
                            removeCallbacks(mIntervalRunnable);
                            postDelayed(mIntervalRunnable, mInterval);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Only the idle state is handled, and listeners hear of it only when the pager
                    // rests on a real page.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        PagerAdapter adapter = getAdapter();
                        if (adapter instanceof LoopPagerAdapter && !((LoopPagerAdapter) adapter).single()) {
                            int position = LoopViewPager.super.getCurrentItem();
                            // Resting on an extra page: the target is the real page it stands for,
                            // count - 2 for the leading page and 1 for the trailing page. With
                            // three real pages (count 5), position 0 goes to 3 and position 4 goes
                            // to 1.
                            if (position == 0 || position == adapter.getCount() - 1) {
                                int target;
                                if (position == 0) {
                                    target = adapter.getCount() - 2;
                                } else {
                                    target = 1;
                                }

                                // Cancels a jump still in the queue so that only the latest target
                                // applies; posting runs the jump after this callback returns.
                                removeCallbacks(mCurrentItemRunnable);
                                mCurrentItemRunnable = new CurrentItemRunnable(target);
                                post(mCurrentItemRunnable);
                            } else {
                                if (mListeners.size() > 0) {
                                    Iterator<OnPageChangeListener> iterator = mListeners.iterator();
                                    while (iterator.hasNext()) {
                                        OnPageChangeListener l = iterator.next();
                                        if (l != null) {
                                            l.onPageScrollStateChanged(state);
                                        } else
                                            iterator.remove();
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    Iterator<OnPageChangeListener> iterator = mListeners.iterator();
                    while (iterator.hasNext()) {
                        OnPageChangeListener listener = iterator.next();
                        if (listener != null) {
                            // Passes real indices so callers never see padded ones; the offsets
                            // are passed on unchanged.
                            listener.onPageScrolled(calculatePosition(position), positionOffset, positionOffsetPixels);
                        } else
                            iterator.remove();
                    }

                    mScrolling = positionOffset != 0;
                }
            };
        }
        // Removing before adding keeps the inner listener registered once, even when setAdapter is
        // called repeatedly.
        super.removeOnPageChangeListener(mInnerPageChangeListener);
        super.addOnPageChangeListener(mInnerPageChangeListener);

        // Real index 0 becomes padded index 1, the first real page.
        setCurrentItem(0);
        play();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a scroll is between pages, touches go to the pager rather than to its children.
        return mScrolling || super.onInterceptTouchEvent(ev);
    }

    /**
     * Maps a padded adapter index to a real index with the same rule as onPageSelected;
     * single-page adapters pass through unchanged. With three real pages, 0 gives 2, 4 gives 0 and
     * 3 gives 2.
     */
    private int calculatePosition(int position) {
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof LoopPagerAdapter) {
            LoopPagerAdapter loopAdapter = (LoopPagerAdapter) adapter;
            if (!loopAdapter.single()) {
                if (position == 0)
                    position = loopAdapter.getRealCount() - 1;
                else if (position == adapter.getCount() - 1)
                    position = 0;
                else
                    position--;
            }
        }
        return position;
    }

    @Override
    public void setCurrentItem(int item) {
        this.setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        PagerAdapter adapter = getAdapter();
        // Turns a real index into a padded one by adding one, except that the trailing extra index
        // wraps to the first real page. With three real pages (count 5), 0 becomes 1, 2 becomes 3,
        // 3 becomes 4 (the trailing extra page) and 4 becomes 1.
        if (adapter instanceof LoopPagerAdapter && !((LoopPagerAdapter) adapter).single()) {
            if (item == adapter.getCount() - 1) {
                item = 1;
            } else if (!((LoopPagerAdapter) adapter).single()) {
                item++;
            }
        }
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public int getCurrentItem() {
        PagerAdapter adapter = getAdapter();
        // Reports the real index; while the pager rests on the leading extra page, this is -1.
        if (adapter instanceof LoopPagerAdapter && !((LoopPagerAdapter) adapter).single())
            return super.getCurrentItem() - 1;
        else
            return super.getCurrentItem();
    }

    /**
     * Starting needs an adapter with at least two real pages; if none is set yet, setAdapter
     * starts auto-play later.
     */
    public void setAutoPlayEnable(boolean autoPlayEnabled) {
        mAutoPlayEnabled = autoPlayEnabled;
        if (mAutoPlayEnabled)
            play();
        else
            stop();
    }

    public boolean isAutoPlayEnable() {
        return mAutoPlayEnabled;
    }

    /**
     * Restarts only after onPaused actually stopped a running countdown.
     */
    public void onResume() {
        if (mAutoPlayEnabled && mPaused) {
            play();
            mPaused = false;
        }
    }

    public void onPaused() {
        // Does nothing unless a countdown exists, so a later onResume also does nothing.
        if (mAutoPlayEnabled && mIntervalRunnable != null) {
            removeCallbacks(mIntervalRunnable);
            mIntervalRunnable = null;
            mPaused = true;
        }
    }

    /**
     * Creates and posts the countdown at most once; calling again while one exists adds nothing.
     * Adapters with fewer than two real pages never auto-play.
     */
    private void play() {
        if (mAutoPlayEnabled) {
            if (getAdapter() instanceof LoopPagerAdapter) {
                if (((LoopPagerAdapter) getAdapter()).getRealCount() > 1) {
                    if (mIntervalRunnable == null) {
                        mIntervalRunnable = new Runnable() {
                            public void run() {
                                try {
                                    // getCurrentItem + 1 is a real index that setCurrentItem
                                    // shifts. From the last real page this scrolls smoothly onto
                                    // the trailing extra page, and the idle handler then jumps to
                                    // the first real page.
                                    setCurrentItem(getCurrentItem() + 1, true);
                                    // Selecting a real page has already reposted the
                                    // countdown; it is replaced, so only one is queued.
                                    removeCallbacks(mIntervalRunnable);
                                    postDelayed(mIntervalRunnable, mInterval);
                                } catch (Exception e) {
                                }
                            }
                        };
                        postDelayed(mIntervalRunnable, mInterval);
                    }
                }
            }
        }
    }

    /**
     * Also clears mPaused, so an onResume after stop does not restart auto-play.
     */
    private void stop() {
        removeCallbacks(mIntervalRunnable);
        mIntervalRunnable = null;
        mPaused = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Moves to a padded adapter index through the base setCurrentItem, skipping this class's index
     * shift.
     */
    private class CurrentItemRunnable implements Runnable {
        private int currentItem;

        public CurrentItemRunnable(int currentItem) {
            this.currentItem = currentItem;
        }

        @Override
        public void run() {
            LoopViewPager.super.setCurrentItem(currentItem, false);
        }
    }

    /**
     * Subclasses supply the real pages through getFragment and getRealCount; with two or more real
     * pages, position 0 comes from getPreFragment and the last position from getSuffixFragment.
     * The leading page is shown just before the pager jumps to the last real page, and the
     * trailing page just before it jumps to the first.
     */
    public static abstract class LoopPagerAdapter<T> extends FragmentStatePagerAdapter {
        private OnDataSetChangeListener listener;

        public LoopPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Called from LoopViewPager.setAdapter.
         */
        private void setOnDataSetChangedListener(OnDataSetChangeListener l) {
            listener = l;
        }

        @Override
        public Fragment getItem(int position) {
            // With zero or one real page, positions are real indices with no padding.
            if (single())
                return getFragment(position);

            Fragment fragment;
            if (position == 0) {
                fragment = getPreFragment(getPreItem());
            } else if (position == getCount() - 1) {
                fragment = getSuffixFragment(getSuffixItem());
            } else {
                // Middle positions are shifted down by one to skip the leading page.
                fragment = getFragment(position - 1);
            }

            return fragment;
        }

        /**
         * With more than one real page, an extra page is added before and after the real ones.
         */
        @Override
        public int getCount() {
            if (single()) {
                return getRealCount();
            } else {
                return getRealCount() + 2;
            }
        }

        /**
         * Zero or one real page counts as single, which turns off both the padding and the index
         * shifting.
         */
        public boolean single() {
            return getRealCount() <= 1;
        }

        @Override
        public void notifyDataSetChanged() {
            // The pager is refreshed first, and only then is the listener told of the change.
            super.notifyDataSetChanged();
            if (listener != null)
                listener.onDataSetChanged();
        }

        public abstract Fragment getFragment(int position);

        public abstract Fragment getPreFragment(T item);

        public abstract T getPreItem();

        public abstract Fragment getSuffixFragment(T item);

        public abstract T getSuffixItem();

        public abstract int getRealCount();
    }

    public interface OnDataSetChangeListener {
        void onDataSetChanged();
    }
}
