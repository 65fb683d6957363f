/*
 * Holds one html string; nothing in the class assigns it.
 */
package com.sd.huolient.beans;

public class AgetentTiaokuanBean {

    private String html;

    public String getHtml() {
        return html;
    }
}
