/*
 * Binds hot-video items into grid cells, where each cell shows only a cover image; load-more is
 * switched on in the constructor.
 */
package com.sd.huolient.homeui;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;
import com.sd.huolient.beans.HotVideoListItemBean;

import app.util.AppUtils;

import java.util.List;

public class VideoListAdapter extends BaseQuickAdapter<HotVideoListItemBean, BaseViewHolder> {

    public VideoListAdapter(Context context, List<HotVideoListItemBean> mDatas, int itemLayoutId) {
        super(itemLayoutId, mDatas);
        // Load-more fires when the user scrolls to within six items of the end of the list.
        setEnableLoadMore(true);
        setPreLoadNumber(6);
    }

    @Override
    public void convert(BaseViewHolder helper, HotVideoListItemBean item) {
        ImageView imageView = (ImageView) helper.getView(R.id.img);
        // Both the item's pic and a cover URL derived from the item's id go to the loader along
        // with the target image view.
        AppUtils.loadImageWithPlaceholder(mContext, item.getPic(), AppUtils.getHotVideoCoverUrl(mContext, item.getId()), imageView);
    }
}
