/*
 * Holds an adapter, a row view and a sub item fixed at construction, and on click passes them to
 * the adapter's more handler. The clicked view is passed along with them.
 */
package app.download;

import android.view.View;

import com.sd.huolient.beans.YouSubItemBean;
import com.sd.huolient.longvideo.YouSubSubFragment;

public final class SubSubItemClickListener implements View.OnClickListener {
    public final YouSubSubFragment.YouSubListAdapter adapter;
    public final View view;
    public final YouSubItemBean item;

    public SubSubItemClickListener(YouSubSubFragment.YouSubListAdapter adapter, View view, YouSubItemBean item) {
        this.adapter = adapter;
        this.view = view;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        YouSubSubFragment.YouSubListAdapter youSubListAdapter = this.adapter;
        View view2 = this.view;
        YouSubItemBean youSubItemBean = this.item;


        // The captured row view goes first and the view actually clicked goes last.
        youSubListAdapter.onMoreClicked(view2, youSubItemBean, view);
    }
}
