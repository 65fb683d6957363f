/*
 * Lets the user pick a membership period and a payment method, then asks the server for a payment
 * page and opens it. onCreate builds two single-choice grids, both backed by PayOptionAdapter. One
 * grid lists the periods, priced from the cached config. The other lists the two payment methods.
 * The pay button reads both grids' selected positions at tap time. The expiry line first shows
 * cached session data and is redrawn after fetchUserInfo stores fresh user info in AppSession.
 * PayCallback listens for one lifecycle event through LifecycleDispatcher and then unregisters
 * itself.
 */
package com.sd.huolient.homeui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.beans.AlipayResultBean;
import com.sd.huolient.beans.ConfigBean;
import com.sd.huolient.beans.ConfigMemberInfoBean;
import com.sd.huolient.beans.UserInfoBean;
import com.sd.huolient.beans.WxPayResultBean;
import com.sd.huolient.globalstatic.BaseActivity;
import com.sd.huolient.user.TermsActivity;

import app.common.LifecycleDispatcher;
import app.common.LifecycleListener;
import app.network.ApiService2;
import app.network.LoadingObserver;
import app.session.AppSession;
import app.common.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class MemberActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values for EXTRA_MEMBER_TYPE are 1-based: value n selects grid position n - 1. So 1 selects
     * the first period ("1个月") and 2 selects the second ("1年").
     */
    public static final int DEFAULT_MEMBER_TYPE = 1;
    public static final int MEMBER_TYPE_TWO = 2;
    public static final String EXTRA_MEMBER_TYPE_KEY = "EXTRA_MEMBER_TYPE";

    private GridView typeGrid;
    private GridView payGrid;
    private int selectedMemberType;
    private View payButton;
    private TextView expireDateView;

    private LifecycleListener pendingPayment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_activity);
        setDefaultStatusBarColor();
        setToolbarTitle("会员中心");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.mipmap.personal_back);
        bindBackButton();
        typeGrid = findViewById(R.id.member_type_grid);
        payGrid = findViewById(R.id.pay_grid);
        final TextView payNowText = findViewById(R.id.pay_now);
        expireDateView = findViewById(R.id.member_expire_date);
        // Called before the config check so the expiry line shows the cached session state at
        // once; fetchUserInfo at the end of onCreate redraws it with server data.
        showExpireDate();
        ConfigBean config = AppSession.getConfig(getApplicationContext());
        // Without config there are no prices, so the screen closes; the return stops
        // createMemberOptions from reading a null config.
        if (config == null) {
            showToast("目前充值遇到一点小问题，我们会尽快解决");
            finish();
            return;
        }
        List<PayOption> typeAdapterData = createMemberOptions(config);
        final PayOptionAdapter typeAdapter = new PayOptionAdapter(this, R.layout.single_text, typeAdapterData, false);
        typeGrid.setAdapter(typeAdapter);
        typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                typeAdapter.setSelectedPosition(position);
                // The pay button text follows the tapped period; a price of "30" gives "立即支付30元".
                payNowText.setText(CommonUtils.newBuilder("立即支付").append(((PayOption) typeAdapter.getItem(position)).price).append("元").toString());
            }
        });
        // Only 1 to 8 match the eight period options; any other value gives a position outside the
        // list, and getItem on the next lines throws.
        selectedMemberType = getIntent().getIntExtra(EXTRA_MEMBER_TYPE_KEY, DEFAULT_MEMBER_TYPE);
        typeAdapter.setSelectedPosition(selectedMemberType - 1);
        payNowText.setText("立即支付" + ((PayOption) typeAdapter.getItem(selectedMemberType - 1)).price + "元");
        final PayOptionAdapter payAdapter = new PayOptionAdapter(this, R.layout.single_text, createPayMethods(), true);
        payGrid.setAdapter(payAdapter);
        payGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                payAdapter.setSelectedPosition(position);
            }
        });
        // Preselects WeChat at position 0 so onPayClicked always finds a payment method selected.
        payAdapter.setSelectedPosition(0);
        // This is the same view as payNowText, used here as the click target.
        payButton = findViewById(R.id.pay_now);
        // Both adapters are captured so the click reads whichever cells are highlighted at tap
        // time, not at setup.
        payButton.setOnClickListener(v -> MemberActivity.this.onPayClicked(typeAdapter, payAdapter, v));
        fetchUserInfo();
    }

    /**
     * Order matters: onPayClicked treats position 0 as WeChat and any other position as Alipay.
     */
    private List<PayOption> createPayMethods() {
        ArrayList<PayOption> payMethods = new ArrayList<>();
        PayOption wxPay = new PayOption();
        wxPay.iconRes = R.mipmap.wechat;
        wxPay.label = "微信";
        payMethods.add(wxPay);
        PayOption alipay = new PayOption();
        alipay.iconRes = R.mipmap.alipay;
        alipay.label = "支付宝";
        payMethods.add(alipay);
        return payMethods;
    }

    /**
     * Builds eight period options in a fixed order, and the 1-based EXTRA_MEMBER_TYPE indexes into
     * that order, so reordering changes which period a caller preselects. Each price string is
     * copied as is from the config's price bean.
     */
    private List<PayOption> createMemberOptions(ConfigBean config) {
        ConfigMemberInfoBean price = config.getPrice();
        ArrayList<PayOption> options = new ArrayList<>();
        PayOption option = new PayOption();
        option.price = price.getMonth1();
        option.label = "1个月";
        options.add(option);
        option = new PayOption();
        option.price = price.getYear1();
        option.label = "1年";
        options.add(option);
        option = new PayOption();
        option.price = price.getMonth2();
        option.label = "2个月";
        options.add(option);
        option = new PayOption();
        option.price = price.getYear2();
        option.label = "2年";
        options.add(option);
        option = new PayOption();
        option.price = price.getMonth3();
        option.label = "3个月";
        options.add(option);
        option = new PayOption();
        option.price = price.getYear3();
        option.label = "3年";
        options.add(option);
        option = new PayOption();
        option.price = price.getMonth6();
        option.label = "6个月";
        options.add(option);
        option = new PayOption();
        option.price = price.getForever();
        option.label = "永久";
        options.add(option);
        return options;
    }

    /**
     * Only the price of the highlighted period is sent; the payment method is chosen by position
     * alone, with 0 for WeChat and anything else for Alipay.
     */
    private void onPayClicked(PayOptionAdapter typeAdapter, PayOptionAdapter payAdapter, View v) {
        PayOption option = (PayOption) typeAdapter.getItem(typeAdapter.getSelectedPosition());
        String price = option.price;
        if (payAdapter.getSelectedPosition() == 0) {
            payWithWechat(price);
        } else {
            payWithAlipay(price);
        }
    }

    private void payWithAlipay(String price) {
        // Requests an Alipay order for the price, with a fixed "0" as the second argument. On
        // success, a non-empty URL is opened in TermsActivity under the recharge title. An empty
        // URL does nothing, and failures are only logged.
        ApiService2.requestAlipayPay(getApplicationContext(), price, "0", new LoadingObserver<AlipayResultBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                Log.e("mamz", "onFailure: ");
            }

            @Override
            public void onSuccess(AlipayResultBean bean) {
                if (!TextUtils.isEmpty(bean.getUrl())) {
                    TermsActivity.startWithUrlAndTitle(MemberActivity.this, bean.getUrl(), "账户充值");
                }
            }
        });
    }

    private void payWithWechat(String price) {
        // Same flow as payWithAlipay, but through the WeChat order request.
        ApiService2.requestWxPay(getApplicationContext(), price, "0", new LoadingObserver<WxPayResultBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                Log.e("mamz", "onFailure: ");
            }

            @Override
            public void onSuccess(WxPayResultBean bean) {
                if (!TextUtils.isEmpty(bean.getUrl())) {
                    TermsActivity.startWithUrlAndTitle(MemberActivity.this, bean.getUrl(), "账户充值");
                }
            }
        });
    }

    private void fetchUserInfo() {
        // Stores the returned profile in AppSession and then redraws the expiry line, which reads
        // from there; on failure the cached value stays on screen.
        ApiService2.requestUserInfo(this, new LoadingObserver<UserInfoBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                Log.e("mamz", "onFailure: ");
            }

            @Override
            public void onSuccess(UserInfoBean bean) {
                AppSession.setUserInfo(MemberActivity.this.getApplicationContext(), bean);
                showExpireDate();
            }
        });
    }

    private void showExpireDate() {
        String vipLevel = AppSession.getVipLevel(getApplicationContext());
        // The level is compared as text, so "1" and "2" count as members and "0" does not. For
        // members, the expiry text comes from the cached user info, not from the level itself.
        if (vipLevel.compareTo("1") >= 0) {
            UserInfoBean userInfo = AppSession.getCachedUserInfo(getApplicationContext());
            expireDateView.setText(userInfo.getVip_end());
        } else {
            expireDateView.setText("未开通");
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * One cell for either grid: period cells use price and label, while payment method cells use
     * label and iconRes. The private constructor limits creation to MemberActivity.
     */
    public static class PayOption {
        public String price;
        public String name;
        public String label;
        public int iconRes;

        private PayOption() {
        }
    }

    /**
     * ArrayAdapter that tracks one highlighted position. showImages chooses between
     * "price元（label）" text for periods and icon plus label for payment methods.
     */
    public static class PayOptionAdapter extends ArrayAdapter<PayOption> {
        private static int layoutResId;
        /**
         * -1 means nothing is highlighted until setSelectedPosition is called.
         */
        private int selectedPosition = -1;
        private int hoverPosition = -1;
        private boolean showImages;

        public PayOptionAdapter(Context context, int resource, List<PayOption> objects, boolean showImages) {
            super(context, resource, objects);
            this.layoutResId = resource;
            this.showImages = showImages;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            // A full redraw is needed so the previously highlighted cell loses its background and
            // the new one gains it.
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OptionViewHolder viewHolder;
            // A recycled view carries its OptionViewHolder in the tag, so the text view is looked
            // up only when a cell is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
                viewHolder = new OptionViewHolder();
                viewHolder.descriptionView = convertView.findViewById(R.id.description);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (OptionViewHolder) convertView.getTag();
            }

            PayOption option = getItem(position);
            if (!showImages) {
                // For example, price "30" and label "1个月" give "30元（1个月）".
                viewHolder.descriptionView.setText(option.price + "元（" + option.label + "）");
            } else {
                if (option.iconRes != 0) {
                    Drawable drawable = getContext().getResources().getDrawable(option.iconRes);
                    // setCompoundDrawables draws nothing without bounds, so the drawable's
                    // intrinsic size is applied first.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    viewHolder.descriptionView.setCompoundDrawables(drawable, null, null, null);
                }
                viewHolder.descriptionView.setText(option.label);
            }
            // Both branches set a background because a recycled view may still show the previous
            // cell's highlight.
            if (position == selectedPosition) {
                convertView.setBackgroundResource(R.drawable.member_selected);
            } else {
                convertView.setBackgroundColor(Color.WHITE);
            }
            return convertView;
        }

        public static class OptionViewHolder {
            public TextView descriptionView;

            private OptionViewHolder() {
            }
        }
    }

    /**
     * Listener registered with the application-wide LifecycleDispatcher. onStart shows a cancel
     * toast. onResume shows a success toast, sets RESULT_OK and refreshes user info after one
     * second. onPause shows a failure toast. Each callback removes this listener, so it reacts to
     * a single event.
     */
    public class PayCallback implements LifecycleListener {
        public String price;
        public boolean isWx;

        public PayCallback(String price, boolean isWx) {
            this.price = price;
            this.isWx = isWx;
        }

        @Override
        public void onStart() {
            showInfoToast("取消支付");
            LifecycleDispatcher.getInstance(getApplicationContext()).removeListener(this);
        }

        @Override
        public void onResume() {
            showInfoToast("支付成功");
            // RESULT_OK tells a caller that started this screen for a result that the payment went
            // through.
            setResult(RESULT_OK);
            // 一秒后刷新用户信息
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchUserInfo();
                }
            }, 1000);
            LifecycleDispatcher.getInstance(getApplicationContext()).removeListener(this);
        }

        @Override
        public void onPause() {
            showInfoToast("支付失败");
            LifecycleDispatcher.getInstance(getApplicationContext()).removeListener(this);
        }
    }

    private void startPayment(String price, boolean isWx) {
        // The new PayCallback stays registered until one of its callbacks removes it.
        LifecycleDispatcher.getInstance(getApplicationContext()).addListener(new PayCallback(price, isWx));
    }

}
