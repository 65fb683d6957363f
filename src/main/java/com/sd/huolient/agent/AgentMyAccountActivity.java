/*
 * Shows a bare screen that reuses the money-record layout with the default status bar colour,
 * loading no data and wiring no views.
 */
package com.sd.huolient.agent;

import android.os.Bundle;

import com.sd.huolient.R;
import com.sd.huolient.globalstatic.BaseActivity;

//我的帐户
public class AgentMyAccountActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.agent_money_record_activity);

        setDefaultStatusBarColor();

    }
}
