/*
 * Fills BaseVideoListFragment's two hooks with the random-list endpoint path and category id 3.
 */
package com.sd.huolient.homeui;

public class RandomFragment extends BaseVideoListFragment {
    @Override
    public String getListUrl() {
        return "/hot_video/getRandList";
    }

    @Override
    public int getCategoryId() {
        return 3;
    }

}
