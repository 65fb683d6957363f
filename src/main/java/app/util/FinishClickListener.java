/*
 * View click listener that finishes the activity given at construction, for example a back or
 * close button.
 */
package app.util;

import android.app.Activity;
import android.view.View;

public final class FinishClickListener implements View.OnClickListener {
    public final Activity activity;

    public FinishClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
