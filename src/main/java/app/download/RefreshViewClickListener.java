/*
 * On click, makes the held refresh view load its data again.
 */
package app.download;

import android.view.View;

import com.sd.huolient.longvideo.RefreshView;

public final class RefreshViewClickListener implements View.OnClickListener {
    public final RefreshView refreshView;

    public RefreshViewClickListener(RefreshView refreshView) {
        this.refreshView = refreshView;
    }

    @Override
    public final void onClick(View view) {
        refreshView.loadData();
    }
}
