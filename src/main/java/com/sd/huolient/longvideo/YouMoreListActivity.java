/*
 * Opens a list screen for a given path and title. start packs both into the intent. onCreate sets
 * up a white toolbar with a back icon, shows the title and adds a YouMoreListFragment for that
 * path into R.id.container.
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
 * The latest favourites, plays or downloads of all users, listed by YouMoreListFragment.
 */
public class YouMoreListActivity extends BaseActivity {

    /**
     * Both extras are read back by name in onCreate, so the keys "path" and "title" must match on
     * both sides.
     */
    public static void start(Context context, String path, String title) {
        Intent intent = new Intent(context, YouMoreListActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.you_list_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is drawn through setToolbarTitle, so the action bar's own title is hidden to
        // keep it from showing twice.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.mipmap.personal_back);
        setDefaultStatusBarColor();
        bindBackButton();
        toolbar.setBackgroundColor(Color.WHITE);
        setToolbarTitle(getIntent().getStringExtra("title"));

        YouMoreListFragment fragment = new YouMoreListFragment();
        // The path is set before the add is committed, so it is in place before the fragment's
        // lifecycle begins.
        fragment.setPath(getIntent().getStringExtra("path"));
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }
}
