/*
 * Shows a three-column grid of seven shortcut tiles and adds a toolbar search action. Each tile
 * takes its label and background from the static menuItems array. A tap is routed by its position
 * in that array to a search screen, a list screen for one of three endpoints, the subscription
 * screen, the signed-in user's home page or the download screen. The last two open only if
 * checkVipLevel passes. Because routing goes by position, reordering menuItems changes which
 * screen each tile opens.
 */
package com.sd.huolient.longvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;
import com.sd.huolient.globalstatic.BaseFragment;
import com.sd.huolient.homeui.MessageActivity;

import app.session.AppSession;
import app.util.AppUtils;
import app.util.DisplayUtils;

import java.util.Arrays;
import java.util.List;

public class YouMoreFragment extends BaseFragment {

    private RecyclerView recyclerView;
    public YouMoreAdapter adapter;
    /**
     * A fixed-size view over menuItems from Arrays.asList; adding or removing entries throws.
     */
    private List<ShortcutItem> itemList;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the toolbar search item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.fragment_you_toolbar, menu);  // 加载菜单布局
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        int padding = DisplayUtils.dpToPx(getAppContext(), 8);
        recyclerView.setPadding(padding, 0, 0, 0);
        // With three columns, the seven tiles fill two full rows and put one tile on a third.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        itemList = Arrays.asList(menuItems);
        adapter = new YouMoreAdapter(getContext(), itemList, R.layout.main_more_fragment_item);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ShortcutItem item = YouMoreFragment.this.adapter.getItem(position);
                // Case numbers are indexes into menuItems; for example, position 1 is the "最新\n收藏"
                // tile, which opens the list for "/you_new_fav".
                switch (position) {
                    case 0:
                        YouMoreSearchActivity.start(getActivity());
                        break;
                    case 1:
                        YouMoreListActivity.start(getActivity(), "/you_new_fav", "最新收藏");
                        break;
                    case 2:
                        YouMoreListActivity.start(getActivity(), "/you_new_play", "最新播放");
                        break;
                    case 3:
                        YouMoreListActivity.start(getActivity(), "/you_new_down", "最新下载");
                        break;
                    case 4:
                        YouMoreSubActivity.start(getActivity());
                        break;
                    case 5:
                        // If the check fails, the tap ends here without opening anything; the
                        // string and 0 are passed through to checkVipLevel.
                        if (!AppUtils.checkVipLevel(getActivity(), "请先登录", 0))
                            return;
                        // Opens the signed-in user's own home page, using the uid, name and avatar
                        // cached in the session.
                        YouHomePageActivity.start(getActivity(),
                                AppSession.getUid(getContext()),
                                AppSession.getUsername(getContext()),
                                AppSession.getCachedUserInfo(getContext()).getCdn_avatar());
                        break;
                    case 6:
                        if (!AppUtils.checkVipLevel(getActivity(), "请先登录", 0))
                            return;
                        YouMoreFragment.this.startActivity(new Intent(getContext(), DownloadActivity.class));
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Lets this fragment contribute the menu inflated in onCreateOptionsMenu.
        setHasOptionsMenu(true);
        return recyclerView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.toolbar_search) {
            startActivity(new Intent(getActivity(), YouSearchActivity.class));
        }
        // Every item is still passed to the superclass, including after the search screen is
        // started.
        return super.onOptionsItemSelected(item);
    }


    /**
     * The order here defines the routing in onItemClick, which switches on position.
     */
    private static final ShortcutItem[] menuItems = {
            new ShortcutItem(R.mipmap.you_more_search, "最新\n搜索", MessageActivity.class),
            new ShortcutItem(R.mipmap.you_more_collect, "最新\n收藏", MessageActivity.class),
            new ShortcutItem(R.mipmap.you_more_playlist, "最新\n播放", MessageActivity.class),
            new ShortcutItem(R.mipmap.you_more_download, "最新\n下载", MessageActivity.class),
            new ShortcutItem(R.mipmap.you_more_sub, "最新\n订阅", MessageActivity.class),
            new ShortcutItem(R.mipmap.you_more_mysub, "我的\n订阅", MessageActivity.class),
            new ShortcutItem(R.mipmap.you_more_download_management, "下载\n管理", MessageActivity.class)
    };

    /**
     * Draws each tile as its label over its icon, with the icon set as the container's background.
     */
    public class YouMoreAdapter extends BaseQuickAdapter<ShortcutItem, BaseViewHolder> {

        public YouMoreAdapter(Context context, List<ShortcutItem> mDatas, int layoutId) {
            super(layoutId, mDatas);
        }

        @Override
        public void convert(BaseViewHolder helper, ShortcutItem item) {
            TextView textView = helper.getView(R.id.text);
            textView.setText(item.title);
            View container = helper.getView(R.id.container);
            container.setBackgroundResource(item.iconResId);
        }
    }


    /**
     * Plain holder pairing a tile's icon resource, its label and an activity class.
     */
    public static class ShortcutItem {
        public int iconResId;
        public String title;
        public Class<?> targetActivity;

        public ShortcutItem(int iconResId, String title, Class<?> targetActivity) {
            this.iconResId = iconResId;
            this.title = title;
            this.targetActivity = targetActivity;
        }
    }
}
