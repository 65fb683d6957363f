/*
 * Holds one is_fav string; nothing in the class assigns it.
 */
package com.sd.huolient.beans;

public class IsCollectBean {

    private String is_fav;

    public String getIs_fav() {
        return is_fav;
    }
}
