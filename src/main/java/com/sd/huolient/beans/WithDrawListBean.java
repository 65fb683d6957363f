/*
 * Wraps a single list of WithdrawListItemBean records, stored and returned by reference without
 * copying.
 */
package com.sd.huolient.beans;

import java.util.List;

public class WithDrawListBean {

    private List<WithdrawListItemBean> list;

    public List<WithdrawListItemBean> getList() {
        return list;
    }

    public void setList(List<WithdrawListItemBean> list) {
        this.list = list;
    }
}
