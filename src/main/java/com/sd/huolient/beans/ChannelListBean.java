/*
 * Holds a list of ChannelListItemBean; nothing assigns it here.
 */
package com.sd.huolient.beans;

import java.util.List;

public class ChannelListBean {

    private List<ChannelListItemBean> list;

    public List<ChannelListItemBean> getList() {
        return list;
    }
}
