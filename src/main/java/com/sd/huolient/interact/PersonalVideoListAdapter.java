/*
 * Binds PersonalVideoListItemBean rows to a caller-given layout, loading each cover into the view
 * R.id.img through AppUtils.loadImage.
 */
package com.sd.huolient.interact;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;
import com.sd.huolient.beans.PersonalVideoListItemBean;

import app.util.AppUtils;

import java.util.List;

/**
 * Grid adapter for a user's own videos; each cell shows the cover image.
 */
public class PersonalVideoListAdapter extends BaseQuickAdapter<PersonalVideoListItemBean, BaseViewHolder> {

    public PersonalVideoListAdapter(Context context, List<PersonalVideoListItemBean> data, int itemLayoutId) {
        super(itemLayoutId, data);
        // Load-more is switched on, and the preload number of six asks for the next page while six
        // items are still below the screen, before the user reaches the bottom.
        setEnableLoadMore(true);
        setPreLoadNumber(6);
    }

    @Override
    protected void convert(BaseViewHolder helper, PersonalVideoListItemBean item) {
        AppUtils.loadImage(mContext, item.getPic(), (ImageView) helper.getView(R.id.img));
    }
}
