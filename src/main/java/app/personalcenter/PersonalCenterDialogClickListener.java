/*
 * When a dialog button is pressed, copies the text held since construction to the clipboard, using
 * the activity as context; the button pressed makes no difference.
 */
package app.personalcenter;

import android.content.DialogInterface;

import com.sd.huolient.interact.PersonalCenterActivity;

import app.util.AppUtils;

public final class PersonalCenterDialogClickListener implements DialogInterface.OnClickListener {
    public final PersonalCenterActivity activity;
    public final String text;

    public PersonalCenterDialogClickListener(PersonalCenterActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PersonalCenterActivity personalCenterActivity = this.activity;
        String str = this.text;


        AppUtils.copyToClipboard(personalCenterActivity, str);
    }
}
