/*
 * Shows a list of servers from the host-list request and marks the row whose host equals the
 * current host with a grey background and a "current" label. A tap on any other row passes that
 * row's host to the registered listener, and a tap on the current row does nothing. getContentView
 * builds the adapter, and loadData returns early until that has happened. On success the hosts are
 * appended and the content is shown; on failure the retry state is shown. setCurrentHost changes
 * which row is marked and redraws the list.
 */
package com.sd.huolient.longvideo;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.YouHostListItemBean;

import app.network.ApiService2;
import app.network.LoadingObserver;

import java.util.ArrayList;
import java.util.List;

public class YouSwitchServerView extends RefreshView {
    private RecyclerView recyclerView;
    public HostListAdapter adapter;
    private OnHostSelectedListener listener;
    private String currentHost;
    /**
     * Rows handed to the adapter; loadData appends each fetched list here through the adapter.
     */
    private List<YouHostListItemBean> hosts = new ArrayList<>();

    public YouSwitchServerView(Context context) {
        super(context);
    }

    public YouSwitchServerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void initView(Context context) {
        super.initView(context);
        // Starts the host request after the base view setup, and loadData returns early while the
        // adapter does not exist.
        loadData();
    }

    @Override
    public void loadData() {
        if (adapter == null) {
            return;
        }

        ApiService2.getHostList(getContext().getApplicationContext(), new LoadingObserver<BaseListBean<YouHostListItemBean>>(getContext().getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                showRetry();
            }

            @Override
            public void onSuccess(BaseListBean<YouHostListItemBean> result) {
                // Rows are appended and the list is redrawn before the base view switches from its
                // loading state to the content.
                adapter.addData(result.getList());
                adapter.notifyDataSetChanged();
                showContent();
            }
        });
    }


    @Override
    public View getContentView() {
        // The list is built in code and serves as the whole content view, with no overscroll glow
        // and with scrollbars drawn over the rows.
        recyclerView = new RecyclerView(getContext());
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recyclerView.setScrollBarStyle(RecyclerView.SCROLLBARS_INSIDE_OVERLAY);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new HostListAdapter(getContext(), hosts, R.layout.popup_switch_server_item);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Nothing is reported without a listener or when the tapped host is already the
                // current one.
                if (listener != null && !YouSwitchServerView.this.adapter.getItem(position).getHost().equals(currentHost)) {
                    listener.onHostSelected(YouSwitchServerView.this.adapter.getItem(position).getHost());
                }
            }
        });
        recyclerView.setAdapter(adapter);

        return recyclerView;
    }

    /**
     * Redraws every row so the marking moves to the new host; before the adapter exists, the value
     * is only stored.
     */
    public void setCurrentHost(String host) {
        currentHost = host;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnHostSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnHostSelectedListener {
        void onHostSelected(String host);
    }

    public class HostListAdapter extends BaseQuickAdapter<YouHostListItemBean, BaseViewHolder> {

        /**
         * Starts at -1, meaning no row is selected.
         */
        private int selectedPosition = -1;

        public HostListAdapter(Context context, List<YouHostListItemBean> mDatas, int layoutId) {
            super(layoutId,mDatas);
        }

        @Override
        public void convert(BaseViewHolder holder, YouHostListItemBean item) {
            holder.getAdapterPosition();
            View container = holder.getView(R.id.container);
            TextView tvTitle = holder.getView(R.id.pay_user);
            TextView tvTip = holder.getView(R.id.income);
            TextView tvSwitch = holder.getView(R.id.switch_server);

            tvTitle.setText(item.getTitle());
            tvTip.setText(item.getCpu());
            // Highlight the host currently in use
            if (item.getHost().equals(YouSwitchServerView.this.currentHost)) {
                tvSwitch.setText("当前");
                container.setBackgroundColor(0xffcccccc);
            } else {
                tvSwitch.setText("切换");
                // Rows are recycled, so the background is cleared explicitly or a row marked
                // earlier would keep its grey.
                container.setBackgroundColor(0x00000000);
            }
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Stores the index and redraws the whole list.
         */
        public void setSelectedPosition(int position) {
            this.selectedPosition = position;

            notifyDataSetChanged();
        }
    }
}
