/*
 * App bar that inflates the common toolbar layout into itself and installs that toolbar as the
 * hosting activity's support action bar. A custom title TextView replaces the default title, and
 * the navigation button finishes the activity.
 */
package com.sd.huolient.base;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sd.huolient.R;

public class MyHeaderView extends AppBarLayout {

    private Toolbar toolbar;
    private TextView titleView;

    public MyHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MyHeaderView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.common_toolbar,this);
        toolbar = findViewById(R.id.toolbar);
        // The cast requires the view to be created with an AppCompatActivity as its context;
        // otherwise a ClassCastException is thrown.
        final AppCompatActivity activity = (AppCompatActivity) context;
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        // Kept so setTitle can write into the toolbar's own text view.
        titleView = toolbar.findViewById(R.id.toolbar_title);
    }

    public void setLeftIcon(@DrawableRes int iconRid){
        toolbar.setNavigationIcon(iconRid);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

}
