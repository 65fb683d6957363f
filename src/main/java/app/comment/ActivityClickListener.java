/*
 * Click handler that forwards any tap on its view to the held activity as comment action 1 with
 * position -1, which names no row.
 */
package app.comment;

import android.view.View;

import com.sd.huolient.playerui.TikTokActivity;

public final class ActivityClickListener implements View.OnClickListener {
    public final TikTokActivity activity;

    @Override
    public final void onClick(View view) {
        this.activity.commentButton(1, -1);
    }

    public ActivityClickListener(TikTokActivity activity) {
        super();
        this.activity = activity;
    }
}
