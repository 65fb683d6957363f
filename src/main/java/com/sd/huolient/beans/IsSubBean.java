/*
 * Holds one is_sub string; nothing in the class assigns it.
 */
package com.sd.huolient.beans;

public class IsSubBean {

    private String is_sub;

    public String getIs_sub() {
        return is_sub;
    }
}
