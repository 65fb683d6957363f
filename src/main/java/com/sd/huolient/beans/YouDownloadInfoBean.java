/*
 * Download info reduced to a single url string with a getter.
 */
package com.sd.huolient.beans;

public class YouDownloadInfoBean {

    private String url;

    public String getUrl() {
        return url;
    }
}
