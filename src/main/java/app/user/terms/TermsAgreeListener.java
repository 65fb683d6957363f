/*
 * Click listener that ends the given TermsActivity with RESULT_OK, so the activity that started it
 * for a result sees the terms accepted.
 */
package app.user.terms;

import android.app.Activity;
import android.view.View;

import com.sd.huolient.user.TermsActivity;

public final class TermsAgreeListener implements View.OnClickListener {
    public final TermsActivity activity;

    public TermsAgreeListener(TermsActivity termsActivity) {
        activity = termsActivity;
    }

    @Override
    public final void onClick(View view) {
        // The result has to be set before finish for the caller to receive it.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
