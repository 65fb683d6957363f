/*
 * Makes a click behave like the back key in the held search activity.
 */
package app.download;

import android.view.View;

import com.sd.huolient.longvideo.YouSearchActivity;

public final class SearchBackClickListener implements View.OnClickListener {
    public final YouSearchActivity activity;

    public SearchBackClickListener(YouSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }
}
