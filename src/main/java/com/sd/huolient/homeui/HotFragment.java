/*
 * Video list of hot videos, using the "/hot_video/getList" path and category 1.
 */
package com.sd.huolient.homeui;

public class HotFragment extends BaseVideoListFragment {

    @Override
    public String getListUrl() {
        return "/hot_video/getList";
    }

    @Override
    public int getCategoryId() {
        return 1;
    }
}
