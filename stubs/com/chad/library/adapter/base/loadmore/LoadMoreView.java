// Stand-in for BRVAH 2.9.x LoadMoreView: the load-more footer, its layout and its state views.
package com.chad.library.adapter.base.loadmore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LoadMoreView {

    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();

    public View createView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
    }

    /** Shows the view of the given state and hides the other two. */
    public void showStatus(View root, int status) {
        show(root, getLoadingViewId(), status == STATUS_DEFAULT || status == STATUS_LOADING);
        show(root, getLoadFailViewId(), status == STATUS_FAIL);
        show(root, getLoadEndViewId(), status == STATUS_END);
    }

    /** The view that retries a failed load when clicked. */
    public View getFailView(View root) {
        View fail = getLoadFailViewId() == 0 ? null : root.findViewById(getLoadFailViewId());
        return fail != null ? fail : root;
    }

    private static void show(View root, int id, boolean visible) {
        View view = id == 0 ? null : root.findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
