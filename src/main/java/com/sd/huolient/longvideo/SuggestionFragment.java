/*
 * List fragment that gives its base list type 7 and request key "1".
 */
package com.sd.huolient.longvideo;

public class SuggestionFragment extends BaseYouListFragment {

    @Override
    public int getListType() {
        return 7;
    }

    @Override
    public String getRequestUrl() {
        return "1";
    }
}
