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
    protected void convert(BaseViewHolder helper, Emoji item) {
        // id 0 marks the delete key
        if (item.getId() == 0) {
            // The delete key shows its icon as the background of the et_emoji text view that other
            // entries use for text.
            helper.getView(R.id.et_emoji).setBackgroundResource(R.mipmap.rc_icon_emoji_delete);
        } else {
            helper.setText(R.id.et_emoji, item.getContent());
        }
    }
}
