/*
 * On click, adds the held search item to the fragment's favorites and then closes the popup that
 * offered the action.
 */
package app.download;

import android.view.View;
import android.widget.PopupWindow;

import com.sd.huolient.beans.YouSearchListItemBean;
import com.sd.huolient.longvideo.BaseYouVideoListFragment;

public final class SearchItemClickListener implements View.OnClickListener {
    public final BaseYouVideoListFragment fragment;
    public final YouSearchListItemBean item;
    public final PopupWindow popup;

    public SearchItemClickListener(BaseYouVideoListFragment fragment, YouSearchListItemBean item, PopupWindow popup) {
        this.fragment = fragment;
        this.item = item;
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        BaseYouVideoListFragment baseYouVideoListFragment = this.fragment;
        YouSearchListItemBean youSearchListItemBean = this.item;
        PopupWindow popupWindow = this.popup;


        // The item is added before the popup is dismissed, so the popup closes only after
        // addToFavorites returns; if that call throws, it stays open.
        baseYouVideoListFragment.addToFavorites(youSearchListItemBean);
        popupWindow.dismiss();
    }
}
