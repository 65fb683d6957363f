/*
 * On click, asks the held personal center activity to expand its app bar.
 */
package app.personalcenter;

import android.view.View;

import com.sd.huolient.interact.PersonalCenterActivity;

public final class PersonalCenterViewClickListener implements View.OnClickListener {
    public final PersonalCenterActivity activity;

    public PersonalCenterViewClickListener(PersonalCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.expandAppBar();
    }
}
