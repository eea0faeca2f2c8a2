/*
 * Records the fragment that FragmentStatePagerAdapter returns for each position as it is
 * instantiated and forgets it when the page is destroyed. getPage therefore returns the live page,
 * or null for a position not yet created or already torn down. Subclasses still supply getItem and
 * getCount.
 */
package com.dorrorel.widgets.vp;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment pager adapter that keeps the live page at each position, for getPage().
 */
public abstract class NavAdapter extends FragmentStatePagerAdapter {

    private final SparseArray<Fragment> mPages = new SparseArray<>();

    public NavAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment page = (Fragment) super.instantiateItem(container, position);
        mPages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The ViewGroup overload forwards to the View one, so the map is cleared whichever
        // overload the pager calls.
        destroyItem((View) container, position, object);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        mPages.remove(position);
        super.destroyItem((ViewGroup) container, position, object);
    }

    protected Fragment getPage(int position) {
        return mPages.get(position);
    }
}
