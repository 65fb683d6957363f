/*
 * Base frame that stacks a subclass's content view under a shared layer of retry button, loading
 * indicator and empty text, and switches between four states. Subclasses supply getContentView and
 * loadData. Both constructors build the layers through initView, and the retry button calls
 * loadData. Each show method makes exactly one of content, retry button, loading indicator or
 * empty text visible and hides the other three.
 */
package com.sd.huolient.longvideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sd.huolient.R;

/**
 * 加载失败重试视图
 */
public abstract class RefreshView extends FrameLayout {

    private View contentView;
    private View refreshButton;
    private TextView emptyView;
    private View loadingView;

    public RefreshView(Context context) {
        super(context);
        initView(context);
    }

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public abstract void loadData();
    public abstract View getContentView();

    // 绑定view改变状态
    public void initView(Context context) {
        // 1. 重试按钮
        View refresh = LayoutInflater.from(context).inflate(R.layout.refresh_view, null);
        refreshButton = refresh.findViewById(R.id.refresh);
        // Retry only calls loadData. Any state change comes from the show calls the subclass
        // makes.
        refreshButton.setOnClickListener(this::onRetryClick);

        // 2. 进度条
        this.loadingView = refresh.findViewById(R.id.loading);

        // 3. 内容为空时的提示
        emptyView = refresh.findViewById(R.id.empty);

        // 0. 添加内容
        this.contentView = getContentView();
        // Content is added first and the refresh layer second, so in this FrameLayout the refresh
        // layer draws on top of the content.
        addView(this.contentView);

        // 1. 添加刷新控件
        addView(refresh);
    }

    // 触发重新加载
    public void onRetryClick(View v) {
        loadData();
    }

    // 未读到内容，显示空
    public void showEmpty(String emptyMsg) {
        contentView.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // The text is replaced on every call, so the last message wins.
        emptyView.setText(emptyMsg);
    }

    // 显示加载状态
    public void showLoading() {
        contentView.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    // 显示刷新按钮
    public void showRetry() {
        contentView.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    // 显示内容
    public void showContent() {
        contentView.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }
}
