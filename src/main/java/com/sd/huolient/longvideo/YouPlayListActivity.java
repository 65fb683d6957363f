/*
 * Opens the playlist screen. start puts the playlist id into the "id" extra. onCreate builds the
 * same white toolbar as the other list screens, titles it 播放列表 and adds a YouPlayListFragment into
 * R.id.container.
 */
package com.sd.huolient.longvideo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.sd.huolient.R;
import com.sd.huolient.globalstatic.BaseActivity;

/**
 * The videos of one playlist, listed by YouPlayListFragment.
 */
public class YouPlayListActivity extends BaseActivity {

    public static void start(Context context, String playListId) {
        Intent intent = new Intent(context, YouPlayListActivity.class);
        // onCreate reads this extra back under the same "id" key.
        intent.putExtra("id", playListId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.you_list_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.mipmap.personal_back);
        setDefaultStatusBarColor();
        bindBackButton();
        toolbar.setBackgroundColor(Color.WHITE);
        setToolbarTitle("播放列表");

        YouPlayListFragment fragment = new YouPlayListFragment();
        // The playlist id travels through setChannelId and is set before the add is committed, so
        // the fragment has it before its lifecycle starts.
        fragment.setChannelId(getIntent().getStringExtra("id"));
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }
}
