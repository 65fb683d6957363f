package com.sd.messageui.emoji;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;

import app.core.message.emoji.Emoji;

import java.util.List;

public class EmojiAdapter extends BaseQuickAdapter<Emoji, BaseViewHolder> {

    public EmojiAdapter(@Nullable List<Emoji> data, int mCurrentPosition, int pageSize) {
        // Every entry, including the delete key, is built from the single item_emoji layout.
        super(R.layout.item_emoji, data);
    }

    @Override
    public void A(BaseViewHolder helper, Emoji item) {
        // id 0 marks the delete key
        if (item.getId() == 0) {
            // The delete key puts an icon into the same et_emoji view that other entries use for
            // text.
            helper.r(R.id.et_emoji, R.mipmap.rc_icon_emoji_delete);
        } else {
            helper.N(R.id.et_emoji, item.getContent());
        }
    }
}
