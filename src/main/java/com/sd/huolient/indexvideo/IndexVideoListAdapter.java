/*
 * Binds index video items into grid cells that show a cover image, a decoded title and a length.
 * BaseIndexVideoListFragment installs this adapter and casts to it to read item ids, sources and
 * pictures for paging and playback.
 */
package com.sd.huolient.indexvideo;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;
import com.sd.huolient.beans.IndexVideoListItemBean;

import app.util.AppUtils;

import java.util.List;

public class IndexVideoListAdapter extends BaseQuickAdapter<IndexVideoListItemBean, BaseViewHolder> {

    public IndexVideoListAdapter(Context context, List<IndexVideoListItemBean> mDatas, int itemLayoutId) {
        super(itemLayoutId, mDatas);
        // Load-more fires when the user scrolls to within six items of the end of the list.
        setEnableLoadMore(true);
        setPreLoadNumber(6);
    }

    @Override
    protected void convert(BaseViewHolder helper, IndexVideoListItemBean item) {
        ImageView imageView = (ImageView) helper.getView(R.id.pic);
        TextView nameView = (TextView) helper.getView(R.id.download_name);
        TextView timeView = (TextView) helper.getView(R.id.download_timestamp);
        // The fallback cover URL is built from the item's id, alongside the item's own pic.
        AppUtils.loadImageWithPlaceholder(mContext, item.getPic(), AppUtils.buildYouPicCoverUrl(mContext, item.getId()), imageView);
        nameView.setText(AppUtils.decodeCharCodes(item.getTitle()));
        timeView.setText(item.getLength());
    }
}
