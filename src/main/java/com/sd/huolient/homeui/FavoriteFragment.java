/*
 * Video list of the user's favorites: it gives the base list the "/fav/getList" path and category
 * 2, and after the base view setup sets a centered text view that videoAdapter shows when the list
 * is empty.
 */
package com.sd.huolient.homeui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import app.util.AppUtils;

public class FavoriteFragment extends BaseVideoListFragment {

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoAdapter.setEmptyView(AppUtils.createCenteredTextView(getActivity(), "您还没有任何收藏哦"));
    }

    @Override
    public String getListUrl() {
        return "/fav/getList";
    }

    @Override
    public int getCategoryId() {
        return 2;
    }
}
