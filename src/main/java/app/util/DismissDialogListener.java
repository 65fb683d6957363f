/*
 * View click listener that dismisses the dialog given at construction, for example a close button
 * inside it.
 */
package app.util;

import android.app.Dialog;
import android.view.View;

public final class DismissDialogListener implements View.OnClickListener {
    public final Dialog dialog;

    public DismissDialogListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
