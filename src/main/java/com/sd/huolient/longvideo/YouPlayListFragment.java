/*
 * Lists the videos of one channel: the channel id is the query key and search type 2 goes to the
 * shared list base class.
 */
package com.sd.huolient.longvideo;

public class YouPlayListFragment extends BaseYouVideoListFragment {

    private String channelId;

    /**
     * Reloads at once only if the adapter already exists; otherwise the id is just stored.
     */
    public void setChannelId(String channel_id){
        this.channelId = channel_id;
        if(adapter!=null){
            refreshData();
        }
    }

    @Override
    public String getQueryKey() {
        return channelId;
    }

    @Override
    public int getSearchType() {
        return 2;
    }
}
