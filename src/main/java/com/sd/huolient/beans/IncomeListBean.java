/*
 * Holds a list of IncomeListItemBean; nothing assigns it here.
 */
package com.sd.huolient.beans;

import java.util.List;

public class IncomeListBean {

    private List<IncomeListItemBean> list;

    public List<IncomeListItemBean> getList() {
        return list;
    }
}
