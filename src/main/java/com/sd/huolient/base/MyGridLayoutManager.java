package com.sd.huolient.base;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Vertical grid used by the video lists.
 */
public class MyGridLayoutManager extends GridLayoutManager {

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
