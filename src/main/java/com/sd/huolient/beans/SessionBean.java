/*
 * Carries a list of SessionItemBean entries through one getter.
 */
package com.sd.huolient.beans;

import java.util.List;

public class SessionBean {

    private List<SessionItemBean> list;

    public List<SessionItemBean> getList() {
        return list;
    }
}
