/*
 * Click listener that opens TermsActivity through its start method, passing the SettingsActivity
 * given to the constructor, whenever the attached view is clicked.
 */
package app.ui;

import android.view.View;

import com.sd.huolient.homeui.SettingsActivity;
import com.sd.huolient.user.TermsActivity;

public final class SettingsTermsListener implements View.OnClickListener {
  public final SettingsActivity activity;

  @Override
  public final void onClick(View view) {
    SettingsActivity settingsActivity = activity;
    TermsActivity.start(settingsActivity);
  }

  public SettingsTermsListener(SettingsActivity activity) {
    this.activity = activity;
  }
}
