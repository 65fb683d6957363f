/*
 * Click listener that finishes the BaseActivity passed to its constructor whenever the view it is
 * attached to is clicked.
 */
package app.session;

import android.view.View;

import com.sd.huolient.globalstatic.BaseActivity;

public final class FinishClickListener implements View.OnClickListener {
  public final BaseActivity activity;

  @Override
  public final void onClick(View view) {
    activity.finish();
  }

  public FinishClickListener(BaseActivity activity) {
    this.activity = activity;
  }
}
