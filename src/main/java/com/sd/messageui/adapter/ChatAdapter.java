/*
 * Binds a list of chat messages to a RecyclerView, picking one of ten row layouts from the message
 * type and from whether the sender equals ChatActivity.currentUserId. The constructor installs a
 * delegate that maps each CallbackWrapper to a view type id, then registers a layout for each id.
 * For each row, convert fills the avatar and the type-specific body, then sets the progress and
 * failure markers on the current user's own messages, then registers clickable child views for
 * audio, video and image rows with the base adapter. The sender check reads that static field on
 * every bind, so it must be set before rows are bound.
 */
package com.sd.messageui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;
import com.sd.huolient.interact.PersonalCenterActivity;
import com.sd.messageui.activity.ChatActivity;

import app.util.AppUtils;
import chat.model.AudioContent;
import chat.model.CallbackWrapper;
import chat.model.FileContent;
import chat.model.ImageContent;
import chat.model.MessageContent;
import chat.model.MessageType;
import chat.model.SendStatus;
import chat.model.TextContent;
import chat.model.VideoContent;
import chat.ui.ImageLoader;
import com.chad.library.adapter.base.util.MultiTypeDelegate;

import java.io.File;
import java.util.List;

public class ChatAdapter extends BaseQuickAdapter<CallbackWrapper, BaseViewHolder> {

    public ChatAdapter(Context context, List<CallbackWrapper> data) {
        super(data);
        this.setMultiTypeDelegate(new MultiTypeDelegate<CallbackWrapper>() {
            @Override
            public int getItemType(CallbackWrapper entity) {
                // The sender id is compared with equals against the static current user id, so a
                // message counts as sent by this user only when the two are equal.
                boolean fromMe = entity.getSenderId().equals(ChatActivity.currentUserId);
                // Each message type maps to a pair of ids: odd for the user's own message and even
                // for a received one. For example, IMAGE from the current user gives 3, and from
                // anyone else gives 4.
                if (MessageType.TEXT == entity.getType()) {
                    return fromMe ? TEXT_SEND_TYPE : TEXT_RECEIVE_TYPE;
                } else if (MessageType.IMAGE == entity.getType()) {
                    return fromMe ? IMAGE_SEND_TYPE : IMAGE_RECEIVE_TYPE;
                } else if (MessageType.VIDEO == entity.getType()) {
                    return fromMe ? VIDEO_SEND_TYPE : VIDEO_RECEIVE_TYPE;
                } else if (MessageType.FILE == entity.getType()) {
                    return fromMe ? FILE_SEND_TYPE : FILE_RECEIVE_TYPE;
                } else if (MessageType.AUDIO == entity.getType()) {
                    return fromMe ? AUDIO_SEND_TYPE : AUDIO_RECEIVE_TYPE;
                }
                // Any other message type falls through to 0.
                return 0;
            }
        });

        // Every id returned by getItemType above needs a matching entry here, and the SEND and RECEIVE ids
        // must stay distinct.
        this.getMultiTypeDelegate()
                .registerItemType(TEXT_SEND_TYPE, TEXT_SEND_LAYOUT)
                .registerItemType(TEXT_RECEIVE_TYPE, TEXT_RECEIVE_LAYOUT)
                .registerItemType(IMAGE_SEND_TYPE, IMAGE_SEND_LAYOUT)
                .registerItemType(IMAGE_RECEIVE_TYPE, IMAGE_RECEIVE_LAYOUT)
                .registerItemType(VIDEO_SEND_TYPE, VIDEO_SEND_LAYOUT)
                .registerItemType(VIDEO_RECEIVE_TYPE, VIDEO_RECEIVE_LAYOUT)
                .registerItemType(FILE_SEND_TYPE, FILE_SEND_LAYOUT)
                .registerItemType(FILE_RECEIVE_TYPE, FILE_RECEIVE_LAYOUT)
                .registerItemType(AUDIO_SEND_TYPE, AUDIO_SEND_LAYOUT)
                .registerItemType(AUDIO_RECEIVE_TYPE, AUDIO_RECEIVE_LAYOUT);
    }

    /**
     * View type ids 1 to 10. Each is paired with its layout by the registerItemType calls in the
     * constructor, not by the order in which these fields are declared.
     */
    private static final int TEXT_SEND_TYPE = 1;
    private static final int TEXT_RECEIVE_TYPE = 2;
    private static final int IMAGE_SEND_TYPE = 3;
    private static final int IMAGE_RECEIVE_TYPE = 4;
    private static final int VIDEO_SEND_TYPE = 5;
    private static final int VIDEO_RECEIVE_TYPE = 6;
    private static final int FILE_SEND_TYPE = 7;
    private static final int FILE_RECEIVE_TYPE = 8;
    private static final int AUDIO_SEND_TYPE = 9;
    private static final int AUDIO_RECEIVE_TYPE = 10;

    /**
     * Each layout must contain the view ids that the bind methods use for its kind, because those
     * views are cast and used directly. Receive layouts are never asked for the progress and fail
     * views, because bindSendStatus checks the sender first.
     */
    private static final int TEXT_SEND_LAYOUT = R.layout.item_text_send;
    private static final int TEXT_RECEIVE_LAYOUT = R.layout.item_text_receive;
    private static final int IMAGE_SEND_LAYOUT = R.layout.item_image_send;
    private static final int IMAGE_RECEIVE_LAYOUT = R.layout.item_image_receive;
    private static final int VIDEO_SEND_LAYOUT = R.layout.item_video_send;
    private static final int VIDEO_RECEIVE_LAYOUT = R.layout.item_video_receive;
    private static final int FILE_SEND_LAYOUT = R.layout.item_file_send;
    private static final int FILE_RECEIVE_LAYOUT = R.layout.item_file_receive;
    private static final int AUDIO_RECEIVE_LAYOUT = R.layout.item_audio_receive;
    private static final int AUDIO_SEND_LAYOUT = R.layout.item_audio_send;

    /**
     * Opens the profile screen for the message's sender, using the base adapter's mContext.
     */
    private void onAvatarClicked(CallbackWrapper message, View view) {
        PersonalCenterActivity.startForUid(mContext, message.getSenderId());
    }

    /**
     * Fills the avatar, then the body chosen by getType. The content object is cast to the class
     * that matches the type, so getType and the content class must agree.
     */
    private void bindContent(BaseViewHolder helper, CallbackWrapper item) {
        // TextUtils.isEmpty covers both null and empty, and either one falls back to the launcher
        // icon.
        if (!TextUtils.isEmpty(item.getAvatar())) {
            AppUtils.loadImageCircle(mContext, item.getAvatar(), (ImageView) helper.getView(R.id.chat_item_header));
        } else {
            AppUtils.loadResourceImage(mContext, R.mipmap.launcher, (ImageView) helper.getView(R.id.chat_item_header));
        }
        // The listener is set again on every bind because views are recycled. It captures the
        // current item, so a reused row opens the right sender.
        helper.getView(R.id.chat_item_header).setOnClickListener(view -> onAvatarClicked(item, view));
        if (item.getType().equals(MessageType.TEXT)) {
            helper.setText(R.id.chat_item_content_text, ((TextContent) item.getContent()).getMessage());
        } else if (item.getType().equals(MessageType.IMAGE)) {
            ImageContent c = ((ImageContent) item.getContent());
            // A local thumbnail path is used only when it is set and the file still exists. In
            // every other case the remote thumb URL is loaded, for example when a path is set but
            // its file has been deleted.
            if (TextUtils.isEmpty(c.getThumbPath())) {
                ImageLoader.load(mContext, c.getThumbUrl(), (ImageView) helper.getView(R.id.bivPic));
            } else {
                if (new File(c.getThumbPath()).exists()) {
                    ImageLoader.load(mContext, c.getThumbPath(), (ImageView) helper.getView(R.id.bivPic));
                } else {
                    ImageLoader.load(mContext, c.getThumbUrl(), (ImageView) helper.getView(R.id.bivPic));
                }
            }
        } else if (item.getType().equals(MessageType.VIDEO)) {
            VideoContent c = ((VideoContent) item.getContent());
            // getExtra is treated as a local preview file path and used only if that file exists;
            // otherwise the thumb URL is used. When neither is available, nothing is loaded into
            // bivPic, so the view is left as it was.
            if (!TextUtils.isEmpty(c.getExtra())) {
                if (new File(c.getExtra()).exists()) {
                    ImageLoader.load(mContext, ((VideoContent) item.getContent()).getExtra(), (ImageView) helper.getView(R.id.bivPic));
                } else {
                    if (!TextUtils.isEmpty(c.getThumbUrl())) {
                        ImageLoader.load(mContext, c.getThumbUrl(), (ImageView) helper.getView(R.id.bivPic));
                    }
                }
            } else {
                if (!TextUtils.isEmpty(c.getThumbUrl())) {
                    ImageLoader.load(mContext, c.getThumbUrl(), (ImageView) helper.getView(R.id.bivPic));
                }
            }
        } else if (item.getType().equals(MessageType.FILE)) {
            helper.setText(R.id.msg_tv_file_name, ((FileContent) item.getContent()).getDisplayName());
            // The size is shown as raw bytes with a B suffix and no unit conversion, for example
            // 2048 shows as 2048B.
            helper.setText(R.id.msg_tv_file_size, ((FileContent) item.getContent()).getSize() + "B");
        } else if (item.getType().equals(MessageType.AUDIO)) {
            // The duration is followed by a double-quote sign, for example 12 shows as 12 with
            // that sign after it.
            helper.setText(R.id.tvDuration, ((AudioContent) item.getContent()).getDuration() + "\"");
        }
    }

    /**
     * The clickable child is chosen from the content's runtime class, not from getType. Audio rows
     * report clicks from rlAudio, video and image rows from bivPic, and text and file rows
     * register none.
     */
    private void bindMedia(BaseViewHolder helper, CallbackWrapper message) {
        MessageContent c = message.getContent();
        if (c instanceof AudioContent) {
            helper.addOnClickListener(R.id.rlAudio);
        } else if (c instanceof VideoContent) {
            helper.addOnClickListener(R.id.bivPic);
        } else if (c instanceof ImageContent) {
            helper.addOnClickListener(R.id.bivPic);
        }
    }

    /**
     * Only the current user's messages get status markers. For text, audio, video and file,
     * SENDING shows the progress view; for images, both markers stay hidden while sending. FAILED
     * shows the fail view and SENT hides both. Any other status leaves the markers as they were.
     */
    private void bindSendStatus(BaseViewHolder helper, CallbackWrapper item) {
        MessageContent content = item.getContent();
        if (content instanceof TextContent || content instanceof AudioContent
                || content instanceof VideoContent || content instanceof FileContent) {
            SendStatus status = item.getStatus();
            if (item.getSenderId().equals(ChatActivity.currentUserId)) {
                if (status == SendStatus.SENDING) {
                    helper.setVisible(R.id.chat_item_progress, true).setVisible(R.id.chat_item_fail, false);
                } else if (status == SendStatus.FAILED) {
                    helper.setVisible(R.id.chat_item_progress, false).setVisible(R.id.chat_item_fail, true);
                } else if (status == SendStatus.SENT) {
                    helper.setVisible(R.id.chat_item_progress, false).setVisible(R.id.chat_item_fail, false);
                }
            }
        } else if (content instanceof ImageContent) {
            if (item.getSenderId().equals(ChatActivity.currentUserId)) {
                SendStatus status = item.getStatus();
                if (status == SendStatus.SENDING) {
                    helper.setVisible(R.id.chat_item_progress, false).setVisible(R.id.chat_item_fail, false);
                } else if (status == SendStatus.FAILED) {
                    helper.setVisible(R.id.chat_item_progress, false).setVisible(R.id.chat_item_fail, true);
                } else if (status == SendStatus.SENT) {
                    helper.setVisible(R.id.chat_item_progress, false).setVisible(R.id.chat_item_fail, false);
                }
            }
        }
    }

    /**
     * Called by the base adapter for each bound row. It fills the content, then the status
     * markers, then registers the click targets.
     */
    @Override
    public void convert(BaseViewHolder helper, CallbackWrapper item) {
        bindContent(helper, item);
        bindSendStatus(helper, item);
        bindMedia(helper, item);
    }

    /**
     * Public counterpart of onAvatarClicked for callers outside the adapter. It opens the same
     * screen for the same sender.
     */
    public void openPersonalCenter(CallbackWrapper item, View view) {
        PersonalCenterActivity.startForUid(mContext, item.getSenderId());
    }
}
