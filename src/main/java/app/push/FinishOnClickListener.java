/*
 * Click listener that closes the given PushMessageDialogActivity by calling its finish() whenever
 * the view it is attached to is clicked.
 */
package app.push;

import android.view.View;

import com.sd.wsmanager.PushMessageDialogActivity;

public final class FinishOnClickListener implements View.OnClickListener
{
    public final PushMessageDialogActivity activity;
    
    @Override
    public final void onClick(final View view) {
        this.activity.finish();
    }

    public FinishOnClickListener(PushMessageDialogActivity activity) {
        this.activity = activity;
    }
}
