/*
 * Converts server message beans (MessageItemBean) into CallbackWrapper models, and maps between
 * the string type codes "1" to "5" and MessageType in both directions. convertMessage uses the
 * is_my flag and the session user to pick sender and receiver, parses the timestamp, then builds a
 * content object whose kind follows the parsed type. convertMessages applies this to each item of
 * a list, in order.
 */
package chat.ui;

import chat.model.AudioContent;
import chat.model.CallbackWrapper;
import chat.model.FileContent;
import chat.model.ImageContent;
import chat.model.MessageContent;
import chat.model.SendStatus;
import chat.model.MessageType;
import chat.model.TextContent;
import chat.model.VideoContent;
import app.session.AppSession;
import app.util.AppUtils;
import com.sd.huolient.FireEntApplication;
import com.sd.huolient.beans.MessageItemBean;
import com.sd.huolient.beans.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

public class MessageConverter {

    /**
     * Returns null for any code outside "1" to "5". A null argument throws NullPointerException,
     * because a Java switch on a String calls its hashCode.
     */
    public static MessageType parseMessageType(String type) {
        MessageType messageType = null;


        switch (type) {
            case "1": {
                messageType = MessageType.TEXT;
                break;
            }
            case "2":
                messageType = MessageType.IMAGE;
                break;
            case "3":
                messageType = MessageType.AUDIO;
                break;
            case "4":
                messageType = MessageType.VIDEO;
                break;
            case "5":
                messageType = MessageType.FILE;
                break;
        }

        return messageType;
    }

    /**
     * Inverse of parseMessageType, so toTypeCode(parseMessageType("3")) gives "3". A null type
     * throws NullPointerException at the enum switch.
     */
    public static String toTypeCode(MessageType type) {
        String code = null;

        switch (type) {
            case TEXT:
                code = "1";
                break;
            case IMAGE:
                code = "2";
                break;
            case AUDIO:
                code = "3";
                break;
            case VIDEO:
                code = "4";
                break;
            case FILE:
                code = "5";
                break;
        }

        return code;
    }


    /**
     * Both mid and id take the bean's id. The bean's user always names the other party, whichever
     * side sent the message.
     */
    public static CallbackWrapper convertMessage(MessageItemBean messageItemBean) {

        CallbackWrapper message = new CallbackWrapper();
        message.setMid(messageItemBean.getId());
        message.setId(messageItemBean.getId());

//        is_my: 0不是我的信息 1是我的信息

        if (messageItemBean.getIs_my().equals("1")) {
            // For your own message, the session user is the sender and the other party is the
            // receiver.
            message.setSenderId(AppSession.getUid(FireEntApplication.instance));
            message.setReceiverId(messageItemBean.getUser().getUid());


            UserInfoBean user = AppSession.getCachedUserInfo(FireEntApplication.instance);
            // The avatar stays unset when no user info is cached.
            if (user != null) {
                message.setAvatar(user.getCdn_avatar());
            }

        } else {
            message.setSenderId(messageItemBean.getUser().getUid());
            message.setReceiverId(AppSession.getUid(FireEntApplication.instance));
            message.setAvatar(messageItemBean.getUser().getAvatar());
        }

        // AppUtils parses the bean's time string into milliseconds.
        message.setTimestamp(AppUtils.parseDateTimeMillis(messageItemBean.getTime()));

        message.setStatus(SendStatus.SENDING);


        message.setType(parseMessageType(messageItemBean.getType()));

        MessageContent content = null;

        // The msg field holds the text for TEXT and a remote URL for every media type.
        switch (message.getType()) {
            case TEXT:
                TextContent t = new TextContent();
                t.setMessage(messageItemBean.getMsg());
                content = t;
                break;
            case IMAGE:
                ImageContent image = new ImageContent();
                image.setRemoteUrl(messageItemBean.getMsg());
                // The thumbnail is the same URL with a query asking for a 200 by 200 resize. For
                // example, "a.jpg" becomes "a.jpg?x-oss-process=image/resize,w_200,h_200".
                image.setThumbUrl(messageItemBean.getMsg() + "?x-oss-process=image/resize,w_200,h_200");
                content = image;

                break;
            case AUDIO:
                AudioContent audio = new AudioContent();
                audio.setRemoteUrl(messageItemBean.getMsg());
                // The duration arrives as a string. Long.valueOf throws NumberFormatException if
                // it is not a whole number, and the whole conversion fails.
                audio.setDuration(Long.valueOf(messageItemBean.getDuration()));
                content = audio;
                break;
            case VIDEO:
                VideoContent video = new VideoContent();
                video.setRemoteUrl(messageItemBean.getMsg());
                // The video thumbnail uses the same kind of query suffix, asking for a snapshot at
                // time 0 scaled to 200 by 200.
                video.setThumbUrl(messageItemBean.getMsg() + "?x-oss-process=video/snapshot,t_0,m_fast,w_200,h_200,ar_auto");
                video.setDuration(Long.valueOf(messageItemBean.getDuration()));
                content = video;
                break;
            case FILE:

                FileContent file = new FileContent();
                file.setRemoteUrl(messageItemBean.getMsg());
                file.setDisplayName("who care");
                content = file;


                break;

        }

        message.setContent(content);

        // Every returned message carries SENT, which replaces the SENDING status set earlier.
        message.setStatus(SendStatus.SENT);


        return message;
    }

    public static final List<CallbackWrapper> convertMessages(List<MessageItemBean> items) {
        List<CallbackWrapper> messageRecords = new ArrayList<>(items.size());
        // The output has the same order and size as the input. An exception from any item aborts
        // the whole list.
        for (int count = 0; count < items.size(); count++) {
            CallbackWrapper messageRecord = convertMessage(items.get(count));
            messageRecords.add(messageRecord);
        }
        return messageRecords;
    }

}
