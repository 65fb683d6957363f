/*
 * Holds an adapter, a row view and a list item fixed at construction, and on click passes all
 * three to the adapter's item-more handler. The view that was clicked is passed along with them.
 */
package app.download;

import android.view.View;

import com.sd.huolient.beans.YouMoreListItemBean;
import com.sd.huolient.longvideo.YouSubCollectFragment;

public final class CollectItemClickListener implements View.OnClickListener {
    public final YouSubCollectFragment.YouMoreListAdapter adapter;
    public final View view;
    public final YouMoreListItemBean item;

    public CollectItemClickListener(YouSubCollectFragment.YouMoreListAdapter adapter, View view, YouMoreListItemBean item) {
        this.adapter = adapter;
        this.view = view;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        YouSubCollectFragment.YouMoreListAdapter youMoreListAdapter = this.adapter;
        View view2 = this.view;
        YouMoreListItemBean youMoreListItemBean = this.item;


        // view2 is the row view captured when the listener was made, and the onClick argument is
        // the view actually clicked. The handler gets the captured row view first and the clicked
        // view last.
        youMoreListAdapter.onItemMoreClick(view2, youMoreListItemBean, view);
    }
}
