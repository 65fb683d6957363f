/*
 * Click listener that calls AppUtils.openOfficialService with the WalletActivity given to its
 * constructor each time the attached view is clicked.
 */
package app.ui;

import android.view.View;

import com.sd.huolient.homeui.WalletActivity;

import app.util.AppUtils;

public final class WalletOpenListener implements View.OnClickListener {
    public final WalletActivity activity;

    @Override
    public final void onClick(View view) {
        WalletActivity walletActivity = activity;
        AppUtils.openOfficialService(walletActivity);
    }

    public WalletOpenListener(WalletActivity activity) {
        this.activity = activity;
    }
}
