/*
 * Click listener that ends the given TermsActivity with RESULT_CANCELED, so the activity that
 * started it for a result sees the terms declined.
 */
package app.user.terms;

import android.app.Activity;
import android.view.View;

import com.sd.huolient.user.TermsActivity;

public final class TermsCancelListener implements View.OnClickListener {
    public final TermsActivity activity;

    public TermsCancelListener(TermsActivity termsActivity) {
        activity = termsActivity;
    }

    @Override
    public final void onClick(View view) {
        // The result has to be set before finish for the caller to receive it.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
