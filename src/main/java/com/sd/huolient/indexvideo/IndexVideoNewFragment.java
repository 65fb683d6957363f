/*
 * Latest-video grid: all loading comes from the base fragment, using the "getList" API name.
 */
package com.sd.huolient.indexvideo;

public class IndexVideoNewFragment extends BaseIndexVideoListFragment {

    @Override
    public String getApiName() {
        return "getList";
    }

}
