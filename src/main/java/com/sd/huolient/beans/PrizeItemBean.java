/*
 * One prize entry, held as an id string and a name string.
 */
package com.sd.huolient.beans;

public class PrizeItemBean {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
