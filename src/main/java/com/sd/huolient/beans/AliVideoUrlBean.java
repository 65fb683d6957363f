/*
 * Holds one src string; nothing in the class assigns it.
 */
package com.sd.huolient.beans;

public class AliVideoUrlBean {

    private String src;

    public String getSrc() {
        return src;
    }
}
