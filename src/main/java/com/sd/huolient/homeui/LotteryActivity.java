/*
 * Runs a prize wheel: onCreate loads the prize list into PieView, and tapping the pointer asks the
 * server to draw a prize while the wheel starts spinning. The server's prize id becomes the
 * wheel's target, or "0" if the request fails. When PieView reports that the spin has ended, the
 * drawing flag is cleared and the result dialog is shown, where id "0" means no win. Two dialogs,
 * built on first use and then reused, show the rules text from the loaded prize list and the
 * user's past prizes fetched on demand.
 */
package com.sd.huolient.homeui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.base.PieView;
import com.sd.huolient.beans.MyPrizeItemBean;
import com.sd.huolient.beans.MyPrizeListBean;
import com.sd.huolient.beans.PrizeCreateBean;
import com.sd.huolient.beans.PrizeItemBean;
import com.sd.huolient.beans.PrizeListBean;
import com.sd.huolient.globalstatic.BaseActivity;

import app.network.ApiService2;
import app.network.LoadingObserver;
import app.util.AppUtils;

import java.util.List;

public class LotteryActivity extends BaseActivity implements View.OnClickListener {

    private ImageView pointerImage;
    private PieView pieView;
    private Dialog prizeDialog;
    private Dialog ruleDialog;
    private PrizeAdapter prizeAdapter;
    private TextView ruleTextView;
    private ListView prizeListView;
    /**
     * True from a pointer tap until PieView reports that the spin ended; it blocks a second draw
     * while the wheel is turning.
     */
    private boolean drawing=false;
    /**
     * Set once the prize list loads; the rules dialog reads its note and leaves the text unset
     * while it is null.
     */
    private PrizeListBean prizeList;

    /**
     * The wheel is started right after this call, so the prize it should stop on is set from the
     * response while it turns rather than before spinning.
     */
    private void createPrize() {
        ApiService2.createPrize(getApplicationContext(), new LoadingObserver<PrizeCreateBean>(getApplicationContext()) {

            @Override
            public void onSuccess(PrizeCreateBean result) {
                pieView.setTargetPrize(result.getPrize_id());
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                // A failed request targets prize "0", the id that showPrizeDialog treats as no
                // win.
                pieView.setTargetPrize("0");
            }
        });
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    private void onRuleClick(View view) {
        showRulePopup();
    }

    private void onMyPrizeClick(View view) {
        loadMyPrizes();
    }

    private void onPrizeCancelClick(View view) {
        prizeDialog.dismiss();
    }

    private void onRuleCancelClick(View view) {
        ruleDialog.dismiss();
    }

    private void loadMyPrizes() {
        ApiService2.getMyPrizeList(getApplicationContext(), new LoadingObserver<MyPrizeListBean>(getApplicationContext()) {

            @Override
            public void onSuccess(MyPrizeListBean result) {
                showMyPrizePopup(result.getList());
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
            }
        });
    }

    /**
     * Gives the wheel its segments and keeps the whole list for the rules dialog; on failure the
     * wheel gets no data and the rules text stays unset.
     */
    private void loadPrizeList() {
        ApiService2.getPrizeList(getApplicationContext(), new LoadingObserver<PrizeListBean>(getApplicationContext()) {

            @Override
            public void onSuccess(PrizeListBean result) {
                prizeList = result;
                pieView.setData(result.getList());
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
            }
        });
    }

    /**
     * Id "0" gives the no-win message. Any other id congratulates the user with the prize name and
     * points to the personal info page for shipping details. The button handler is empty, so
     * pressing it only closes the dialog.
     */
    private void showPrizeDialog(PrizeItemBean prize) {
        String text;
        if (prize.getId().equals("0")) {
            text = "非常遗憾，您这次没有中奖，希望下次好运。";
        } else {
            text = new StringBuilder()
                    .append("恭喜您抽中")
                    .append(prize.getName())
                    .append("！奖品将会马上寄出。如果您还没有填写收件人相关信息，请到个人中心修改个人信息。")
                    .toString();
        }
        AlertDialog alert = new AlertDialog.Builder(this).setMessage(text).setPositiveButton("确定", (di, i) -> {
        }).create();
        AppUtils.showColoredDialog(alert);
    }


    /**
     * The first call builds the dialog, the adapter and the list view; later calls reuse them and
     * only swap the data. setData2 runs before setAdapter, so the adapter has data when the list
     * first asks for its count.
     */
    private void showMyPrizePopup(List<MyPrizeItemBean> prizeList) {
        if (prizeDialog == null) {
            prizeDialog = AppUtils.createBottomDialog(this);

            View contentView = LayoutInflater.from(this).inflate(R.layout.popup_lottery, null);
            prizeAdapter = new PrizeAdapter(this, R.layout.popup_lottery_list_item);
            prizeListView = contentView.findViewById(R.id.list);
            contentView.findViewById(R.id.cancel).setOnClickListener(v -> prizeDialog.dismiss());
            prizeDialog.setContentView(contentView);
            prizeDialog.getWindow().setGravity(Gravity.CENTER);
        }
        prizeAdapter.setData2(prizeList);
        prizeListView.setAdapter(prizeAdapter);
        prizeDialog.show();
    }

    /**
     * Built once, like the prize dialog; the rules text is taken from prizeList again on each
     * open.
     */
    private void showRulePopup() {
        if (ruleDialog == null) {
            ruleDialog = AppUtils.createBottomDialog(LotteryActivity.this);

            View contentView = LayoutInflater.from(this).inflate(R.layout.popup_lottery_rule, null);
            contentView.findViewById(R.id.cancel).setOnClickListener(v -> ruleDialog.dismiss());
            ruleTextView = contentView.findViewById(R.id.content);
            ruleDialog.setContentView(contentView);
            ruleDialog.getWindow().setGravity(Gravity.CENTER);
        }
        // the prize list (and its rules) may not have loaded yet
        if (prizeList != null) {
            ruleTextView.setText(prizeList.getNote());
        }
        ruleDialog.show();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lottery_activity);
        setDefaultStatusBarColor();
        setToolbarTitle("抽奖");
        bindBackButton();
        pointerImage = (ImageView) findViewById(R.id.image);
        pieView = (PieView) findViewById(R.id.zpan);
        getIntent();
        pieView.setListener(new PieView.OnRotateEndListener() {
            @Override
            public void onRotateEnd(PrizeItemBean prize) {
                drawing = false;
                showPrizeDialog(prize);
            }
        });
        pointerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only one draw runs at a time: the flag stays true until onRotateEnd clears it.
                if(!drawing) {
                    createPrize();
                    pieView.startRotate();
                    drawing = true;
                }
            }
        });
        findViewById(R.id.rule).setOnClickListener(v -> showRulePopup());
        findViewById(R.id.my_prize).setOnClickListener(v -> loadMyPrizes());

        loadPrizeList();
    }

    @Override
    public void onDestroy() {
        // The wheel is released before the activity's own teardown.
        pieView.release();
        super.onDestroy();
    }

    /**
     * ListView adapter for past prizes, with each row showing a name and a creation time. data
     * stays null until setData2 is called, and getCount reads it directly, so setData2 must run
     * before the adapter is attached.
     */
    public static class PrizeAdapter extends BaseAdapter {

        private Context context;
        private int layoutId;
        public List<MyPrizeItemBean> data;

        public PrizeAdapter(Context context, int layoutId) {
            this.context = context;
            this.layoutId = layoutId;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        public void setData2(List<MyPrizeItemBean> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public MyPrizeItemBean getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, final ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // New rows inflate the layout and store their two text views in the tag; recycled rows
            // read them back from the tag instead of finding them again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.prizeNameView = convertView.findViewById(R.id.prize_name);
                viewHolder.prizeTimeView = convertView.findViewById(R.id.prize_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            MyPrizeItemBean data = getItem(i);
            viewHolder.prizeNameView.setText(data.getName());
            viewHolder.prizeTimeView.setText(data.getCreate_at());

            return convertView;
        }

        public static class ViewHolder {
            public TextView prizeNameView;
            public TextView prizeTimeView;
        }
    }
}
