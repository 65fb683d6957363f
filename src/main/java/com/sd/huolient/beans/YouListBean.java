/*
 * Holds one page of YouSearchListItemBean results together with the YouPageParamsBean for that
 * page and an is_end marker.
 */
package com.sd.huolient.beans;

import java.util.List;

public class YouListBean {

    /**
     * is_end is a String, so an end test compares text rather than reading a boolean, and null
     * means it was never set.
     */
    private String is_end;
    private YouPageParamsBean params;
    private List<YouSearchListItemBean> video_list;

    public String getIs_end() {
        return is_end;
    }

    public YouPageParamsBean getParams() {
        return params;
    }

    public List<YouSearchListItemBean> getVideo_list() {
        return video_list;
    }

    public void setIs_end(String is_end) {
        this.is_end = is_end;
    }

    public void setParams(YouPageParamsBean params) {
        this.params = params;
    }

    public void setVideo_list(List<YouSearchListItemBean> video_list) {
        this.video_list = video_list;
    }
}
