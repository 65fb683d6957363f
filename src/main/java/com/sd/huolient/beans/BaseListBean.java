/*
 * Generic holder of a list of T, read through getList and never assigned here.
 */
package com.sd.huolient.beans;

import java.util.List;

public class BaseListBean<T> {

    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
