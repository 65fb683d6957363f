/*
 * One host entry held as three strings: the host, a title and a cpu value.
 */
package com.sd.huolient.beans;

public class YouHostListItemBean {

    private String cpu;
    private String host;
    private String title;

    public String getCpu() {
        return cpu;
    }

    public String getHost() {
        return host;
    }

    public String getTitle() {
        return title;
    }
}
