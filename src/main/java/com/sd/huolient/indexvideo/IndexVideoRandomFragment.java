/*
 * Supplies the "getRandList" API name to the shared video list fragment.
 */
package com.sd.huolient.indexvideo;

public class IndexVideoRandomFragment extends BaseIndexVideoListFragment {
    @Override
    public String getApiName(){
        return "getRandList";
    }
}
