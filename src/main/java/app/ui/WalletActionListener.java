/*
 * Click listener that calls AppUtils.openFeedbackChat with the WalletActivity given to its
 * constructor each time the attached view is clicked.
 */
package app.ui;

import android.view.View;

import com.sd.huolient.homeui.WalletActivity;

import app.util.AppUtils;

public final class WalletActionListener implements View.OnClickListener {
  public final WalletActivity activity;

  @Override
  public final void onClick(View view) {
    WalletActivity walletActivity = activity;
    AppUtils.openFeedbackChat(walletActivity);
  }

  public WalletActionListener(WalletActivity activity) {
    this.activity = activity;
  }
}
