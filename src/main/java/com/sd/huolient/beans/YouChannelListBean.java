/*
 * Adds one channel_info bean to the paging fields and video list it inherits from YouListBean.
 */
package com.sd.huolient.beans;

public class YouChannelListBean extends YouListBean{

    private YouChannelInfoBean channel_info;

    public YouChannelInfoBean getChannel_info() {
        return channel_info;
    }

    public void setChannel_info(YouChannelInfoBean channel_info) {
        this.channel_info = channel_info;
    }
}
