/*
 * List fragment that gives its base list type 9 and request key "3".
 */
package com.sd.huolient.longvideo;

public class MovieFragment extends BaseYouListFragment {

    @Override
    public int getListType() {
        return 9;
    }

    @Override
    public String getRequestUrl() {
        return "3";
    }
}
