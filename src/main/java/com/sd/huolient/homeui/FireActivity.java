/*
 * Shows the user's fire value and its note and links to the lottery screen. onCreate binds the two
 * text views, hooks the to_lottery button to open LotteryActivity, and fetches the value once; the
 * texts are filled only when that request succeeds, and a failure is only logged.
 */
package com.sd.huolient.homeui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.beans.FireValueBean;
import com.sd.huolient.globalstatic.BaseActivity;

import app.network.ApiService2;
import app.network.LoadingObserver;
import app.common.CommonUtils;

public class FireActivity extends BaseActivity implements View.OnClickListener {

    private TextView fireValueView;
    private TextView fireQaView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fire_activity);
        setTransparentStatusBar();

        fireValueView = (TextView)findViewById(R.id.fire_value);
        fireQaView = (TextView)findViewById(R.id.fire_qa);
        findViewById(R.id.to_lottery).setOnClickListener((view)->openLottery(view));
        loadFireValue();
    }

    @Override
    public void onClick(View v) {
        // The fire_value case does nothing, and ids with no case fall through as well.
        switch (v.getId()){
         case R.id.fire_value:
                // 没有功能
                break;
        }
    }

    private void openLottery(View view){
        startActivity(new Intent(FireActivity.this,LotteryActivity.class));
    }


    private void loadFireValue(){
        ApiService2.fetchFireValue(getApplicationContext(), new LoadingObserver<FireValueBean>(getApplicationContext()) {
            @Override
            public void onSuccess(FireValueBean result) {
               fireValueView.setText(result.getFire_value());
               fireQaView.setText(result.getNote());
            }

            @Override
            public void onFailure(Throwable throwable, String errorMsg) {
                CommonUtils.logError("onError: e:", throwable, " msg:", errorMsg, "mamz");
            }
        });
    }

}
