/*
 * Holds the huan_deng_list list of BannerItem; nothing assigns it here.
 */
package com.sd.huolient.beans;

import java.util.List;

public class BannerList {

    private List<BannerItem> huan_deng_list;

    public List<BannerItem> getHuan_deng_list() {
        return huan_deng_list;
    }
}
