/*
 * Carries a list of MyPrizeItemBean entries, reached only through getList.
 */
package com.sd.huolient.beans;

import java.util.List;

public class MyPrizeListBean {

    private List<MyPrizeItemBean> list;

    public List<MyPrizeItemBean> getList() {
        return list;
    }
}
