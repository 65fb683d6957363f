/*
 * A single shared dialog click listener that ignores every click, for buttons needing a listener
 * but no action.
 */
package app.user.terms;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    public static final NoOpDialogListener INSTANCE = new NoOpDialogListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
