/*
 * Shows the agent legal terms: onCreate sets up the toolbar, status bar styling and the text view,
 * then loadTerms requests the terms through ApiService2 and writes the cleaned text into that view
 * when the response arrives. Failures are only logged, so the view keeps what the layout gives it.
 */
package com.sd.huolient.agent;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.sd.huolient.R;
import com.sd.huolient.beans.AgetentTiaokuanBean;
import com.sd.huolient.globalstatic.BaseActivity;

import app.common.CommonUtils;
import app.network.ApiService2;
import app.network.LoadingObserver;

/**
 * 代理法律条款页面
 */
public class AgentTermsActivity extends BaseActivity {

    /**
     * Assigned in onCreate before loadTerms runs, so the success callback can write to it.
     */
    private TextView termsView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_terms_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setToolbarTitle("法律条款");
        bindBackButton();

        // 沉浸式状态栏设置
        ImmersionBar.with(this)
                .statusBarColor(R.color.dividerThin)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColorInt(0xFFFFFFFF)
                .fitsSystemWindows(true)
                .init();

        termsView = findViewById(R.id.terms);

        loadTerms();
    }

    private void loadTerms() {
        ApiService2.getAgentTerms(getApplicationContext(), new LoadingObserver<AgetentTiaokuanBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.log("onError: e:", e, " msg:", msg, "mamz");
            }

            @Override
            public void onSuccess(AgetentTiaokuanBean agetentTiaokuanBean) {
                // A null or empty html field leaves the view untouched.
                String terms = agetentTiaokuanBean.getHtml();
                if (TextUtils.isEmpty(terms)) {
                    return;
                }

                // Strips carriage returns and literal "<br/>" tags, then drops one leading
                // newline; for example "\r\nA<br/>\nB" becomes "\nA\nB" and then "A\nB". The
                // result is set as plain text, so any other markup shows literally.
                terms = terms.replaceAll("\r", "");
                terms = terms.replaceAll("<br/>", "");
                if (terms.startsWith("\n")) {
                    terms = terms.substring(1);
                }
                termsView.setText(terms);
            }
        });
    }
}
