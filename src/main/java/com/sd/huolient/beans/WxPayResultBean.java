/*
 * Holds one url string from a payment result, read through getUrl.
 */
package com.sd.huolient.beans;

public class WxPayResultBean {

    private String url;

    public String getUrl() {
        return url;
    }
}
