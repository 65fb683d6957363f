/*
 * Holds one fire_value string; nothing in the class assigns it.
 */
package com.sd.huolient.beans;

public class AddFireValueBean {

    private String fire_value;

    public String getFire_value() {
        return fire_value;
    }
}
