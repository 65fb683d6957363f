/*
 * Holds an adapter, a row view and a list item fixed at construction, and on click passes all
 * three to the adapter's more handler. The view that was clicked is passed along with them.
 */
package app.download;

import android.view.View;

import com.sd.huolient.beans.YouMoreListItemBean;
import com.sd.huolient.longvideo.YouMoreListFragment;

public final class MoreListItemClickListener implements View.OnClickListener {
    public final YouMoreListFragment.YouMoreListAdapter adapter;
    public final View view;
    public final YouMoreListItemBean item;

    public MoreListItemClickListener(YouMoreListFragment.YouMoreListAdapter adapter, View view, YouMoreListItemBean item) {
        this.adapter = adapter;
        this.view = view;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        YouMoreListFragment.YouMoreListAdapter youMoreListAdapter = this.adapter;
        View view2 = this.view;
        YouMoreListItemBean youMoreListItemBean = this.item;


        // The captured row view goes first and the view actually clicked goes last.
        youMoreListAdapter.onMoreClick(view2, youMoreListItemBean, view);
    }
}
