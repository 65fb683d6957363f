/*
 * Hosts the newest-search screen: a white toolbar with a bold title, a back button bound by the
 * base class, and the default status bar color, all set up in onCreate.
 */
package com.sd.huolient.longvideo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.globalstatic.BaseActivity;

public class YouMoreSearchActivity extends BaseActivity {
    /**
     * Opens the screen from any Context the caller gives.
     */
    public static void start(Context c) {
        c.startActivity(new Intent(c,YouMoreSearchActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.you_more_search_activity);




        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        // The built-in action bar title is hidden so only the toolbar's own title view shows the
        // text set below.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(R.mipmap.personal_back);
        ((TextView)toolbar.findViewById(R.id.toolbar_title)).getPaint().setFakeBoldText(true);
        setDefaultStatusBarColor();
        bindBackButton();
        toolbar.setBackgroundColor(Color.WHITE);
        Intent intent = getIntent();
        setToolbarTitle("最新搜索");
    }
}
