/*
 * Click listener that asks AppUtils.checkForNewVersion to check for a new app version from the
 * SettingsActivity, passing false as its second argument.
 */
package app.ui;

import android.view.View;

import com.sd.huolient.homeui.SettingsActivity;

import app.util.AppUtils;

public final class SettingsActionListener implements View.OnClickListener {
  public final SettingsActivity activity;

  @Override
  public final void onClick(View view) {
    SettingsActivity activity = this.activity;
    AppUtils.checkForNewVersion(activity, false);
  }

  public SettingsActionListener(SettingsActivity activity) {
    this.activity = activity;
  }
}
