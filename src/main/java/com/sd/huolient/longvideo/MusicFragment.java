/*
 * List fragment that gives its base list type 8 and request key "2".
 */
package com.sd.huolient.longvideo;

public class MusicFragment extends BaseYouListFragment {

    @Override
    public int getListType() {
        return 8;
    }

    @Override
    public String getRequestUrl() {
        return "2";
    }
}
