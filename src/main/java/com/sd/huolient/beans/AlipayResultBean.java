/*
 * Holds one url string; nothing in the class assigns it.
 */
package com.sd.huolient.beans;

public class AlipayResultBean {

    private String url;

    public String getUrl() {
        return url;
    }
}
