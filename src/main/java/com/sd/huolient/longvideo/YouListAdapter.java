/*
 * Binds rows of video items for a RecyclerView: each row gets a thumbnail, the decoded title and
 * the length text, and its close control is hidden. Load-more is turned on with a pre-load
 * threshold of six items, so more data is requested before the end of the list is reached.
 */
package com.sd.huolient.longvideo;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;
import com.sd.huolient.beans.YouListItemBean;

import app.util.AppUtils;

import java.util.List;

public class YouListAdapter extends BaseQuickAdapter<YouListItemBean, BaseViewHolder> {

    public YouListAdapter(Context context, List<YouListItemBean> mDatas, int layoutId) {
        super(layoutId, mDatas);
        setEnableLoadMore(true);
        setPreLoadNumber(6);
    }

    @Override
    public void convert(BaseViewHolder helper, YouListItemBean item) {
        ImageView pic = helper.getView(R.id.pic);
        TextView nameView = helper.getView(R.id.download_name);
        TextView timestampView = helper.getView(R.id.download_timestamp);
        // The loader is given the item's own picture plus a second URL built from its video id.
        AppUtils.loadImageWithPlaceholder(mContext, item.getPic(), AppUtils.buildYouPicCoverUrl(mContext, item.getVideo_id()), pic);
        nameView.setText(AppUtils.decodeCharCodes(item.getTitle()));
        timestampView.setText(item.getLength());
        // The row layout's close control is hidden for every item this adapter binds.
        helper.setVisible(R.id.download_close, false);
    }
}
