/*
 * Lists the videos related to one video: the video id is the query key and search type 4 goes to
 * the shared list base class.
 */
package com.sd.huolient.longvideo;

public class YouRelateListFragment extends BaseYouVideoListFragment {

    private String videoId;

    /**
     * Reloads at once only if the adapter already exists; otherwise the id is just stored.
     */
    public void setVideoId(String video_id) {
        this.videoId = video_id;
        if (adapter != null) {
            refreshData();
        }
    }

    @Override
    public String getQueryKey() {
        return videoId;
    }

    @Override
    public int getSearchType() {
        return 4;
    }
}
