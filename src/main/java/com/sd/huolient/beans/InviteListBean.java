/*
 * Holds a list of InviteListItemBean; nothing assigns it here.
 */
package com.sd.huolient.beans;

import java.util.List;

public class InviteListBean {

    private List<InviteListItemBean> list;

    public List<InviteListItemBean> getList() {
        return list;
    }
}
