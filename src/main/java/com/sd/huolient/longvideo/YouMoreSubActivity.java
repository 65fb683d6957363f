/*
 * Shows a screen with a white toolbar whose built-in title is hidden. It sets a back icon, a bold
 * custom title view and a fixed heading.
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

public class YouMoreSubActivity extends BaseActivity {
    private YouMoreNewSubFragment subFragment;

    /**
     * The Intent carries no extras, so the screen needs nothing from its caller.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, YouMoreSubActivity.class));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.you_more_sub_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false); //取消默认显示的Title
        toolbar.setNavigationIcon(R.mipmap.personal_back);
        // The custom title inside the toolbar is made bold through its Paint's fake-bold flag,
        // which thickens the glyphs without a bold typeface.
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.getPaint().setFakeBoldText(true);
        setDefaultStatusBarColor();
        bindBackButton();
        toolbar.setBackgroundColor(Color.WHITE);
        setToolbarTitle("最新订阅");


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
