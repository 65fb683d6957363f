/*
 * Carries a list of PrizeItemBean entries together with a free-text note string.
 */
package com.sd.huolient.beans;

import java.util.List;

public class PrizeListBean {

    private List<PrizeItemBean> list;
    private String note;

    public List<PrizeItemBean> getList() {
        return list;
    }

    public String getNote() {
        return note;
    }
}
