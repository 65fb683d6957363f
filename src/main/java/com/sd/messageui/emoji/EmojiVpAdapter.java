/*
 * Pages through a fixed list of prebuilt views in a ViewPager. Each page's view is added to the
 * container when the pager instantiates it and removed when the pager destroys it, and the view
 * itself serves as the page key that isViewFromObject checks. A null list gives zero pages.
 */
package com.sd.messageui.emoji;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class EmojiVpAdapter extends PagerAdapter {

    private List<View> pageViews;

    public EmojiVpAdapter(List<View> mViewList){
        this.pageViews = mViewList;
    }

    @Override
    public int getCount() {
        if (pageViews == null) return 0;
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pageViews.get(position));
    }
}
