/*
 * Supplies a ViewPager's pages from a caller's fragment list: page i is fragments.get(i) and the
 * page count is the list size. The list is kept by reference, not copied, so later changes to it
 * show in these calls.
 */
package com.sd.huolient.homeui;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sd.huolient.interact.BasePersonalVideoFragment;

import java.util.ArrayList;

public class HomePagerAdapter extends FragmentPagerAdapter {

    public ArrayList<BasePersonalVideoFragment> fragments;

    public HomePagerAdapter(final FragmentManager fm, final ArrayList<BasePersonalVideoFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public BasePersonalVideoFragment getItem(final int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
