/*
 * Runs a one-to-one chat screen: it loads message history in pages, shows it in a list, sends new
 * text, image, video, audio and file messages, and opens or plays media when a bubble is tapped.
 * Each outgoing message is added to the adapter as SENDING, then moves to SENT or FAILED. Image,
 * video and audio first upload their local file through OssUploader, which reports back to this
 * activity's UploadCallback methods; the success callback sets the remote URL and only then calls
 * sendMessageToServer. Text goes straight to the server, and picked files are only marked sent
 * after a delay. Remote media is downloaded into per-type folders before it is opened.
 */
package com.sd.messageui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.sd.huolient.R;
import com.sd.huolient.beans.MessageBean;
import com.sd.huolient.beans.SendMessageBean;
import com.sd.huolient.beans.SessionItemTargetBean;
import com.sd.huolient.globalstatic.BaseActivity;
import com.sd.messageui.adapter.ChatAdapter;
import com.sd.messageui.widget.RecordButton;
import com.sd.messageui.widget.StateButton;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.gyf.barlibrary.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import app.session.AppSession;
import app.network.ApiService2;
import app.network.LoadingObserver;
import app.util.AppToast;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.OssUploader;
import app.util.StoragePaths;
import app.util.UploadCallback;
import chat.model.AudioContent;
import chat.model.CallbackWrapper;
import chat.model.FileContent;
import chat.model.ImageContent;
import chat.model.MessageContent;
import chat.model.MessageType;
import chat.model.SendStatus;
import chat.model.TextContent;
import chat.model.VideoContent;
import chat.media.AudioPlayer;
import chat.ui.ChatLog;
import chat.ui.InputLayoutHelper;
import chat.ui.MessageConverter;
import chat.ui.PictureSelectorHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Acts as its own pull-to-refresh listener, which loads older history, and as the upload callback,
 * so each upload result arrives with the CallbackWrapper it belongs to.
 */
public class ChatActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, UploadCallback {

    @BindView(R.id.bottom_layout)
    public RelativeLayout mRlBottomLayout;
    @BindView(R.id.rv_chat_list)
    public RecyclerView mRvChat;
    @BindView(R.id.et_content)
    public EditText mEtContent;
    @BindView(R.id.btn_send)
    public StateButton mBtnSend;
    @BindView(R.id.rlEmotion)
    public LinearLayout mLlEmotion;
    @BindView(R.id.llAdd)
    public LinearLayout mLlAdd;
    @BindView(R.id.llContent)
    public LinearLayout mLlContent;
    @BindView(R.id.ivEmo)
    public ImageView mIvEmo;
    @BindView(R.id.ivAdd)
    public ImageView mIvAdd;
    @BindView(R.id.btnAudio)
    public RecordButton mBtnAudio;
    @BindView(R.id.ivAudio)
    public ImageView mIvAudio;
    @BindView(R.id.swipe_chat)
    public SwipeRefreshLayout mSwipeRefresh;
    /**
     * The request codes route picker results in onActivityResult; the image and video codes are
     * also passed to the pickers in onViewClicked.
     */
    public static final int REQUEST_IMAGE = 0;//请求图片
    public static final int REQUEST_VIDEO = 1111;//请求获取视频
    public static final int REQUEST_FILE = 2222;//请求获取文件
    /**
     * start2 writes both extra keys and onCreate reads them back, so the two must match.
     */
    private static final String EXTRA_USER_KEY = "EXTRA_USER";
    private static final String EXTRA_SESSION_ID_KEY = "EXTRA_SESSION_ID";
    /**
     * Read again by each chat screen, so a new login in the same process is seen.
     */
    public static String currentUserId;      //当前用户id
    /**
     * Set in onCreate from the parsed target user; it is the receiver id of every new message and
     * the recipient passed to ApiService2.sendMessage.
     */
    public String targetUid;   //intent获取目标用户id
    /**
     * Non-null only while a clip is playing; it holds that bubble's icon so the icon can be reset
     * when playback stops or completes, and the click handler treats it as a play/stop toggle.
     */
    private ImageView playingAudioIcon;
    private ChatAdapter chatAdapter;
    /**
     * Taken from the launching intent and used only to page history in loadHistory.
     */
    private String sessionId;
    /**
     * Latched to true once a history page comes back short; the shown code never resets it, so
     * later pulls only stop the spinner.
     */
    private boolean noMoreHistory = false;

    private static String FILE_PROVIDER_AUTHORITY = "com.zq.huolient.fileprovider";
    /**
     * Parsed from the JSON extra; supplies targetUid and the toolbar title.
     */
    private SessionItemTargetBean targetUser;


    /**
     * Must run after setContentView, because ButterKnife.bind looks up the annotated views in the
     * inflated layout.
     */
    public void initView() {
        ButterKnife.bind(this);//绑定注解
        // The adapter starts empty; history pages and sent messages are appended to its list, and
        // positions in that list are what the click and refresh code index into.
        chatAdapter = new ChatAdapter(this, new ArrayList<>());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRvChat.setLayoutManager(linearLayoutManager);
        mRvChat.setAdapter(chatAdapter);
        //设置刷新回调
        mSwipeRefresh.setOnRefreshListener(this);
        // Wires the input panels and the record button, which need the views bound above.
        initInputLayout();


        //添加列表的条目监听事件
        //设置长按事件
        chatAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {

                // Only text bubbles react to a long press, by copying their text to the clipboard;
                // other content types do nothing.
                MessageContent content = chatAdapter.getData().get(position).getContent();

                if (content instanceof TextContent) {
                    AppUtils.copyToClipboard(getApplicationContext(), ((TextContent) content).getMessage());
                    showInfoToast("复制成功");
                }

                return false;
            }
        });


        //设置点击事件
        chatAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The content is cast to FileContent before the type checks; each media branch
                // then either uses the cached local path or downloads the file first.
                FileContent content = (FileContent) chatAdapter.getData().get(position).getContent();
                if (content instanceof AudioContent) {
                    //音频文件点击事件
                    //调用这个播放方法前检查本地音频文件是否存在，如果存在则播放，否则就去下载
                    //如果正在播放，则停止播放
                    if (playingAudioIcon != null) {
                        //代表当前正在播放的音频文件已经被取消了。
                        playingAudioIcon.setBackgroundResource(R.mipmap.audio_animation_list_right_3);
                        playingAudioIcon = null;
                        AudioPlayer.stop();
                    } else {
                        //本地路径为空时先下载
                        if (TextUtils.isEmpty(content.getLocalPath())) {
                            downloadAndOpen(content, view, position);
                        } else {
                            playAudio(view, position);
                        }
                    }

                } else if (content instanceof VideoContent) {
                    //视频文件点击事件
                    if (TextUtils.isEmpty(content.getLocalPath())) {
                        downloadAndOpen(content, view, position);
                    } else {
                        openVideoPlayer(content.getLocalPath());
                    }
                } else if (content instanceof ImageContent) {
                    //图片文件点击事件
                    if (TextUtils.isEmpty(content.getLocalPath())) {
                        downloadAndOpen(content, view, position);
                    } else {
                        openImageViewer(content.getLocalPath(), view);
                    }
                }
            }
        });
    }


    /**
     * @param content 用来存储本地的路径
     */
    private void downloadAndOpen(final FileContent content, final View view, final int position) {
        // The file name comes from the remote URL and is reused as the local name, so a URL ending
        // in a.jpg is stored as MSG_IMAGE_DIR + "/a.jpg", and a later tap finds that file and
        // skips the download.
        final String targetUrl = content.getRemoteUrl();
        final String fileName = AppUtils.extractFileNameFromUrl(targetUrl);
        final String dirPath;
        //文件存放路径
        final String failMessage; //下载的错误信息
        // For each media type, an existing file with the same name is reused: the local path is
        // recorded on the content and the file is opened at once, with no network call.
        if (content instanceof ImageContent) {
            //存储到图片文件夹中
            dirPath = StoragePaths.MSG_IMAGE_DIR;
            File localFileDestination = new File(StoragePaths.MSG_IMAGE_DIR + "/" + fileName);
            if (localFileDestination.exists()) {
                //本地已经有这个图片，就直接打开。
                content.setLocalPath(dirPath + "/" + fileName);
                openImageViewer(dirPath + "/" + fileName, view);
                return;
            }
            failMessage = "图片下载失败";
        } else if (content instanceof AudioContent) {
            //存储到音频文件夹中
            dirPath = StoragePaths.MSG_AUDIO_DIR;
            File localFileDestination = new File(StoragePaths.MSG_AUDIO_DIR + "/" + fileName);
            if (localFileDestination.exists()) {
                content.setLocalPath(dirPath + "/" + fileName);
                //本地已经有这个音频，就直接打开。

                playAudio(view, position);
                return;
            }
            failMessage = "音频下载失败";
        } else if (content instanceof VideoContent) {
            //存储到视频文件夹中
            dirPath = StoragePaths.MSG_VIDEO_DIR;
            File localFileDestination = new File(StoragePaths.MSG_VIDEO_DIR + "/" + fileName);
            if (localFileDestination.exists()) {
                content.setLocalPath(dirPath + "/" + fileName);
                openVideoPlayer(dirPath + "/" + fileName);
                return;
            }
            failMessage = "视频下载失败";
        } else {
            //其他文件类别这里不做处理
            dirPath = "";
            failMessage = "";
        }

        // Only the completion and error listeners act; the start, pause, cancel, progress and
        // queued listeners are left empty.
        PRDownloader.download(targetUrl, dirPath, fileName)
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume(int downloadId) {
                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause(int downloadId) {
                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(int downloadId) {
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(int downloadId, Progress progress) {
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete(int downloadId) {
                        // Recording the local path here means the next tap on this bubble opens
                        // the file directly instead of downloading it again.
                        content.setLocalPath(dirPath + "/" + fileName);
                        //播放音频
                        //播放视频
                        if (content instanceof ImageContent) {
                            openImageViewer(content.getLocalPath(), view);

                        } else if (content instanceof AudioContent) {
                            playAudio(view, position);
                        } else if (content instanceof VideoContent) {
                            openVideoPlayer(content.getLocalPath());
                        }
                    }

                    @Override
                    public void onError(int downloadId, Error error) {
                        Log.e("mamz", "onError" + error.getServerErrorMessage());
                        // failMessage was chosen by content type above, so the toast names the
                        // kind of media that failed.
                        AppToast.showLongBottom(failMessage);
                    }

                    @Override
                    public void onQueued(int downloadId) {
                    }
                });
    }


    /**
     * 自定义创建一个Message
     *
     * @param contentType
     * @return
     */
    private CallbackWrapper createMessage(MessageType contentType) {
        // Builds an outgoing message in the SENDING state whose id is a random UUID; for
        // server-sent messages that id is later replaced by the server mid.
        CallbackWrapper message = new CallbackWrapper();
        message.setId(UUID.randomUUID() + "");
        message.setReceiverId(targetUid);
        message.setSenderId(currentUserId);
        message.setTimestamp(System.currentTimeMillis());
        message.setStatus(SendStatus.SENDING);
        message.setType(contentType);
        return message;
    }

    private CallbackWrapper createMessageWithAvatar(MessageType contentType) {
        // Same fields as createMessage, plus the sender's avatar when cached user info exists; all
        // send methods in this activity use this variant.
        CallbackWrapper message = new CallbackWrapper();
        message.setId(UUID.randomUUID() + "");
        message.setReceiverId(targetUid);
        message.setSenderId(currentUserId);
        message.setTimestamp(System.currentTimeMillis());
        message.setStatus(SendStatus.SENDING);
        message.setType(contentType);
        // The avatar stays unset when no user info is cached.
        if (AppSession.getCachedUserInfo(getApplicationContext()) != null) {
            message.setAvatar(AppSession.getCachedUserInfo(getApplicationContext()).getCdn_avatar());
        }

        return message;
    }

    private void initInputLayout() {
        // The helper takes the bound input views through a builder and manages their show/hide
        // state; build() must be called last.
        final InputLayoutHelper inputLayout = InputLayoutHelper.create(this);
        inputLayout.setContentLayout(mLlContent)
                .setSendButton(mBtnSend)
                .setEditText(mEtContent)
                .setBottomLayout(mRlBottomLayout)
                .setEmotionLayout(mLlEmotion)
                .setAddLayout(mLlAdd)
                .setAddButton(mIvAdd)
                .setEmotionButton(mIvEmo)
                .setAudioButton(mBtnAudio)
                .setAudioIcon(mIvAudio)
                .build();

        mRvChat.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The list's bottom edge moving up, for example when the keyboard opens, triggers
                // a scroll to the newest item.
                if (bottom < oldBottom) {
                    // The scroll is posted so that it runs after the new layout pass, and it is
                    // skipped when the list is empty, since position -1 is invalid.
                    mRvChat.post(new Runnable() {
                        @Override
                        public void run() {
                            if (chatAdapter.getItemCount() > 0) {
                                mRvChat.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                            }
                        }
                    });
                }
            }
        });
        mRvChat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list closes the emoji and add panels, drops input focus and resets
                // the emoji icon; returning false lets the list still handle the touch and scroll.
                inputLayout.setEmotionVisible(false);
                inputLayout.hidePanels();
                mEtContent.clearFocus();
                mIvEmo.setImageResource(R.mipmap.ic_emoji);
                return false;
            }
        });

        mBtnAudio.setOnFinishedRecordListener(new RecordButton.OnRecordFinishedListener() {
            @Override
            public void onFinished(String audioPath, int duration) {
                ChatLog.debug("录音结束回调");
                // 发送语音
                File file = new File(audioPath);
                // The recording is sent only if its file exists at the reported path.
                if (file.exists()) {
                    sendAudio(audioPath, duration);
                }

            }
        });
    }

    private void playAudio(View view, int position) {
        // The tapped bubble's icon is stored before playback starts, so the completion listener
        // and the click toggle can reset it later.
        final ImageView myVoiceIconView = (ImageView) view.findViewById(R.id.ivAudio);
        playingAudioIcon = myVoiceIconView;
        // Any earlier playback is stopped first, so only one clip sounds at a time.
        AudioPlayer.stop();
        myVoiceIconView.setBackgroundResource(R.drawable.audio_animation_right_list);
        // The background set just above is an animation list, which is why the cast to
        // AnimationDrawable holds.
        AnimationDrawable myVoiceAnimation = (AnimationDrawable) myVoiceIconView.getBackground();
        myVoiceAnimation.start();
        // The content is looked up again by adapter position, and its local path must already be
        // set by the caller or by a finished download.
        AudioContent content = ((AudioContent) chatAdapter.getData().get(position).getContent());
        //播放这个音频内容
        AudioPlayer.play(this, content.getLocalPath(), new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                ChatLog.debug("开始播放结束");
                // On completion the icon returns to the still frame, the toggle state is cleared,
                // and the player is released.
                playingAudioIcon.setBackgroundResource(R.mipmap.audio_animation_list_right_3);
                playingAudioIcon = null;
                AudioPlayer.release();
            }
        });
    }

    /**
     * 打开图片查看器
     *
     * @param localPath
     * @param view
     */
    private void openImageViewer(String localPath, View view) {
        // The viewer gets a one-item list at position 0, plus the bubble's screen position and
        // size, so it can start its own transition from the bubble.
        Intent intent = new Intent(this, PhotoActivity.class);
        ArrayList<String> urlList = new ArrayList<>();
        urlList.add(localPath);
        intent.putExtra("images", urlList);
        intent.putExtra("position", 0);
        int[] location = new int[2];
        // getLocationOnScreen fills location with the x and y of the view's top-left corner.
        view.getLocationOnScreen(location);
        intent.putExtra("locationX", location[0]);
        intent.putExtra("locationY", location[1]);

        intent.putExtra("width", view.getWidth());
        intent.putExtra("height", view.getHeight());
        startActivity(intent);
        // Passing 0 for both animations turns off the default activity transition.
        overridePendingTransition(0, 0);
    }

    /**
     * 打开视频播放器
     *
     * @param localPath
     */
    private void openVideoPlayer(String localPath) {
        Intent intent = new Intent(this, PlayerActivity.class);
        // The player receives a local file path under the "url" key.
        intent.putExtra("url", localPath);
        startActivity(intent);
    }

    /*
     * 下拉刷新操作
     * */
    @Override
    public void onRefresh() {
        // Pull-to-refresh and onCreate both load pages through loadHistory.
        loadHistory();
    }

    private void loadHistory() {
        // Once the last page is known, the spinner is stopped here; otherwise it would keep
        // spinning with no request in flight.
        if (noMoreHistory) {
            mSwipeRefresh.setRefreshing(false);
            return;
        }
        // An empty list sends an empty last mid; otherwise the mid of the last item in the adapter
        // is sent as the paging anchor.
        String lastMid = "";
        if (chatAdapter.getData() != null && chatAdapter.getData().size() > 0) {
            CallbackWrapper callbackWrapper = chatAdapter.getItem(chatAdapter.getData().size() - 1);
            lastMid = callbackWrapper.getMid();
        }
        // Requests 30 messages per page; the same 30 is the threshold below for detecting the last
        // page.
        ApiService2.loadMessages(getApplicationContext(), sessionId, lastMid, "0", "30", new LoadingObserver<MessageBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                mSwipeRefresh.setRefreshing(false);
            }


            @Override
            public void onSuccess(MessageBean messageBean) {
                // A page with fewer than 30 items is the last one: for example, 18 results set
                // noMoreHistory, and every later refresh returns at once.
                if (messageBean.getList().size() < 30) {
                    noMoreHistory = true;
                }

                // Converted messages are appended at the end of the list and the view jumps to the
                // last item.
                chatAdapter.addData(MessageConverter.convertMessages(messageBean.getList()));
                chatAdapter.notifyDataSetChanged();
                mRvChat.scrollToPosition(chatAdapter.getItemCount() - 1);
                mSwipeRefresh.setRefreshing(false);
            }


        });

    }


    /**
     * 发送语音消息,音频消息没有预览图
     *
     * @param audioPath
     * @param duration
     */
    private void sendAudio(String audioPath, int duration) {
        // Audio has no preview image; the message holds only the local path and duration until the
        // upload callback adds the remote URL.
        final CallbackWrapper audioMessage = createMessageWithAvatar(MessageType.AUDIO);
        AudioContent audioContent = new AudioContent();
        audioContent.setLocalPath(audioPath);
        audioContent.setDuration(duration);
        audioMessage.setContent(audioContent);
        chatAdapter.addData(audioMessage);
        mRvChat.scrollToPosition(chatAdapter.getItemCount() - 1);
        uploadMessage(audioMessage);
    }

    /**
     * 发送文件消息
     *
     * @param from
     * @param to
     * @param path 文件路径
     */
    private void sendFile(String from, String to, String path) {
        // Files are not uploaded; the message is added with its local path, name and size and is
        // switched to SENT by markSentDelayed.
        final CallbackWrapper fileMessage = createMessageWithAvatar(MessageType.FILE);
        FileContent fileContent = new FileContent();
        fileContent.setLocalPath(path);
        fileContent.setDisplayName(FileUtils.getFileName(path));
        fileContent.setSize(FileUtils.getFileSize(path));
        fileMessage.setContent(fileContent);
        chatAdapter.addData(fileMessage);
        markSentDelayed(fileMessage);
    }


    /**
     * 发送一张图片
     *
     * @param pictBean
     */
    private void sendImage(LocalMedia pictBean) {
        // Each picked image becomes its own message and upload, so picking several images sends
        // several messages.
        final CallbackWrapper imageMessage = createMessageWithAvatar(MessageType.IMAGE);
        ImageContent content = new ImageContent();
        // The picker's compressed file is shown as the thumbnail while the original path is the
        // file that gets uploaded.
        content.setThumbPath(pictBean.getCompressPath()); //设置缩略图的路径
        content.setLocalPath(pictBean.getPath());
        imageMessage.setContent(content);
        chatAdapter.addData(imageMessage);
        mRvChat.scrollToPosition(chatAdapter.getItemCount() - 1);
        uploadMessage(imageMessage);
    }

    private void sendMessageToServer(CallbackWrapper message) {
        //发送消息给服务器

        String type = MessageConverter.toTypeCode(message.getType());
        // For text the payload is the message itself, and for media it is the remote URL set by
        // the upload callback; a type with no case keeps the empty string.
        String content = "";
        switch (message.getType()) {
            case TEXT:
                content = ((TextContent) (message.getContent())).getMessage();
                break;
            case AUDIO:
                content = ((AudioContent) (message.getContent())).getRemoteUrl();
                break;
            case IMAGE:
                content = ((ImageContent) (message.getContent())).getRemoteUrl();
                break;
            case FILE:
                content = ((FileContent) (message.getContent())).getRemoteUrl();
                break;
            case VIDEO:
                content = ((VideoContent) (message.getContent())).getRemoteUrl();
                break;
            default:
                break;
        }
        //向服务器发送消息
        ApiService2.sendMessage(getApplicationContext(), targetUid, content, type, new LoadingObserver<SendMessageBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                // The failed message is found by identity in the adapter list so that only its row
                // is redrawn.
                message.setStatus(SendStatus.FAILED);
                chatAdapter.notifyItemChanged(chatAdapter.getData().indexOf(message));
            }

            @Override
            public void onSuccess(SendMessageBean messageBean) {
                //将消息中的mid替换
                int changeIndex = 0;
                // The row is found by comparing the temporary id, so this lookup must run before
                // setId replaces that id with the server mid.
                for (int i = 0; i < chatAdapter.getData().size(); i++) {
                    CallbackWrapper callbackWrapperI = chatAdapter.getData().get(i);
                    if (message.getId().equals(callbackWrapperI.getId())) {
                        changeIndex = i;
                    }
                }

                // The server mid becomes both the mid and the id, so this message can be matched
                // and used as a paging anchor like the history items.
                message.setMid(messageBean.getMid());
                message.setStatus(SendStatus.SENT);
                message.setId(messageBean.getMid());
                chatAdapter.notifyItemChanged(changeIndex);
            }
        });

    }


    /**
     * 发送文本消息
     *
     * @param textContent 文本内容
     */
    private void sendText(String textContent) {
        // Text skips the upload step and goes straight to the server after being shown as SENDING.
        final CallbackWrapper textMessage = createMessageWithAvatar(MessageType.TEXT);
        TextContent textContent1 = new TextContent();
        textContent1.setMessage(textContent);
        textMessage.setContent(textContent1);
        chatAdapter.addData(textMessage);
        mRvChat.scrollToPosition(chatAdapter.getItemCount() - 1);
        //发送给服务器
        sendMessageToServer(textMessage);
    }


    /**
     * 发送视频
     *
     * @param pictBean
     */
    private void sendVideo(LocalMedia pictBean) {
        // Before the video is uploaded, a frame is taken from the local file and saved as a
        // preview image whose path is stored in the content's extra field.
        final CallbackWrapper videoMessage = createMessageWithAvatar(MessageType.VIDEO);
        String myPath = pictBean.getPath();
        //取第一帧图片
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        // Requires a readable local file path from the picker.
        media.setDataSource(myPath);// 本地视频的路径

        // getFrameAtTime with no argument returns a frame chosen by the retriever; the retriever
        // is released right after.
        Bitmap bitmap = media.getFrameAtTime();
        try {
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //将位图写入文件系统
        String fileName = System.currentTimeMillis() + ".jpg";
        // The name uses the current time in milliseconds, so two videos in the same millisecond
        // would share one preview file.
        String bitPath = Environment.getExternalStorageDirectory() + "/" + fileName;
        File bitFile = new File(bitPath);
        FileOutputStream out = null;
        try {
            // An existing file with that name is deleted and written again, not appended to.
            if (bitFile.exists()) {
                bitFile.delete();
            }
            out = new FileOutputStream(bitFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out); //将位图写入文件系统
            out.flush();
        } catch (Exception e) {
            ChatLog.debug("视频缩略图路径获取失败：" + e.toString());
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }

        FileContent fileContent = new VideoContent();
        // The preview path goes into the extra field, and the local path still points at the
        // original video, which is what uploadMessage sends.
        fileContent.setExtra(bitPath);
        //视频临时路径：
        fileContent.setLocalPath(pictBean.getPath());
        videoMessage.setContent(fileContent);
        chatAdapter.addData(videoMessage);
        mRvChat.scrollToPosition(chatAdapter.getItemCount() - 1);
        uploadMessage(videoMessage);

    }


    /**
     * 启动ChatActivity
     *
     * @param context
     * @param sessionId
     * @param user
     */
    public static void start2(Context context, String sessionId, SessionItemTargetBean user) {
        // The target user is passed as a Gson JSON string and rebuilt with Gson in onCreate, so
        // the bean only needs to be Gson-serializable.
        Intent intent = new Intent(context, ChatActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(user);
        intent.putExtra(EXTRA_SESSION_ID_KEY, sessionId);
        intent.putExtra(EXTRA_USER_KEY, json);
        context.startActivity(intent);
    }


    private void markSentDelayed(final CallbackWrapper message) {
        //设置自动滚动
        mRvChat.scrollToPosition(chatAdapter.getItemCount() - 1);
        // Marks the message SENT after 2000 ms with no network call, then redraws its row, found
        // by matching the message id.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                message.setStatus(SendStatus.SENT);
                int changeIndex = 0;
                // The loop keeps the last matching index; if nothing matches, row 0 is redrawn.
                for (int i = 0; i < chatAdapter.getData().size(); i++) {
                    CallbackWrapper callbackWrapperI = chatAdapter.getData().get(i);
                    if (message.getId().equals(callbackWrapperI.getId())) {
                        changeIndex = i;
                    }
                }
                chatAdapter.notifyItemChanged(changeIndex);
            }
        }, 2000);
    }

    private void uploadMessage(CallbackWrapper message) {
        // Only file-based messages reach here, and the message itself is passed to the uploader so
        // that it comes back in the callbacks.
        String localPath = ((FileContent) (message.getContent())).getLocalPath();
        OssUploader.uploadFile(getApplicationContext(), message, localPath, this);
    }


    /**
     * 成功回调
     *
     * @param request
     * @param result
     */
    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result, String resultUrl, CallbackWrapper message) {
        ((FileContent) (message.getContent())).setRemoteUrl(resultUrl);
        // The thumbnail URLs add OSS processing parameters to the uploaded URL: a 200x200 resize
        // for images, and a first-frame 200x200 snapshot for videos.
        if (message.getContent() instanceof ImageContent) {
            //图片类型的缩略图
            ((ImageContent) (message.getContent())).setThumbUrl(resultUrl + "?x-oss-process=image/resize,w_200,h_200");
        } else if (message.getContent() instanceof VideoContent) {
            ((VideoContent) (message.getContent())).setThumbUrl(resultUrl + "?x-oss-process=video/snapshot,t_0,m_fast,w_200,h_200,ar_auto");

        }
        // The server message is sent only after the upload has succeeded, because its payload is
        // the remote URL set just above.
        sendMessageToServer(message);
        Log.e("mamz", "result=" + result);
    }

    /**
     * 失败回调
     *
     * @param request
     * @param clientExcepion
     * @param serviceException
     */
    @Override
    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException, CallbackWrapper message) {
        // A failure toast is shown only for image, video and audio.
        message.setStatus(SendStatus.FAILED);
        // The row is found by identity in the adapter list and redrawn to show the FAILED state.
        chatAdapter.notifyItemChanged(chatAdapter.getData().indexOf(message));

        if (message.getContent() instanceof ImageContent) {
            showInfoToast("图片上传失败");
        } else if (message.getContent() instanceof VideoContent) {
            showInfoToast("视频上传失败");
        } else if (message.getContent() instanceof AudioContent) {
            showInfoToast("音频上传失败");
        }
        Log.e("mamz", "clientExcepion=" + clientExcepion + " serviceException=" + serviceException);
    }

    /**
     * 上传进度
     *
     * @param request
     * @param currentSize
     * @param totalSize
     */
    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize, CallbackWrapper message) {
        // Progress is only logged; no progress indicator is updated.
        Log.e("mamz", "currentSize=" + currentSize);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers return without RESULT_OK and are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE:
                    // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // Every selected item is sent as its own message, in the order the picker
                    // returns them.
                    for (LocalMedia media : selectList) {
                        ChatLog.debug("获取图片路径成功:" + media.getPath());
                        sendImage(media);
                    }
                    break;
                case REQUEST_VIDEO:
                    // 视频选择结果回调
                    List<LocalMedia> selectList2 = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia media : selectList2) {
                        ChatLog.debug("获取视频路径成功:" + media.getPath());
                        sendVideo(media);
                    }
                    break;
                case REQUEST_FILE:
                    // The file path is read from the "result_file_path" extra of the returned
                    // intent.
                    String filePath = data.getStringExtra("result_file_path");
                    ChatLog.debug("获取到的文件路径:" + filePath);
                    sendFile(currentUserId, targetUid, filePath);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user id is read on every screen creation, before initView, so messages built later
        // carry the current login as sender.
        currentUserId = AppSession.getUid(getApplicationContext());
        setContentView(R.layout.activity_chat);
        // Sets the status bar and navigation bar colors, uses dark status bar text, and turns on
        // system-window fitting and keyboard handling for this screen.
        ImmersionBar.with(this).statusBarColorInt(0xfff3f3f3)
                .statusBarDarkFont(true)
                .navigationBarColorInt(0xfff3f3f3)
                .fitsSystemWindows(true)
                .keyboardEnable(true)
                .init();
        initView();
        // The intent is read after initView but before loadHistory, since loadHistory needs
        // sessionId and sends need targetUid.
        Intent callerIntent = getIntent();

        sessionId = callerIntent.getStringExtra(EXTRA_SESSION_ID_KEY);

        //拿到聊天对象的信息，标题和uid
        String targetUserJson = callerIntent.getStringExtra(EXTRA_USER_KEY);
        Gson gson = new Gson();
        targetUser = gson.fromJson(targetUserJson, SessionItemTargetBean.class);
        targetUid = targetUser.getUid();

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // The built-in title is hidden; the target's username is shown through setToolbarTitle
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        myToolbar.setNavigationIcon(R.mipmap.personal_back);
        bindBackButton();
        setToolbarTitle(targetUser.getUsername());
        // Loads the first history page as soon as the screen opens; later pages come from
        // pull-to-refresh.
        loadHistory();

    }

    @OnClick({R.id.btn_send, R.id.rlVideo, R.id.rlPhoto})
    public void onViewClicked(View view) {
        // The send button posts the current text and then clears the field; the photo and video
        // buttons open pickers whose results come back to onActivityResult.
        switch (view.getId()) {
            case R.id.btn_send:
                String content = mEtContent.getText().toString();
                sendText(content);
                mEtContent.setText("");
                break;
            case R.id.rlPhoto:
                //点击了照片
                PictureSelectorHelper.startImagePicker(this, REQUEST_IMAGE);
                break;
            case R.id.rlVideo:
                //点击了视频
                PictureSelectorHelper.startVideoPicker(this, REQUEST_VIDEO);
                break;
        }
    }
}
