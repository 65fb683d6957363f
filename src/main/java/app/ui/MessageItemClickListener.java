/*
 * Click listener for one message session row: on click it calls PersonalCenterActivity.startForUid
 * with the clicked view's context and the uid of the item's target.
 */
package app.ui;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sd.huolient.beans.SessionItemBean;
import com.sd.huolient.homeui.MessageActivity;
import com.sd.huolient.interact.PersonalCenterActivity;

public final class MessageItemClickListener implements View.OnClickListener {
    public final MessageActivity.SessionAdapter adapter;
    public final SessionItemBean item;

    @Override
    public final void onClick(View view) {
        BaseQuickAdapter adapter = this.adapter;
        // item.getTarget() must be non-null, or the click throws NullPointerException.
        PersonalCenterActivity.startForUid(view.getContext(), item.getTarget().getUid());
    }

    public MessageItemClickListener(MessageActivity.SessionAdapter adapter, SessionItemBean item) {
        this.adapter = adapter;
        this.item = item;
    }
}
