/*
 * Serves a fixed list of fragments to a ViewPager by position; the page count is the list's size.
 */
package com.sd.huolient.homeui;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sd.huolient.globalstatic.BaseFragment;

import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * Stored by reference, so this is the list MainActivity built, and its order sets the page
     * positions.
     */
    public List<BaseFragment> fragments;

    public MainPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public BaseFragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
