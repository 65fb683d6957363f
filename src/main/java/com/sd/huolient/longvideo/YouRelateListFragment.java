package com.sd.huolient.longvideo;

public class YouRelateListFragment extends BaseYouVideoListFragment {

    private String videoId;

    @Override
    public String getQueryKey() {
        return videoId;
    }

    @Override
    public int getSearchType() {
        // Search type 4, distinct from the playlist (2) and result (3) lists.
        return 4;
    }
}
