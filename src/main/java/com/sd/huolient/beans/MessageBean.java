/*
 * Holds a list of MessageItemBean; nothing assigns it here.
 */
package com.sd.huolient.beans;

import java.util.List;

public class MessageBean {

    private List<MessageItemBean> list;

    public List<MessageItemBean> getList() {
        return list;
    }
}
