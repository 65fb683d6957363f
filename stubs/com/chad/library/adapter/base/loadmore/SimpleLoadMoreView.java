// Stand-in for BRVAH 2.9.x SimpleLoadMoreView: the default footer, one text line built in code.
package com.chad.library.adapter.base.loadmore;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class SimpleLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected int getLoadingViewId() {
        return 0;
    }

    @Override
    protected int getLoadFailViewId() {
        return 0;
    }

    @Override
    protected int getLoadEndViewId() {
        return 0;
    }

    /**
     * BRVAH inflates a layout with separate loading, fail and end views, but here a single
     * TextView changes its text per status.
     */
    @Override
    public View createView(ViewGroup parent) {
        TextView text = new TextView(parent.getContext());
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setGravity(Gravity.CENTER);
        text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return text;
    }

    @Override
    public void showStatus(View root, int status) {
        TextView text = (TextView) root;
        text.setVisibility(View.VISIBLE);
        if (status == STATUS_FAIL) {
            text.setText("加载失败，点击重试");
        } else if (status == STATUS_END) {
            text.setText("没有更多了");
        } else {
            text.setText("正在加载...");
        }
    }
}
