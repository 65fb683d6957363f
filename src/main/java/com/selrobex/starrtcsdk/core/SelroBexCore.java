/*
 * Holds the SDK's process-wide media settings in static fields and a lazily created single
 * instance that fronts one StarSocket; most operations build a message or forward their arguments
 * to that socket, and socket events come back through the inner StarSocketCallback. Settings flow
 * from the SDK preferences file through loadPreferences. applyCropType then derives the big and
 * small video sizes and the camera preview size, and probes hardware encoders for SPS/PPS.
 * applyGlobalSettings hands the result to the socket. appContext must be set before any init
 * method, because every preference read and write goes through it. Calls and streams share
 * integer-keyed maps, the sessionActive flag and currentPeerId, which both outgoing call methods
 * and the incoming control-message handler update.
 */
package com.selrobex.starrtcsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Handler;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.apiInterface.IXHErrorCallback;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.camera.StarCameraManager;
import com.selrobex.starrtcsdk.core.hard_codec.MediaCodecEncoderType;
import com.selrobex.starrtcsdk.core.hard_codec.StarHardEncoder;
import com.selrobex.starrtcsdk.core.im.callback.IStarCallback;
import com.selrobex.starrtcsdk.core.im.callback.IStarSocketCallback;
import com.selrobex.starrtcsdk.core.im.listener.IStarEchoTestListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMC2CListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMChatroomListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMGroupListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarLiveListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarUserStatusListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipP2PListener;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.live.StarLiveType;
import com.selrobex.starrtcsdk.core.live.StarLiveUserInfo;
import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.player.gl_video.MediaGLSurfaceView;
import com.selrobex.starrtcsdk.core.player.texture_video.TextureVideoView;
import com.selrobex.starrtcsdk.core.pusher.IXHRecorder;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.core.utils.CrashHandler;
import com.selrobex.starrtcsdk.core.utils.DeviceUtils;
import com.selrobex.starrtcsdk.core.utils.Size;
import com.selrobex.starrtcsdk.core.utils.StarLog;
import com.selrobex.starrtcsdk.socket.StarScheduleInfo;
import com.selrobex.starrtcsdk.socket.StarSocket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * RTC SDK核心类：完成IM、直播、语音等功能
 */
public class
SelroBexCore {
    /**
     * Sample rate in Hz for the throwaway AudioRecord that the AEC, AGC and NS probes open; only
     * createAudioRecord reads it.
     */
    private static final int audioSampleRate = 8000;
    /**
     * Must be assigned before any init method, preference helper or loadCropType runs, since each
     * of them dereferences it to open the SDK preferences file.
     */
    public static Context appContext;
    /**
     * Created on the first getInstance call and never cleared in this class, so all instance state
     * lives for the rest of the process.
     */
    private static SelroBexCore instance;
    @KeepMe
    public static boolean videoEnable = true;
    @KeepMe
    public static boolean audioEnable = true;
    @KeepMe
    public static boolean hardEncode;
    @KeepMe
    public static boolean hardDecode;
    @KeepMe
    public static boolean openGLESEnable = true;
    @KeepMe
    public static boolean openSLESEnable;
    @KeepMe
    public static int mediaCodecColorFormat = 21;
    /**
     * Recomputed by applyCropType through isSporrtHardEncode, which returns false at once while
     * this is false, so once it drops to false it stays false and applyHardEncode always falls
     * back to software.
     */
    private static boolean hardEncodeSupported = true;


    @KeepMe
    public static XHConstants.XHAudioStreamTypeEnum audioStreamType;
    @KeepMe
    public static XHConstants.XHCropTypeEnum cropTypeEnum;
    @KeepMe
    public static XHConstants.XHAudioCodecConfigEnum audioCodecType;
    @KeepMe
    public static XHConstants.XHVideoCodecConfigEnum videoCodecType;
    @KeepMe
    public static XHConstants.XHAudioSourceEnum audioSource;
    /**
     * Display names looked up from the matching XHConstants name arrays by enum ordinal whenever
     * the enum is set, so they always follow the last assignment made through this class.
     */
    @KeepMe
    public static String audioSourceName;
    @KeepMe
    public static String audioStreamTypeName;
    @KeepMe
    public static String audioCodecTypeName;
    @KeepMe
    public static String videoCodecTypeName;
    @KeepMe
    private static String IM_SERVER_URL = "";
    @KeepMe
    private static String CHAT_ROOM_SERVER_URL = "";
    @KeepMe
    private static String LIVE_SRC_SERVER_URL = "";
    @KeepMe
    private static String LIVE_VDN_SERVER_URL = "";
    @KeepMe
    private static String STAR_LOGIN_URL = "";
    @KeepMe
    private static String VOIP_SERVER_URL = "";

    @KeepMe
    private static String IM_SCHEDULE_URL = "";
    @KeepMe
    private static String LIVE_SRC_SCHEDULE_URL = "";
    @KeepMe
    private static String LIVE_VDN_SCHEDULE_URL = "";
    @KeepMe
    private static String CHAT_ROOM_SCHEDULE_URL = "";

    @KeepMe
    public static Boolean isIotDevice;
    @KeepMe
    public static Boolean isCamera2Enable;
    @KeepMe
    public static int defaultCameraIndex = -1;
    @KeepMe
    public static int defaultCameraMirror = -1;
    @KeepMe
    public static boolean rnnEnable;
    @KeepMe
    public static boolean audioProcessEnable = true;
    @KeepMe
    public static int audioProcessQulity = -1;
    @KeepMe
    public static boolean audioProcessNSEnable = true;
    @KeepMe
    public static boolean audioProcessAGCEnable = true;
    @KeepMe
    public static boolean audioProcessAECEnable = true;
    @KeepMe
    public static int audioProcessAECDelay;

    @KeepMe
    public static int gopSmall = 2;
    @KeepMe
    public static int gopBig = 2;
    @KeepMe
    public static int fpsBig = -1;
    @KeepMe
    public static int fpsSmall = -1;
    @KeepMe
    public static int bigVideoW;
    @KeepMe
    public static int bigVideoH;
    @KeepMe
    public static int bitRateBig = -1;
    @KeepMe
    public static int smallVideoW;
    @KeepMe
    public static int smallVideoH;
    @KeepMe
    public static int bitRateSmall = -1;
    @KeepMe
    public static int audioBitRate = -1;
    @KeepMe
    public static int cameraPreviewW;
    @KeepMe
    public static int cameraPreviewH;
    @KeepMe
    private static List previewSizes;

    @KeepMe
    public static int currentNetIQInterval;

    @KeepMe
    public static int currentVideoWidth;
    @KeepMe
    public static int currentVideoHeight;
    @KeepMe
    public static int currentFPS;
    @KeepMe
    public static int currentBitRate;
    @KeepMe
    public static int currentAudioBitRate;

    /**
     * Small-stream counterparts of the current values; setCustomDefaultSettings zeroes all four,
     * which turns the small stream off for the no-crop type.
     */
    @KeepMe
    public static int currentVideoWidthSmall;
    @KeepMe
    public static int currentVideoHeightSmall;
    @KeepMe
    public static int currentFPSSmall;
    @KeepMe
    public static int currentBitRateSmall;


    @KeepMe
    public static int videoDropBytes;
    @KeepMe
    public static int videoTotalBytes;
    @KeepMe
    public static int audioDropBytes;
    @KeepMe
    public static int audioTotalBytes;
    @KeepMe
    public static int realTimeDropBytes;
    @KeepMe
    public static int realTimeTotalBytes;

    @KeepMe
    public static int currentUploadSpeed;
    @KeepMe
    public static int currentUploadSpeed2;
    @KeepMe
    public static int currentDownloadSpeed;

    @KeepMe
    public static byte[] spsLandscape;
    @KeepMe
    public static byte[] ppsLandscape;
    @KeepMe
    public static byte[] spsPortrait;
    @KeepMe
    public static byte[] ppsPortrait;

    @KeepMe
    public static String mediaCodecEncoderType = MediaCodecEncoderType.PRIMARY;
    @KeepMe
    public static boolean dynamicBitrateAndFpsEnable;
    @KeepMe
    public static boolean ctrlFps = true;
    @KeepMe
    public static boolean voipP2PEnable;
    @KeepMe
    public static int customVideoEnable = 1;
    @KeepMe
    public static int customAudioEnable = 1;
    @KeepMe
    public static int cameraPreviewFramrate = 30000;
    @KeepMe
    private long audioDataIndex;

    @KeepMe
    public static IXHErrorCallback gloableErrorCallback;
    private Handler callbackHandler;

    private IXHResultCallback saveListCallback;
    /**
     * Each result callback holds the callback of the latest request of its kind, and a new request
     * replaces it, so overlapping requests of one kind share the last callback.
     */
    private IXHResultCallback queryListCallback;
    private IXHResultCallback deleteListCallback;
    private IXHResultCallback liveUserNumCallback;
    private IXHResultCallback roomOpCallback;
    private IXHResultCallback aliveUserListCallback;
    private IStarLiveListener meetingListener;
    private IStarLiveListener roomListener;
    private IStarEchoTestListener echoTestListener;

    private AtomicBoolean voipStarted = new AtomicBoolean(false);
    /**
     * Set by startVoipWithPusher and cleared by the hang-up, refuse and busy branches of both
     * control-message handlers.
     */
    public static Boolean customConfigLoaded = false;

    public static String cropTypeName = "大图：368*640 | 小图：80*160";
    public static String codecTypeDesc = "视频 H264 | 音频 OPUS";
    public static String encoderLabel = "硬编";

    private ArrayList pushers = new ArrayList<StarVideoPusher>();

    private StarSocket socket;
    private String selfId;
    private String appKey;
    private String loginToken;
    private Map peerStreamMap;
    /**
     * Index to Boolean, true once startVideoPush registers this side's upload for that index.
     * setBigVideo, setSmallVideo and setNullVideo use it to choose peer-stream over VDN download
     * config, and stopVideoPush uses it to pick its teardown path.
     */
    private Map remotePlayerMap;
    private Map localPlayerMap;
    private Map livePlayerMap;
    /**
     * Index to whether this side pushes in that call: true for startP2PPush, startVoipWithPusher
     * and startVoipCall, false for invitations, startVoipPlayback and startVoipTransfer.
     */
    private Map pushingFlagMap;
    /**
     * Index to a list of StarLiveUserInfo; preview and loopback use the indexes BusinessIndexUtils
     * gives for "preview" and "loopback".
     */
    private Map liveUserInfoMap;
    /**
     * Index to a 7-byte array, one slot per keepWatchId: 1 is the default, setBigVideo writes 2,
     * and setNullVideo writes 0 to every slot. The whole array is sent to the socket after each
     * change.
     */
    private Map downloadConfigMap;
    private String serverAddress;
    /**
     * Caller recorded by startVoipPlayback; also settable through the static setter.
     */
    private String voipTargetId;

    private IStarCallback starCallback;
    private ArrayList liveListeners;
    /**
     * Both listener lists are created on the first add and may hold the same listener more than
     * once.
     */
    private ArrayList chatroomListeners;
    private IStarIMC2CListener c2cListener;
    private IStarIMGroupListener groupListener;
    private IStarVoipListener voipListener;
    private IStarVoipP2PListener voipP2PListener;
    private IStarUserStatusListener userStatusListener;

    private StarVideoPusher previewPusher;
    /**
     * Four pusher slots, each replaced by its own start method; encodeLevelDown forwards to every
     * slot that is non-null.
     */
    private StarVideoPusher loopbackPusher;
    private StarVideoPusher videoPusher;
    private StarVideoPusher p2pPusher;
    private StarScheduleInfo scheduleInfo;

    /**
     * Empty string means no current peer; onControlMessage accepts call codes only from this id
     * while a session is active.
     */
    private String currentPeerId;
    private String logTag = "SelroBexCore";
    /**
     * Holds one pending call-accept timeout at most; see startTimeoutTimer and cancelTimeoutTimer.
     */
    private Timer timeoutTimer;
    private TimerTask timeoutTask;

    /**
     * Round number stored by startStatsTimer each time the stats timer restarts.
     */
    public static int statsRound = 0;
    private static Timer statsTimer;
    private static TimerTask statsTimerTask;
    public static int pendingCount = 0;
    /**
     * stopStatsTimer puts -1 into this queue each time it runs, whether or not a timer was active.
     */
    public static BlockingQueue stopSignalQueue = new LinkedBlockingQueue();
    private final int invalidId = -1;
    /**
     * Static and shared across the process. It is true while a call or live session holds the
     * line, and together with currentPeerId it decides whether onControlMessage takes an incoming
     * invitation or turns it away.
     */
    private static AtomicBoolean sessionActive = new AtomicBoolean(false);
    /**
     * Set through setLoggedIn and cleared by logout; isLoggedIn reads it.
     */
    private boolean loggedIn = false;
    private boolean initialized = false;
    /**
     * Gates sendMsgDataToFar: while false, every direct-link VoIP message is dropped without
     * error. endVoipSession clears it.
     */
    private boolean p2pConnected = false;


    private SelroBexCore() {
        this.loggedIn = false;
        this.p2pConnected = false;
        this.audioDataIndex = 0L;
        this.voipStarted = new AtomicBoolean(false);
        this.currentPeerId = "";
        this.pushers = new ArrayList<>();
        this.serverAddress = null;   //在server address还没被配置前，不能执行socket connect
        this.initialized = false;

        // The socket is built with a StarSocketCallback bound to this instance, so events can
        // reach this object as soon as the socket exists.
        this.socket = new StarSocket(new StarSocketCallback());
        this.peerStreamMap = new HashMap();
        this.remotePlayerMap = new HashMap();
        this.localPlayerMap = new HashMap();
        this.livePlayerMap = new HashMap();
        this.pushingFlagMap = new HashMap();
        this.liveUserInfoMap = new HashMap();
        this.downloadConfigMap = new HashMap();
    }


    /**
     * Static accessors and setters that take the instance explicitly give code outside this class,
     * such as StarSocketCallback, access to private state; they read or write the field and
     * nothing else.
     */
    public static Map getLiveViewMap(SelroBexCore instance) {
        return instance.livePlayerMap;
    }

    public static ArrayList getLiveListeners(SelroBexCore instance) {
        return instance.liveListeners;
    }

    public static Map getLiveUserInfoMap(SelroBexCore instance) {
        return instance.liveUserInfoMap;
    }

    public static Map getPeerStreamMap(SelroBexCore instance) {
        return instance.peerStreamMap;
    }

    public static AtomicBoolean getSessionActive() {
        return sessionActive;
    }

    public static Map getDownloadConfigMap(SelroBexCore instance) {
        return instance.downloadConfigMap;
    }

    public static IXHResultCallback getAliveUserListCallback(SelroBexCore instance) {
        return instance.aliveUserListCallback;
    }

    public static IXHResultCallback setAliveUserListCallback(SelroBexCore instance, IXHResultCallback callback) {
        instance.aliveUserListCallback = callback;
        return callback;
    }

    /**
     * The encoder runs inside the socket library.
     */
    public static StarSocket getCodecManager(SelroBexCore instance) {
        return instance.socket;
    }

    public static String setVoipTargetId(SelroBexCore instance, String targetId) {
        instance.voipTargetId = targetId;
        return targetId;
    }

    public static IStarLiveListener getMeetingListener(SelroBexCore instance) {
        return instance.meetingListener;
    }

    public static IStarLiveListener getRoomListener(SelroBexCore instance) {
        return instance.roomListener;
    }

    public static IStarEchoTestListener getEchoTestListener(SelroBexCore instance) {
        return instance.echoTestListener;
    }

    /**
     * Probes AEC, AGC and NS in that order, and each probe writes 1 or 0 to its own NativeSuport
     * preference. Only initWithAudioFx and initWithAudioFxServers call it, so the other init paths
     * keep whatever values earlier runs stored.
     */
    private void initAudioEffects() {
        this.resetAec();
        this.resetAgc();
        this.resetNs();
    }

    public static IStarCallback getStarCallback(SelroBexCore instance) {
        return instance.starCallback;
    }

    /**
     * Fills every unset setting from the SDK preferences file. Fields with a null or -1 marker
     * keep any value set earlier, while the boolean switches and the video/audio enables are
     * reread on every call. It must run before applyCropType, which needs cropTypeEnum, the rates
     * and previewSizes.
     */
    private void loadPreferences() {
        // Null marks unset, so a value passed to setCustomDefaultConfig or setIotDevice before
        // init is kept.
        if (isIotDevice == null) {
            isIotDevice = false;
        }
        if (isCamera2Enable == null) {
            // Camera2 is enabled by default only on system version 23 or higher, for example false
            // on 22 and true on 23.
            isCamera2Enable = DeviceUtils.getSystemVersion() >= 23;
        }
        // Each int preference maps 1 to true and anything else to false. HardEncode, OpenglEnable,
        // OpenslEnable, DynamicBitrateAndFpsEnable and VoipP2PEnable default to off; the RNN and
        // audio-processing switches below default to on.
        if (getIntPref("HardEncode", 0) == 1) {
            hardEncode = true;
        } else {
            hardEncode = false;
        }
        if (getIntPref("OpenglEnable", 0) == 1) {
            openGLESEnable = true;
        } else {
            openGLESEnable = false;
        }
        if (getIntPref("OpenslEnable", 0) == 1) {
            openSLESEnable = true;
        } else {
            openSLESEnable = false;
        }
        if (getIntPref("DynamicBitrateAndFpsEnable", 0) == 1) {
            dynamicBitrateAndFpsEnable = true;
        } else {
            dynamicBitrateAndFpsEnable = false;
        }
        if (getIntPref("VoipP2PEnable", 0) == 1) {
            voipP2PEnable = true;
        } else {
            voipP2PEnable = false;
        }
        if (getIntPref("RnnEnable", 1) == 1) {
            rnnEnable = true;
        } else {
            rnnEnable = false;
        }
        if (getIntPref("AudioProcessAECEnable", 1) == 1) {
            audioProcessAECEnable = true;
        } else {
            audioProcessAECEnable = false;
        }
        if (getIntPref("AudioProcessAGCEnable", 1) == 1) {
            audioProcessAGCEnable = true;
        } else {
            audioProcessAGCEnable = false;
        }
        if (getIntPref("AudioProcessNSEnable", 1) == 1) {
            audioProcessNSEnable = true;
        } else {
            audioProcessNSEnable = false;
        }
        if (getIntPref("AudioProcessEnable", 1) == 1) {
            audioProcessEnable = true;
        } else {
            audioProcessEnable = false;
        }

        // Loaded only while still -1, so a quality set before init survives.
        if (audioProcessQulity == -1) {
            audioProcessQulity = getIntPref("AECConfigQulity", 1);
        }
        if (cropTypeEnum == null) {
            cropTypeEnum = loadCropType();
        }
        // The bitrate is loaded only together with its frame rate. A first run with empty
        // preferences gives big 15 fps at 500, small 5 fps at 100, and audio at 32.
        if (fpsBig == -1) {
            fpsBig = getIntPref("FpsBig", 15);
            bitRateBig = getIntPref("BitrateBig", 500);
        }
        if (fpsSmall == -1) {
            fpsSmall = getIntPref("FpsSmall", 5);
            bitRateSmall = getIntPref("BitrateSmall", 100);
        }
        if (audioBitRate == -1) {
            audioBitRate = getIntPref("AudioRate", 32);
        }
        // Unlike the marker-guarded fields, these two are read on every call, so a value set
        // before init is replaced by the stored one (default on).
        videoEnable = getIntPref("VideoEnable", 1) == 1;
        audioEnable = getIntPref("AudioEnable", 1) == 1;

        if (audioCodecType == null) {
            // Finds the constant whose ordinal equals the stored int among the first three
            // constants. If none matches, audioCodecType and its name stay null.
            int tmpCodecType = getIntPref("AudioCodecType", XHConstants.default_AudioCodecType);
            XHConstants.XHAudioCodecConfigEnum[] enums = XHConstants.XHAudioCodecConfigEnum.values();
            for (int i = 0; i < 3; i++) {//遍历存在sp中的type对应的type
                XHConstants.XHAudioCodecConfigEnum tmpType = enums[i];
                if (tmpType.ordinal() == tmpCodecType) {
                    SelroBexCore.audioCodecType = tmpType;
                    audioCodecTypeName = XHConstants.XHAudioCodecConfigEnumName[tmpType.ordinal()];
                }
            }
        }
        if (videoCodecType == null) {
            // Same ordinal lookup for the video codec, stopping at the first match.
            int tmpCodecType = getIntPref("VideoCodecType", XHConstants.default_VideoCodecType);
            XHConstants.XHVideoCodecConfigEnum[] enums = XHConstants.XHVideoCodecConfigEnum.values();
            for (int i = 0; i < 3; i++) {//遍历存在sp中的type对应的type
                XHConstants.XHVideoCodecConfigEnum tmpType = enums[i];
                if (tmpType.ordinal() == tmpCodecType) {
                    SelroBexCore.videoCodecType = tmpType;
                    videoCodecTypeName = XHConstants.XHVideoCodecConfigEnumName[tmpType.ordinal()];
                    break;
                }
            }
            // Runs only when hardware encoding is requested and the video codec was just loaded; a
            // failed probe switches hardEncode off for this session.
            if (hardEncode) {
                hardEncode = SelroBexCore.tryHardEncoder(videoCodecType);
            }
        }


        if (audioSource == null) {
            // Audio source and stream type both default to ordinal 1 when nothing is stored.
            int tmpSourceType = getIntPref("AudioSource", 1);
            XHConstants.XHAudioSourceEnum[] enums = XHConstants.XHAudioSourceEnum.values();
            for (int i = 0; i < 3; i++) {//遍历存在sp中的type对应的type
                XHConstants.XHAudioSourceEnum tmpType = enums[i];
                if (tmpType.ordinal() == tmpSourceType) {
                    SelroBexCore.audioSource = tmpType;
                    audioSourceName = XHConstants.XHAudioSourceEnumName[tmpType.ordinal()];
                    break;
                }
            }
        }
        if (audioStreamType == null) {
            int tmpStreamType = getIntPref("AudioStreamType", 1);
            XHConstants.XHAudioStreamTypeEnum[] enums = XHConstants.XHAudioStreamTypeEnum.values();
            for (int i = 0; i < 2; i++) {//遍历存在sp中的type对应的type
                XHConstants.XHAudioStreamTypeEnum tmpType = enums[i];
                if (tmpType.ordinal() == tmpStreamType) {
                    SelroBexCore.audioStreamType = tmpType;
                    audioStreamTypeName = XHConstants.XHAudioStreamTypeEnumName[tmpType.ordinal()];
                    break;
                }
            }
        }
        // Persists the stream type and pushes source and stream to the socket. It reads
        // audioSource, which must be resolved just above for that to work.
        this.setAudioStreamType(audioStreamType);
        // Falls back to the current field value when no encoder type is stored, so the default
        // stays PRIMARY.
        mediaCodecEncoderType = loadEncoderType();
        // Read last, so the size check in applyCropType has camera data when the init methods call
        // it next.
        previewSizes = StarCameraManager.getPreviewSizes(appContext);
    }


    /**
     * Marks the session active and records the peer before asking the socket to connect. Control
     * messages from this peer then pass the currentPeerId filter in onControlMessage, and other
     * callers are turned away as busy.
     */
    private void setCurrentPeerIdAndStart(String callId) {
        sessionActive.set(true);
        this.currentPeerId = callId;
        this.socket.connectPeer(callId);
    }


    public static IStarUserStatusListener getUserStatusListener(SelroBexCore instance) {
        return instance.userStatusListener;
    }


    /**
     * The sps/pps arrays are concatenated by reference, so the log shows whether they are null or
     * set, not their bytes.
     */
    private void logInitState() {
        StarLog.d("after initSDK", "isIotDevice " + isIotDevice);
        StarLog.d("after initSDK", "isCamera2Enable " + isCamera2Enable);
        StarLog.d("after initSDK", "defaultCameraIndex " + defaultCameraIndex);
        StarLog.d("after initSDK", "hardEncode " + hardEncode);
        StarLog.d("after initSDK", "openGLESEnable " + openGLESEnable);
        StarLog.d("after initSDK", "openSLESEnable " + openSLESEnable);
        StarLog.d("after initSDK", "dynamicBitrateAndFpsEnable " + dynamicBitrateAndFpsEnable);
        StarLog.d("after initSDK", "voipP2PEnable " + voipP2PEnable);
        StarLog.d("after initSDK", "rnnEnable " + rnnEnable);
        StarLog.d("after initSDK", "audioEnable " + audioEnable);
        StarLog.d("after initSDK", "cropTypeEnum " + cropTypeEnum);
        StarLog.d("after initSDK", "smallVideoW " + smallVideoW);
        StarLog.d("after initSDK", "smallVideoH " + smallVideoH);
        StarLog.d("after initSDK", "bigVideoW " + bigVideoW);
        StarLog.d("after initSDK", "bigVideoH " + bigVideoH);
        StarLog.d("after initSDK", "Landscape " + " sps=" + spsLandscape + "|pps=" + ppsLandscape);
        StarLog.d("after initSDK", "Portrait " + " sps=" + spsPortrait + "|pps=" + ppsPortrait);
        StarLog.d("after initSDK", "gopBig " + gopBig);
        StarLog.d("after initSDK", "gopSmall " + gopSmall);
        StarLog.d("after initSDK", "bigVideoW " + bigVideoW);
        StarLog.d("after initSDK", "bigVideoH " + bigVideoH);
        StarLog.d("after initSDK", "fpsBig " + fpsBig);
        StarLog.d("after initSDK", "bitRateBig " + bitRateBig);
        StarLog.d("after initSDK", "smallVideoW " + smallVideoW);
        StarLog.d("after initSDK", "smallVideoH " + smallVideoH);
        StarLog.d("after initSDK", "fpsSmall " + fpsSmall);
        StarLog.d("after initSDK", "bitRateSmall " + bitRateSmall);
        StarLog.d("after initSDK", "cameraPreviewW " + cameraPreviewW);
        StarLog.d("after initSDK", "cameraPreviewH " + cameraPreviewH);
        StarLog.d("after initSDK", "videoCodecTypeName " + videoCodecTypeName);
        StarLog.d("after initSDK", "audioCodecTypeName " + audioCodecTypeName);
        StarLog.d("after initSDK", "audioSourceName " + audioSourceName);
        StarLog.d("after initSDK", "audioStreamType " + audioStreamType);
        StarLog.d("after initSDK", "audioRate " + audioBitRate);
    }


    // Runs the timeout task once after five minutes
    private void startTimeoutTimer() {
        // Cancelling first keeps at most one pending timeout when a call is accepted again before
        // the earlier one fired.
        cancelTimeoutTimer();
        this.timeoutTimer = new Timer();
        this.timeoutTask = new AcceptedCallTimeoutTask(this);
        this.timeoutTimer.schedule(this.timeoutTask, 300000L);
    }

    /**
     * Does nothing when no timer is pending. Both references are nulled because a cancelled Timer
     * cannot schedule again, so startTimeoutTimer always builds new objects.
     */
    private void cancelTimeoutTimer() {
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }
        if (this.timeoutTask != null) {
            this.timeoutTask.cancel();
            this.timeoutTask = null;
        }
    }

    /**
     * Matches the stored name against the first 25 constants by toString, the form saveCropType
     * writes. It updates cropTypeName only on a match; a missing or unknown name returns the
     * STAR_VIDEO_CONFIG_360BW_640BH_180SW_320SH default.
     */
    private static XHConstants.XHCropTypeEnum loadCropType() {
        String savedCropType = appContext.getSharedPreferences("com.selrobex.sdk", 0)
                .getString("CropTypeEnum", XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_360BW_640BH_180SW_320SH.toString());
        XHConstants.XHCropTypeEnum[] enums = XHConstants.XHCropTypeEnum.values();
        for (int i = 0; i < 25; i++) {
            XHConstants.XHCropTypeEnum tmpcropTypeEnum = enums[i];
            if (tmpcropTypeEnum.toString().equals(savedCropType)) {
                cropTypeName = XHConstants.XHCropTypeEnumName[tmpcropTypeEnum.ordinal()];
                return tmpcropTypeEnum;
            }
        }
        return XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_360BW_640BH_180SW_320SH;
    }

    /**
     * The recorder is never started; the probes use it only for its audio session id. Its buffer
     * is ten times the platform minimum for 8 kHz mono 16-bit PCM. A null return means the
     * parameters were rejected, and each probe then stores 0.
     */
    private AudioRecord createAudioRecord() {
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, audioSampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, AudioRecord.getMinBufferSize(audioSampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT) * 10);
        } catch (IllegalArgumentException e) {
            StarLog.e(logTag, "AudioRecord invalid parameter");
        }
        return audioRecord;
    }

    /**
     * Checked by each probe together with the platform's isAvailable result.
     */
    private boolean hasMicrophone() {
        return (appContext.getPackageManager()).hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    public static IXHResultCallback setLiveUserNumCallback(SelroBexCore instance, IXHResultCallback callback) {
        instance.liveUserNumCallback = callback;
        return callback;
    }

    public static StarVideoPusher setLoopbackPusher(SelroBexCore instance, StarVideoPusher pusher) {
        instance.loopbackPusher = pusher;
        return pusher;
    }

    public static StarScheduleInfo setScheduleInfo(SelroBexCore instance, StarScheduleInfo info) {
        instance.scheduleInfo = info;
        return info;
    }


    /**
     * Returns true in exactly the cases applyCropType rejects. After setCustomDefaultConfig, that
     * is any type other than cropTypeEnum; before it, only the no-crop type.
     */
    public static Boolean isCropChanged(final XHConstants.XHCropTypeEnum cropType) {
        if (customConfigLoaded && cropType != cropTypeEnum) {
            return true;
        }
        if (!customConfigLoaded && cropType == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE) {
            return true;
        }
        return false;
    }

    public static String getServerAddress(SelroBexCore instance) {
        return instance.serverAddress;
    }

    public static String setCurrentPeerId(SelroBexCore instance, String peerId) {
        instance.currentPeerId = peerId;
        return peerId;
    }

    /**
     * Zeroes traffic counters and restores the current values from the configured ones, so
     * currentBitRate becomes bitRateBig (500 on a fresh install) and the small values follow the
     * small configuration.
     */
    public static void resetStats() {
        currentNetIQInterval = 1;
        videoDropBytes = 0;
        videoTotalBytes = 0;
        audioDropBytes = 0;
        audioTotalBytes = 0;
        realTimeDropBytes = 0;
        realTimeTotalBytes = 0;
        currentUploadSpeed = 0;
        currentUploadSpeed2 = 0;
        currentDownloadSpeed = 0;

        currentVideoWidth = bigVideoW;
        currentVideoHeight = bigVideoH;
        currentFPS = fpsBig;
        currentAudioBitRate = audioBitRate;
        currentBitRate = bitRateBig;

        currentVideoWidthSmall = smallVideoW;
        currentVideoHeightSmall = smallVideoH;
        currentFPSSmall = fpsSmall;
        currentBitRateSmall = bitRateSmall;
    }


    /**
     * Runs VideoSizeReportTask on a new thread, so the caller returns before the report is made.
     */
    public static void setLiveUserNumCallbackAsync(final int index, final int width, final int height, final IStarCallback callback) {
        new Thread(new VideoSizeReportTask(index, width, height, callback)).start();
    }

    public static void clearVideoStateOf(SelroBexCore core, int index) {
        core.clearVideoState(index);
    }


    public static void sendVoipMessageOf(SelroBexCore core, String toId, int code, Object contentData) {
        core.sendVoipMessage(toId, code, contentData);
    }

    /**
     * Server-routed VoIP signal sent through sendOnlineMessage. Unlike the direct-link senders, it
     * does not depend on p2pConnected.
     */
    private void sendVoipMessage(String toId, int code, Object contentData) {
        XHIMMessage xhimMessage = StarIMMessageBuilder.buildVoipMessage(selfId, toId, code, contentData);
        StarLog.d(logTag, "sendVoipMessage:" + xhimMessage.toJson());
        socket.sendOnlineMessage(xhimMessage);
    }


    /**
     * Stored as int 1 or 0 so that getIntPref(name, default) == 1 reads it back as the same
     * boolean; commit writes synchronously before returning.
     */
    public static void saveBooleanPref(final String name, final Boolean value) {
        SharedPreferences tmpPrefs = appContext.getSharedPreferences("com.selrobex.sdk", 0);
        SharedPreferences.Editor prefsEditor = tmpPrefs.edit();
        if (value) {
            prefsEditor.putInt(name, 1);
        } else {
            prefsEditor.putInt(name, 0);
        }
        prefsEditor.commit();
    }

    /**
     * The init methods pass their arguments through in order: initBasic and initBasicServers store
     * pushToken as appKey and deviceFlag as selfId.
     */
    private void setAppInfo(String appKey, String pushToken, IXHErrorCallback globalErrorCallback) {
        this.appKey = appKey;
        this.selfId = pushToken;
        SelroBexCore.gloableErrorCallback = globalErrorCallback;
    }


    /**
     * Maps the codec to an encoder type through SwitchMaps: case 1 gives PRIMARY, case 2
     * SECONDARY, anything else FALLBACK. An empty type or a color format of 0 returns false with
     * no state changed. On success the type is persisted and applyCropType reruns, which probes
     * the encoders again.
     */
    public static boolean tryHardEncoder(XHConstants.XHVideoCodecConfigEnum type) {
        String tmpMediaCodecEncoderType = null;
        switch (SwitchMaps.VIDEO_CODEC_CONFIG_CASES[type.ordinal()]) {
            case 1:
                tmpMediaCodecEncoderType = MediaCodecEncoderType.PRIMARY;
                break;
            case 2:
                tmpMediaCodecEncoderType = MediaCodecEncoderType.SECONDARY;
                break;
            default:
                tmpMediaCodecEncoderType = MediaCodecEncoderType.FALLBACK;
                break;
        }
        if (tmpMediaCodecEncoderType.length() == 0 || StarHardEncoder.getColorFormat(tmpMediaCodecEncoderType) == 0) {
            return false;
        }

        mediaCodecEncoderType = tmpMediaCodecEncoderType;
        saveEncoderType(tmpMediaCodecEncoderType);
        applyCropType(cropTypeEnum);
        return true;
    }

    public static boolean setP2PConnected(SelroBexCore instance, boolean connected) {
        instance.p2pConnected = connected;
        return connected;
    }

    public static IXHResultCallback setRoomOpCallback(SelroBexCore instance, IXHResultCallback xhResultCallback) {
        instance.roomOpCallback = xhResultCallback;
        return xhResultCallback;
    }

    /**
     * Rejects the same cases as isCropChanged without changing anything. Otherwise, in order, it
     * persists the type, refreshes hardware support, derives the sizes, probes the encoders, and
     * falls back to software when support is gone.
     */
    public static Boolean applyCropType(final XHConstants.XHCropTypeEnum cropType) {
        if (customConfigLoaded && cropType != cropTypeEnum) {
            return false;
        }
        if (!customConfigLoaded && cropType == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE) {
            return false;
        }
        // Minimum preview size the crop type needs. Cases 1-4 need 320x240, 5-13 need 640x480 and
        // 14-20 need 1280x720. Cases 21-24 keep the 1920x1080 default, and case 25 uses the stored
        // preview size.
        int height = 1080;
        int width = 1920;
        switch (SwitchMaps.CROP_TYPE_CASES[cropType.ordinal()]) {
            case 1:
            case 2:
            case 3:
            case 4:
                height = 240;
                width = 320;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                height = 480;
                width = 640;
                break;
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                height = 720;
                width = 1280;
                break;
            case 21:
            case 22:
            case 23:
            case 24:
                break;
            case 25:
                width = cameraPreviewW;
                height = cameraPreviewH;
                break;
            default:
                height = 0;
                width = 0;
                break;
        }

        List sizes = previewSizes;
        // Each camera's last listed Size is compared with the required size. The first camera that
        // falls short is logged and ends the loop, and the crop type is still applied below.
        if (sizes != null && sizes.size() > 0) {
            for (int k = 0; k < previewSizes.size(); k++) {
                if (previewSizes.get(k) != null && ((List) previewSizes.get(k)).get(((List) previewSizes.get(k)).size() - 1) != null) {
                    Size lastSize = (Size) ((List) previewSizes.get(k)).get(((List) previewSizes.get(k)).size() - 1);
                    if (lastSize.width < width || lastSize.height < height) {
                        StarLog.e("SelroBexCore", "camera index " + k + " can not support preview size " + width + "*" + height);
                        break;
                    }
                }
            }
        }

        cropTypeEnum = cropType;
        saveCropType(cropType);
        // Refreshes mediaCodecColorFormat for the current encoder type before the probe below.
        hardEncodeSupported = isSporrtHardEncode();
        // Sizes must be set before initVideoEncoders, because the probe encoders are built from
        // bigVideoW, bigVideoH, fpsBig and bitRateBig.
        applyVideoSizes(cropType);
        initVideoEncoders(hardEncode);
        // A lost hardware capability forces software encoding and persists HardEncode as 0.
        if (!hardEncodeSupported) {
            applyHardEncode(false);
        }
        return true;
    }

    /**
     * Persists the name with toString, the form loadCropType matches, and refreshes cropTypeName
     * from the constant found among the first 25.
     */
    private static void saveCropType(XHConstants.XHCropTypeEnum cropTypeEnum) {
        XHConstants.XHCropTypeEnum[] enums = XHConstants.XHCropTypeEnum.values();
        for (int i = 0; i < 25; i++) {
            XHConstants.XHCropTypeEnum tmpType = enums[i];
            if (tmpType.equals(cropTypeEnum)) {
                cropTypeName = XHConstants.XHCropTypeEnumName[tmpType.ordinal()];
            }
        }
        SharedPreferences tmpPrefs = appContext.getSharedPreferences("com.selrobex.sdk", 0);
        SharedPreferences.Editor prefsEditor = tmpPrefs.edit();
        prefsEditor.putString("CropTypeEnum", cropTypeEnum.toString());
        prefsEditor.commit();
    }

    /**
     * The first switch sets the small stream size, where 0x0 means no small stream. The second
     * sets the portrait big size and the landscape camera preview. For case 10 that gives small
     * 180x320, big 360x640 and preview 640x480.
     */
    private static void applyVideoSizes(XHConstants.XHCropTypeEnum type) {
        int cropIndex = SwitchMaps.CROP_TYPE_CASES[type.ordinal()];
        switch (cropIndex) {
            case 1:
                smallVideoW = 0;
                smallVideoH = 0;
                break;
            case 2:
                smallVideoW = 88;
                smallVideoH = 160;
                break;
            case 3:
                smallVideoW = 0;
                smallVideoH = 0;
                break;
            case 4:
                smallVideoW = 120;
                smallVideoH = 160;
                break;
            case 5:
                smallVideoW = 0;
                smallVideoH = 0;
                break;
            case 6:
                smallVideoW = 120;
                smallVideoH = 120;
                break;
            case 7:
                smallVideoW = 240;
                smallVideoH = 240;
                break;
            case 8:
                smallVideoW = 0;
                smallVideoH = 0;
                break;
            case 9:
                smallVideoW = 90;
                smallVideoH = 160;
                break;
            case 10:
                smallVideoW = 180;
                smallVideoH = 320;
                break;
            case 11:
                smallVideoW = 0;
                smallVideoH = 0;
                break;
            case 12:
                smallVideoW = 120;
                smallVideoH = 160;
                break;
            case 13:
                smallVideoW = 240;
                smallVideoH = 320;
                break;
            case 14:
                smallVideoW = 0;
                smallVideoH = 0;
                break;
            case 15:
                smallVideoW = 160;
                smallVideoH = 160;
                break;
            case 16:
                smallVideoW = 320;
                smallVideoH = 320;
                break;
            case 17:
                smallVideoW = 0;
                smallVideoH = 0;
                break;
            case 18:
                smallVideoW = 90;
                smallVideoH = 160;
                break;
            case 19:
                smallVideoW = 180;
                smallVideoH = 320;
                break;
            case 20:
                smallVideoW = 360;
                smallVideoH = 640;
                break;
            case 21:
                smallVideoW = 0;
                smallVideoH = 0;
                break;
            case 22:
                smallVideoW = 135;
                smallVideoH = 240;
                break;
            case 23:
                smallVideoW = 270;
                smallVideoH = 480;
                break;
            case 24:
                smallVideoW = 540;
                smallVideoH = 960;
                break;
            // Custom size: the big size is the stored preview size swapped into portrait, so a
            // 1280x720 preview gives 720x1280. The early return leaves the preview as it was.
            case 25:
                smallVideoW = 0;
                smallVideoH = 0;
                bigVideoW = cameraPreviewH;
                bigVideoH = cameraPreviewW;
                return;
            // Unknown cases return before the second switch, so every size keeps its previous
            // value.
            default:
                return;
        }

        switch (cropIndex) {
            case 1:
            case 2:
                bigVideoW = 176;
                bigVideoH = 320;
                cameraPreviewW = 320;
                cameraPreviewH = 240;
                break;
            case 3:
            case 4:
                bigVideoW = 240;
                bigVideoH = 320;
                cameraPreviewW = 320;
                cameraPreviewH = 240;
                break;
            case 5:
            case 6:
            case 7:
                bigVideoW = 480;
                bigVideoH = 480;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                break;
            case 8:
            case 9:
            case 10:
                bigVideoW = 360;
                bigVideoH = 640;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                break;
            case 11:
            case 12:
            case 13:
                bigVideoW = 480;
                bigVideoH = 640;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                break;
            case 14:
            case 15:
            case 16:
                bigVideoW = 640;
                bigVideoH = 640;
                cameraPreviewW = 1280;
                cameraPreviewH = 720;
                break;
            case 17:
            case 18:
            case 19:
            case 20:
                bigVideoW = 720;
                bigVideoH = 1280;
                cameraPreviewW = 1280;
                cameraPreviewH = 720;
                break;
            // Reached by cases 21-24: big 1080x1920 from a 1920x1080 preview.
            default:
                bigVideoW = 1080;
                bigVideoH = 1920;
                cameraPreviewW = 1920;
                cameraPreviewH = 1080;
                break;
        }
    }


    public static IXHResultCallback setDeleteListCallback(SelroBexCore instance, IXHResultCallback xhResultCallback) {
        instance.deleteListCallback = xhResultCallback;
        return xhResultCallback;
    }


    public static IStarVoipP2PListener getVoipP2PListener(SelroBexCore instance) {
        return instance.voipP2PListener;
    }

    public static StarVideoPusher setP2PPusher(SelroBexCore instance, StarVideoPusher videoPusher) {
        instance.p2pPusher = videoPusher;
        return videoPusher;
    }

    /**
     * Shares the SDK preferences file with every other helper here, and commit writes before
     * returning.
     */
    public static void saveIntPref(final String name, final int value) {
        SharedPreferences tmpPrefs = appContext.getSharedPreferences("com.selrobex.sdk", 0);
        SharedPreferences.Editor prefsEditor = tmpPrefs.edit();
        prefsEditor.putInt(name, value);
        prefsEditor.commit();
    }

    /**
     * All settings share the com.selrobex.sdk file in private mode.
     */
    public static int getIntPref(String name, int defaultValue) {
        return appContext.getSharedPreferences("com.selrobex.sdk", 0).getInt(name, defaultValue);
    }

    public static String getVoipTargetId(SelroBexCore instance) {
        return instance.voipTargetId;
    }

    public static String getLogTag(SelroBexCore instance) {
        return instance.logTag;
    }

    /**
     * Lazily creates the single instance on first call; the constructor builds the socket at that
     * moment.
     */
    @KeepMe
    public static SelroBexCore getInstance() {
        if (instance == null) {
            instance = new SelroBexCore();
        }
        return instance;
    }

    public static StarSocket getSocket(SelroBexCore instance) {
        return instance.socket;
    }

    /**
     * Probes only while hardware support is known. A successful probe reruns applyVideoSizes and
     * sets the label and flag. Any other outcome, including an unsupported device, forces
     * software, persists HardEncode 0 and returns false, so applyHardEncode(true) on such a device
     * leaves the label on the software text.
     */
    public static boolean applyHardEncode(final boolean useHardEncode) {
        if (hardEncodeSupported && initVideoEncoders(useHardEncode)) {
            applyVideoSizes(cropTypeEnum);
            if (useHardEncode) {
                encoderLabel = "硬编";
                hardEncode = true;
            } else {
                encoderLabel = "软编";
                hardEncode = false;
            }
            saveBooleanPref("HardEncode", hardEncode);
            return true;
        }
        encoderLabel = "软编";
        hardEncode = false;
        saveBooleanPref("HardEncode", hardEncode);
        return false;
    }

    public static StarVideoPusher getLoopbackPusher(SelroBexCore instance) {
        return instance.loopbackPusher;
    }

    /**
     * Replaces any running stats timer. StatsSecondTask then fires every 1000 ms after an initial
     * 1000 ms delay until stopStatsTimer runs.
     */
    public static void startStatsTimer(int round) {
        statsRound = round;
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimerTask.cancel();
            statsTimer = null;
            statsTimerTask = null;
        }
        statsTimer = new Timer();
        statsTimerTask = new StatsSecondTask();
        statsTimer.schedule(statsTimerTask, 1000L, 1000L);
    }


    @KeepMe
    public static boolean isHardEncode() {
        return hardEncode;
    }

    /**
     * Assigns mediaCodecColorFormat inside the condition before testing it. When support is
     * already false, the short-circuit skips that assignment.
     */
    @KeepMe
    private static boolean isSporrtHardEncode() {
        if (!hardEncodeSupported || (mediaCodecColorFormat = StarHardEncoder.getColorFormat(mediaCodecEncoderType)) == 0) {
            return false;
        }
        return true;
    }

    public static StarVideoPusher getPreviewPusher(SelroBexCore instance) {
        return instance.previewPusher;
    }

    /**
     * Each of these starts its task on a new thread, so the caller does not wait for it.
     */
    public static void startCallbackTask(IStarCallback callback) {
        new Thread(new SuccessCallbackTask(callback)).start();
    }

    public static void startIndexTask(int index) {
        new Thread(new StopStreamsTask(index)).start();
    }

    public static IXHResultCallback getLiveUserNumCallback(SelroBexCore instance) {
        return instance.liveUserNumCallback;
    }

    public static AtomicBoolean getVoipStarted(SelroBexCore instance) {
        return instance.voipStarted;
    }

    /**
     * Drops both players for the index and stops its stream in the socket, then resets the
     * statistics for all streams, not only this index.
     */
    private void clearVideoState(int peerId) {
        if (this.remotePlayerMap.containsKey(peerId)) {
            this.remotePlayerMap.remove(peerId);
        }
        if (this.localPlayerMap.containsKey(peerId)) {
            this.localPlayerMap.remove(peerId);
        }
        StarLog.d("", "stop clearGLSurfaceView");
        this.stopStream(peerId);

        StarLog.d("", "stop resetCurrentValue");
        resetStats();
    }

    /**
     * Builds short-lived encoders only to capture SPS and PPS, then releases them. It returns true
     * for a software request, or for a hardware request that produced all four parameter sets. On
     * false, nothing global is changed.
     */
    private static boolean initVideoEncoders(boolean useHardEncode) {
        StarHardEncoder encoderLandscape = null;
        StarHardEncoder encoderPortrait = null;
        byte[] spsLandscape = null;
        byte[] ppsLandscape = null;
        byte[] spsPortrait = null;
        byte[] ppsPortrait = null;
        try {
            if (useHardEncode) {
                // The landscape probe gets bigVideoH before bigVideoW and the portrait probe the
                // reverse. Both use fpsBig and bitRateBig times 1000, so 15 fps at 500 becomes 15
                // and 500000.
                encoderLandscape = new StarHardEncoder(bigVideoH, bigVideoW, fpsBig, bitRateBig * 1000, new LandscapeProbeEncoderCallback());
                encoderPortrait = new StarHardEncoder(bigVideoW, bigVideoH, fpsBig, bitRateBig * 1000, new PortraitProbeEncoderCallback());
            }
        } catch (Exception e) {
            e.printStackTrace();
            StarLog.e("Exception", e.getMessage());
            if (encoderLandscape != null) {
                encoderLandscape.release();
                encoderLandscape = null;
            }
        }
        // Each probe encoder is used only for its parameter sets and is released right after.
        if (encoderLandscape != null) {
            spsLandscape = encoderLandscape.getSps();
            ppsLandscape = encoderLandscape.getPps();
            encoderLandscape.release();
        }
        if (encoderPortrait != null) {
            spsPortrait = encoderPortrait.getSps();
            ppsPortrait = encoderPortrait.getPps();
            encoderPortrait.release();
        }

        // A software request always succeeds. A hardware request succeeds only when neither probe
        // failed to return its SPS or PPS.
        boolean suportHard = true;
        if (!useHardEncode) {
            suportHard = true;
        } else if (spsLandscape == null || ppsLandscape == null || spsPortrait == null || ppsPortrait == null) {
            suportHard = false;
        }

        // On success the configured sizes become the current ones and the captured parameter sets
        // are published; on failure the previous sps/pps and hardEncode stay as they were.
        if (suportHard) {
            currentVideoWidth = bigVideoW;
            currentVideoHeight = bigVideoH;
            currentFPS = fpsBig;
            currentBitRate = bitRateBig;
            currentVideoWidthSmall = smallVideoW;
            currentVideoHeightSmall = smallVideoH;
            currentFPSSmall = fpsSmall;
            currentBitRateSmall = bitRateSmall;

            SelroBexCore.spsLandscape = spsLandscape;
            SelroBexCore.ppsLandscape = ppsLandscape;
            SelroBexCore.spsPortrait = spsPortrait;
            SelroBexCore.ppsPortrait = ppsPortrait;

            // Both GOP values go back to 2 on each successful probe, so a custom gopBig must be
            // set after this runs.
            gopBig = gopSmall = 2;
            SelroBexCore.hardEncode = useHardEncode;
            saveBooleanPref("HardEncode", useHardEncode);
        }
        StarLog.d("SPSPPS", "initVideoSize Landscape " + " sps=" + SelroBexCore.spsLandscape + "|pps=" + SelroBexCore.ppsLandscape);
        StarLog.d("SPSPPS", "initVideoSize Portrait " + " sps=" + SelroBexCore.spsPortrait + "|pps=" + SelroBexCore.ppsPortrait);
        StarLog.d("SPSPPS", "====================================================================================");
        return suportHard;
    }

    public static ArrayList getChatroomListeners(SelroBexCore instance) {
        return instance.chatroomListeners;
    }

    public static String getCurrentPeerId(SelroBexCore instance) {
        return instance.currentPeerId;
    }

    public static StarVideoPusher getP2PPusher(SelroBexCore instance) {
        return instance.p2pPusher;
    }

    public static IStarIMC2CListener getC2CListener(SelroBexCore instance) {
        return instance.c2cListener;
    }

    public static IStarIMGroupListener getGroupListener(SelroBexCore instance) {
        return instance.groupListener;
    }

    public static StarVideoPusher getVideoPusher(SelroBexCore instance) {
        return instance.videoPusher;
    }


    /**
     * Paired with loadEncoderType under the MediaCodecEncoderType key.
     */
    public static void saveEncoderType(String name) {
        SharedPreferences tmpPrefs = appContext.getSharedPreferences("com.selrobex.sdk", 0);
        SharedPreferences.Editor prefsEditor = tmpPrefs.edit();
        prefsEditor.putString("MediaCodecEncoderType", name);
        prefsEditor.commit();
    }

    public static IXHResultCallback getRoomOpCallback(SelroBexCore instance) {
        return instance.roomOpCallback;
    }

    /**
     * The current field value is the fallback, so with nothing stored the PRIMARY initializer
     * survives.
     */
    public static String loadEncoderType() {
        return appContext.getSharedPreferences("com.selrobex.sdk", 0).getString("MediaCodecEncoderType", SelroBexCore.mediaCodecEncoderType);
    }

    public static IXHResultCallback getQueryListCallback(SelroBexCore instance) {
        return instance.queryListCallback;
    }


    /**
     * Cancels the timer when one is running, then always enqueues -1. The queue is unbounded, so
     * put does not wait in practice.
     */
    public static void stopStatsTimer() {
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimerTask.cancel();
            statsTimer = null;
            statsTimerTask = null;
        }
        try {
            stopSignalQueue.put(-1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    public static IXHResultCallback getSaveListCallback(SelroBexCore instance) {
        return instance.saveListCallback;
    }

    public static IXHResultCallback getDeleteListCallback(SelroBexCore instance) {
        return instance.deleteListCallback;
    }

    public static StarScheduleInfo getScheduleInfo(SelroBexCore instance) {
        return instance.scheduleInfo;
    }

    public static Map getPushingFlagMap(SelroBexCore instance) {
        return instance.pushingFlagMap;
    }

    public static Map getRemotePlayerMap(SelroBexCore instance) {
        return instance.remotePlayerMap;
    }

    public static Map getLocalPlayerMap(SelroBexCore instance) {
        return instance.localPlayerMap;
    }

    public static String getSelfId(SelroBexCore instance) {
        return instance.selfId;
    }

    public static void addPusherOf(SelroBexCore instance, StarVideoPusher pusher) {
        instance.addPusher(pusher);
    }

    public static boolean setLoggedIn(SelroBexCore instance, boolean loggedIn) {
        instance.loggedIn = loggedIn;
        return loggedIn;
    }

    public static IXHResultCallback setQueryListCallback(SelroBexCore instance, IXHResultCallback xhResultCallback) {
        instance.queryListCallback = xhResultCallback;
        return xhResultCallback;
    }

    public static IStarVoipListener getVoipListener(SelroBexCore instance) {
        return instance.voipListener;
    }

    public static StarVideoPusher setPreviewPusher(SelroBexCore instance, StarVideoPusher pusher) {
        instance.previewPusher = pusher;
        return pusher;
    }

    public static Handler getCallbackHandler(SelroBexCore instance) {
        return instance.callbackHandler;
    }

    public static IXHResultCallback setSaveListCallback(SelroBexCore instance, IXHResultCallback xhResultCallback) {
        instance.saveListCallback = xhResultCallback;
        return xhResultCallback;
    }

    public static StarVideoPusher setVideoPusher(SelroBexCore instance, StarVideoPusher pusher) {
        instance.videoPusher = pusher;
        return pusher;
    }

    /**
     * Opens a throwaway recorder only for its session id and creates an echo canceler on it.
     * AECNativeSuport becomes 1 only when the effect exists, the platform reports it available, a
     * microphone is present and toggling it does not throw. Both objects are released afterwards.
     */
    public void resetAec() {
        AudioRecord audioRecord = createAudioRecord();
        if (audioRecord == null) {
            StarLog.d(logTag, "无法初始化AudioRecord,不能判断回声消除AEC是否可用");
            SelroBexCore.saveIntPref("AECNativeSuport", 0);
            return;
        }
        AcousticEchoCanceler aec = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
        boolean AEC_support = AcousticEchoCanceler.isAvailable();
        StarLog.d(logTag, "是否支持回声消除(AEC) ========== " + AEC_support);
        boolean hasMicrophone = hasMicrophone();
        StarLog.d(logTag, "是否支持麦克风 ========== " + hasMicrophone);
        // Enabling then disabling checks that setEnabled works on this device and leaves the
        // effect off before release.
        if (aec != null && AEC_support && hasMicrophone()) {// 设备支持回声消除时
            try {
                aec.setEnabled(true);
                StarLog.d(logTag, "AEC is Enable");
                aec.setEnabled(false);
                StarLog.d(logTag, "AEC is Disable");
                SelroBexCore.saveIntPref("AECNativeSuport", 1);
            } catch (IllegalStateException e) {
                StarLog.e(logTag, "setEnabled() in wrong state");
                SelroBexCore.saveIntPref("AECNativeSuport", 0);
            }
        } else {
            SelroBexCore.saveIntPref("AECNativeSuport", 0);
        }
        if (aec != null) {
            aec.release();
        }
        audioRecord.release();
    }

    public void setVoipServerUrl(String url) {
        VOIP_SERVER_URL = url;
    }

    /**
     * Same probe as resetAec for gain control, with the result in AGCNativeSuport. On the
     * supported path the finally block releases the effect and recorder whether or not the toggle
     * threw.
     */
    public void resetAgc() {
        AudioRecord audioRecord = createAudioRecord();
        if (audioRecord == null) {
            StarLog.d(logTag, "无法初始化AudioRecord,不能判断自动增益控制(AGC)是否可用");
            SelroBexCore.saveIntPref("AGCNativeSuport", 0);
            return;
        }
        AutomaticGainControl agc = AutomaticGainControl.create(audioRecord.getAudioSessionId());
        boolean AGC_support = AutomaticGainControl.isAvailable();
        StarLog.d(logTag, "是否支持自动增益控制(AGC) ========== " + AGC_support);
        if (agc != null && AGC_support && hasMicrophone()) {// 设备支持自动增益控制时
            try {
                agc.setEnabled(true);
                StarLog.d(logTag, "AGC is Enable");
                agc.setEnabled(false);
                StarLog.d(logTag, "AGC is Disable");
                SelroBexCore.saveIntPref("AGCNativeSuport", 1);
            } catch (IllegalStateException e) {
                StarLog.e(logTag, "setEnabled() in wrong state");
                SelroBexCore.saveIntPref("AGCNativeSuport", 0);
            } finally {
                agc.release();
                audioRecord.release();
            }
        } else {
            SelroBexCore.saveIntPref("AGCNativeSuport", 0);
            if (agc != null) {
                agc.release();
            }
            audioRecord.release();
        }
    }

    public void setLiveSrcServerUrl(String url) {
        LIVE_SRC_SERVER_URL = url;
    }

    /**
     * Same probe for the noise suppressor, with the result in NSNativeSuport. Availability is
     * queried before the recorder is opened, so a failed recorder still logs the platform answer.
     */
    public void resetNs() {

        boolean NS_support = NoiseSuppressor.isAvailable();
        StarLog.d(logTag, "是否支持噪声抑制器(NS) ========== " + NS_support);
        AudioRecord audioRecord = createAudioRecord();
        if (audioRecord == null) {
            StarLog.d(logTag, "无法初始化AudioRecord,不能判断噪声抑制器（NS）是否可用");
            SelroBexCore.saveIntPref("NSNativeSuport", 0);
            return;
        }
        NoiseSuppressor ns = NoiseSuppressor.create(audioRecord.getAudioSessionId());
        if (ns != null && NS_support && hasMicrophone()) {// 设备支持噪声抑制时
            try {
                ns.setEnabled(true);
                StarLog.d(logTag, "AGC is Enable");
                ns.setEnabled(false);
                StarLog.d(logTag, "AGC is Disable");
                SelroBexCore.saveIntPref("NSNativeSuport", 1);
            } catch (IllegalStateException e) {
                StarLog.e(logTag, "setEnabled() in wrong state");
                SelroBexCore.saveIntPref("NSNativeSuport", 0);
            } finally {
                ns.release();
                audioRecord.release();
            }
        } else {
            SelroBexCore.saveIntPref("NSNativeSuport", 0);
            if (ns != null) {
                ns.release();
            }
            audioRecord.release();
        }
    }


    public void setLiveVdnServerUrl(String url) {
        LIVE_VDN_SERVER_URL = url;
    }


    /**
     * Pass-through to the socket, like the URL setters and most one-line methods below; ordering
     * rules, where any, live in the socket.
     */
    public void configureSocket(String appKey) {
        this.socket.configure(appKey);
    }


    public void connectFarVoip(String farIp) {
        StarLog.d("VOIP P2P", "=====VOIP P2P:connectFarVoip=====");
        this.socket.interface_connectFarVoip(farIp);

    }


    /**
     * The pixel-format methods forward their arguments unchanged to the socket's native routines
     * and return its result as is.
     */
    public int interfaceRotateAndCropToNV12(int masterWidth, int masterHeight,
                                            byte[] inYUV, int inWidth, byte[] inU, int inUWidth,
                                            byte[] inV, int inVWidth,
                                            byte[] masterNV12View, int masterWidthRotate,
                                            int rotate, int smallCropWidth, int smallCropHeight) {
        return this.socket.interface_rotateAndCropToNV12(masterWidth, masterHeight,
                inYUV, inWidth, inU, inUWidth,
                inV, inVWidth,
                masterNV12View, masterWidthRotate,
                rotate, smallCropWidth, smallCropHeight);
    }

    public int rotateAndCropToNV12(int masterWidth, int masterHeight,
                                   byte[] inY, byte[] inUV, int inWidth,
                                   byte[] masterNV12View, int masterWidthRotate,
                                   byte[] smallYUV, int inSmallWidth,
                                   byte[] smallNV12View,
                                   int rotate, int smallCropWidth, int smallCropHeight, int cropFlag) {
        return this.socket.interface_rotateAndCropVideoRawToNV12(masterWidth, masterHeight, inY, inUV, inWidth, masterNV12View, masterWidthRotate,
                smallYUV, inSmallWidth,
                smallNV12View,
                rotate, smallCropWidth, smallCropHeight, cropFlag);
    }


    public int argbToNv21(int width, int height, byte[] nv21View, int[] argbData, int rotate) {

        return this.socket.interface_ARGBToNV21(width, height, nv21View, argbData, rotate);
    }


    public int nv21ToArgb(int width, int height, int[] argbView, byte[] nv21Data, int rotate) {

        return this.socket.interface_NV21ToARGB(width, height, argbView, nv21Data, rotate);
    }


    /**
     * Audio encoding also runs inside the socket; every buffer and offset is forwarded unchanged.
     */
    public int encodeAudio(StarAudioConfig audioConfig, byte[] in, int offset, byte[] encodeData, int offsetRealTime
            , byte[] encodeDataSmall, int offsetVoip, byte[] outVoipData, int inVideoSessionId,
                           String callId, int needSend, int muteMic) {
        return this.socket.encodeAudio(audioConfig, in, offset, encodeData, offsetRealTime
                , encodeDataSmall, offsetVoip, outVoipData, inVideoSessionId,
                callId, needSend, muteMic);
    }

    /**
     * Logs every call at verbose level before forwarding, including the array references.
     */
    public int cropSmallFrame(byte[] inData, int inVideoSessionId,
                              int realtimeOffset, byte[] smallNV12View, int smallCameraWidth, int smallCropW, int smallCropH) {
        StarLog.v(logTag, "interface_cropSmall:" + inVideoSessionId + "," + realtimeOffset + "," + inData + "," + smallNV12View + ","
                + smallCameraWidth + "," + smallCropW + "," + smallCropH);
        return this.socket.interface_cropSmall(inVideoSessionId, realtimeOffset, inData, smallNV12View, smallCameraWidth, smallCropW, smallCropH);
    }

    /**
     * Single-slot listeners (C2C, group, user status, VoIP and VoIP P2P) replace any earlier one.
     * Chatroom and live listeners accumulate in lists. Every add returns the singleton so calls
     * can be chained.
     */
    public SelroBexCore addC2CListener(IStarIMC2CListener listener) {
        StarLog.d(logTag, "addC2CListener: " + listener);
        this.c2cListener = listener;
        return getInstance();
    }

    /**
     * The list is created on first use and duplicates are kept, so adding one listener twice makes
     * it receive each event twice.
     */
    public SelroBexCore addChatroomListener(IStarIMChatroomListener listener) {
        StarLog.d(logTag, "addChatroomListener: " + listener);
        if (this.chatroomListeners == null) {
            this.chatroomListeners = new ArrayList();
        }
        this.chatroomListeners.add(listener);
        return getInstance();
    }

    public SelroBexCore addGroupListener(IStarIMGroupListener listener) {
        StarLog.d(logTag, "addGroupListener: " + listener);
        this.groupListener = listener;
        return getInstance();
    }

    public SelroBexCore addLiveListener(IStarLiveListener listener) {
        StarLog.d(logTag, "addLiveMessageListener: " + listener);
        if (this.liveListeners == null) {
            this.liveListeners = new ArrayList();
        }
        this.liveListeners.add(listener);
        return getInstance();
    }

    public SelroBexCore addUserStatusListener(IStarUserStatusListener listener) {
        StarLog.d(logTag, "addUserStatusListener: " + listener);
        this.userStatusListener = listener;
        return getInstance();
    }

    public SelroBexCore addVoipListener(IStarVoipListener listener) {
        StarLog.d(logTag, "addVoipMessageListener: " + listener);
        this.voipListener = listener;
        return getInstance();
    }

    public SelroBexCore addVoipP2PListener(IStarVoipP2PListener listener) {
        StarLog.d(logTag, "addVoipP2PMessageListener: " + listener);
        this.voipP2PListener = listener;
        return getInstance();
    }

    /**
     * Returns the built message so the caller keeps what was sent; this variant uses the socket's
     * sendMessage, while sendOnlineMessage below uses the online path.
     */
    public XHIMMessage sendMessage(String toId, String contentText) {
        XHIMMessage xhimMessage = StarIMMessageBuilder.buildMessage(selfId, toId, contentText);
        StarLog.d(logTag, "sendMessage:" + xhimMessage.toJson());
        this.socket.sendMessage(xhimMessage);
        return xhimMessage;
    }

    /**
     * The chat room id only routes the message; the builder receives selfId, the text and the
     * code.
     */
    public XHIMMessage sendChatRoomMessageByCode(String chatRoomId, String contentText, int code) {
        XHIMMessage xhimMessage = StarIMMessageBuilder.buildChatRoomCodeMessage(selfId, contentText, code);
        StarLog.d(logTag, "sendChatRoomMessage");
        this.socket.sendChatRoomMessage(chatRoomId, xhimMessage);
        return xhimMessage;
    }

    public XHIMMessage sendGroupMessage(String cateType, String groupId, String contentData) {
        XHIMMessage xhimMessage = StarIMMessageBuilder.buildGroupMessage(selfId, cateType, groupId, contentData);
        StarLog.d(logTag, "sendGroupMessage:" + groupId + " msg:" + xhimMessage.toJson());
        this.socket.sendGroupMessage(groupId, xhimMessage);
        return xhimMessage;
    }

    public void setDefaultCameraIndex(int index) {
        defaultCameraIndex = index;
    }

    /**
     * On first use it creates a 7-slot config for oid with every slot 1, then marks the
     * keepWatchId slot as 2 and sends the whole array. An out-of-range slot is skipped but the
     * array is still sent. Example: keepWatchId 3 on a fresh oid sends {1,1,1,2,1,1,1}.
     */
    public void setBigVideo(int oid, int keepWatchId) {
        StarLog.d("", "setBigVideo:" + oid + "|" + keepWatchId);
        if (!this.downloadConfigMap.containsKey(oid)) {
            byte[] tmp = new byte[]{1, 1, 1, 1, 1, 1, 1};
            this.downloadConfigMap.put(oid, tmp);
        }
        byte[] downloadConfigTmp = (byte[]) this.downloadConfigMap.get(oid);
        if (keepWatchId >= 0 && keepWatchId < downloadConfigTmp.length) {
            downloadConfigTmp[keepWatchId] = 2;
        }
        // The peer-stream config is used when this side registered oid through startVideoPush;
        // otherwise the VDN config is used.
        if (this.peerStreamMap.containsKey(oid) && ((Boolean) this.peerStreamMap.get(oid)).booleanValue()) {
            this.socket.interface_setPeerStreamDownloadConfig(downloadConfigTmp, downloadConfigTmp.length);
        } else {
            this.socket.interface_setVdnDownloadStreamConfig(downloadConfigTmp, downloadConfigTmp.length);
        }
    }

    /**
     * Applies only while cropTypeEnum is the no-crop type; any other type returns before changing
     * anything. The small stream is turned off by zeroing its current values, and
     * initVideoEncoders later resets gopBig to 2.
     */
    public void setCustomDefaultSettings(int cameraPreviewW, int cameraPreviewH
            , int bigVideoW, int bigVideoH, int fpsBig
            , int bitrateBig, int gopBig, int audioRate) {
        StarLog.d("CustormDefaultSetting:", "cameraW " + cameraPreviewW
                + ",cameraH " + cameraPreviewH
                + ",videoW " + bigVideoW
                + ",videoH " + bigVideoH
                + ",fps " + fpsBig
                + ",videoRate " + bitrateBig
                + ",gop " + gopBig
                + ",audioRate " + audioRate);
        if (cropTypeEnum != XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE) {
            return;
        }
        SelroBexCore.cameraPreviewW = cameraPreviewW;
        SelroBexCore.cameraPreviewH = cameraPreviewH;
        SelroBexCore.bigVideoW = bigVideoW;
        SelroBexCore.bigVideoH = bigVideoH;
        currentVideoWidth = bigVideoW;
        currentVideoHeight = bigVideoH;
        currentVideoWidthSmall = 0;
        currentVideoHeightSmall = 0;
        SelroBexCore.fpsBig = fpsBig;
        SelroBexCore.bitRateBig = bitrateBig;
        SelroBexCore.audioBitRate = audioRate;
        currentFPS = fpsBig;
        currentBitRate = bitrateBig;
        currentFPSSmall = 0;
        currentBitRateSmall = 0;
        SelroBexCore.gopBig = gopBig;
    }

    public void pushVideoFrame(int peerId, int width, int height, byte[] data, int format) {
        this.socket.pushVideoFrame(peerId, width, height, data, format);
    }

    /**
     * Id 0 stores the player as local and any other id as remote, both keyed by peerId. The view
     * is then bound to the socket according to openGLESEnable.
     */
    public void setPreviewVideoView(int peerId, int id, StarPlayer player) {
        StarLog.d("StarPlayer", "setPreviewVideoView " + id);
        if (id == 0) {
            this.localPlayerMap.put(peerId, player);
        } else {
            this.remotePlayerMap.put(peerId, player);
        }
        if (openGLESEnable) {
            this.socket.setPreviewGLView(peerId, id, (MediaGLSurfaceView) player.videoView);
            ((MediaGLSurfaceView) player.videoView).setVideoCallback(new PreviewGLViewCallback(this, peerId, id, player));
            return;
        }
        this.socket.setPreviewTextureView(peerId, id, ((TextureVideoView) player.videoView).getVideoSurface());
        ((TextureVideoView) player.videoView).setVideoCallback(new PreviewTextureViewCallback(this, peerId, id, player));
    }

    /**
     * The callback replaces any earlier room-operation callback before the request is sent.
     */
    public void requestRoomOp(int roomOp, IXHResultCallback callback) {
        this.roomOpCallback = callback;
        this.socket.requestRoomOp(roomOp);
    }

    /**
     * n counts the non-null players and is handed to the shared callback. With no players, onReady
     * runs at once instead of waiting on a player. The remote player is stored under filter even
     * when it is null.
     */
    public void setLivePlayers(int filter, StarPlayer localPlayer, StarPlayer remotePlayer) {
        int n = 0;
        if (localPlayer != null) {
            n = 0 + 1;
        }
        if (remotePlayer != null) {
            n++;
        }
        sessionActive.set(true);
        this.livePlayerMap.put(filter, remotePlayer);

        IStarVideoCallback callback = new LivePlayersReadyCallback(this, n, localPlayer, filter, remotePlayer);
        if (n == 0) {
            callback.onReady();
            return;
        }
        if (localPlayer != null) {
            localPlayer.addCallback(callback);
        }
        if (remotePlayer != null) {
            remotePlayer.addCallback(callback);
        }
    }

    /**
     * Same flow as setLivePlayers, with AttachedPlayersReadyCallback instead.
     */
    public void attachPlayers(int filter, StarPlayer localPlayer, StarPlayer remotePlayer) {
        int n = 0;
        if (localPlayer != null) {
            n = 0 + 1;
        }
        if (remotePlayer != null) {
            n++;
        }
        sessionActive.set(true);
        this.livePlayerMap.put(filter, remotePlayer);

        IStarVideoCallback callback = new AttachedPlayersReadyCallback(this, n, localPlayer, filter, remotePlayer);
        if (n == 0) {
            callback.onReady();
            return;
        }
        if (localPlayer != null) {
            localPlayer.addCallback(callback);
        }
        if (remotePlayer != null) {
            remotePlayer.addCallback(callback);
        }
    }

    /**
     * Stores group as the user id and oid as the keepWatchId, and appends the entry to the list
     * for index, creating that list on first use.
     */
    public void addLiveUser(final int index, final StarPlayer player, final String group, final int oid) {
        StarLiveUserInfo info = new StarLiveUserInfo();
        info.userId = group;
        info.keepWatchId = oid;
        info.player = player;
        if (!this.liveUserInfoMap.containsKey(index)) {
            this.liveUserInfoMap.put(index, new ArrayList());
        }
        ((List) this.liveUserInfoMap.get(index)).add(info);
        player.addCallback(new LiveUserPlayerCallback(this, oid, index, player));
    }

    /**
     * When this side uploads oid, it removes the oid entries from the stream, user and download
     * maps, stops the upload and the main pusher. Otherwise it only stops watching. Both paths
     * then mark the peer state and clear the video state.
     */
    public void stopVideoPush(int oid, StarVideoPusher pusher) {
        if (pusher != null) {
            removePusher(pusher);
        }
        if (this.peerStreamMap.containsKey(oid) && ((Boolean) this.peerStreamMap.get(oid)).booleanValue()) {
            this.peerStreamMap.remove(oid);
            this.liveUserInfoMap.remove(oid);
            this.downloadConfigMap.remove(oid);
            this.socket.setPeerState(1, oid);
            this.socket.stopUpload();
            if (this.videoPusher != null) {
                this.videoPusher.stop();
                this.videoPusher = null;
            }
        } else {
            this.socket.stopWatch();
        }
        setPeerState(1, oid);
        clearVideoState(oid);
    }

    /**
     * Sends 1001 over the direct link, which is dropped while p2pConnected is false, and ends the
     * local session in either case.
     */
    public void hangUpVoip(int audioType, String toId) {
        String msgStr = StarIMMessageBuilder.buildVoipP2PMessage(selfId, toId, 1001, null).toJson();
        StarLog.d(logTag, "sendVoipP2PMessage:" + msgStr);
        sendMsgDataToFar(msgStr, msgStr.length());
        endVoipSession(audioType, true);
    }

    /**
     * Sends 1002 over the direct link and ends the local session like hangUpVoip.
     */
    public void refuseVoip(int audioType, String toId) {
        String msgStr = StarIMMessageBuilder.buildVoipP2PMessage(selfId, toId, 1002, null).toJson();
        StarLog.d(logTag, "sendVoipP2PMessage:" + msgStr);
        sendMsgDataToFar(msgStr, msgStr.length());
        endVoipSession(audioType, true);
        cancelTimeoutTimer();
    }

    /**
     * Removes every entry matching both oid and group, and restores its download slot to 1. The
     * iterator's own remove keeps the loop valid while deleting. It expects downloadConfigMap to
     * hold an array for index that is long enough for each matching keepWatchId.
     */
    public void removeLiveUploader(int index, String group, int oid) {
        StarLog.d(logTag, "liveRemoveUploader:" + group + ":" + oid);
        if (this.liveUserInfoMap.containsKey(index)) {
            List list = (List) this.liveUserInfoMap.get(index);
            if (list.size() > 0) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    StarLiveUserInfo info = (StarLiveUserInfo) it.next();
                    if (info.keepWatchId == oid && info.userId.equals(group)) {
                        ((byte[]) this.downloadConfigMap.get(index))[info.keepWatchId] = (byte) 1;
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Marks this side as pushing, records the peer and pusher, then connects through
     * setCurrentPeerIdAndStart.
     */
    public void startP2PPush(int devHandle, String startCallId, StarVideoPusher videoPusher) {
        sessionActive.set(true);
        this.pushingFlagMap.put(devHandle, true);
        this.currentPeerId = startCallId;
        this.p2pPusher = videoPusher;
        addPusher(videoPusher);
        setCurrentPeerIdAndStart(startCallId);
    }


    /**
     * With a callback handler, onHangupFinished is posted. Without one it is called directly when
     * voipP2PListener is set. closeFarVoip runs on a new thread and may finish
     * after this method returns.
     */
    public void endVoipSession(int audioType, final boolean triggerNextSession) {
        if (callbackHandler != null) {
            this.callbackHandler.post(new SessionEndNotice(this));
        } else if (this.voipP2PListener != null) {
            this.voipP2PListener.onHangupFinished("");
        }
        // State is reset before teardown, so an invitation handled after this point sees no active
        // session.
        sessionActive.set(false);
        this.currentPeerId = "";
        this.livePlayerMap.remove(audioType);
        closeFarVoip();
        this.p2pConnected = false;
        cancelTimeoutTimer();
        setPeerState(1, audioType);
        clearVideoState(audioType);
    }

    /**
     * Server-path teardown: it stops socket VoIP, passing 1 when the camera should stop too, then
     * stops the P2P pusher, marks the peer state and clears the video state. It leaves
     * sessionActive and currentPeerId alone; the onControlMessage branches clear those first.
     */
    public void stopVoipPush(int audioType, boolean stopCamera, StarVideoPusher videoPusher) {
        if (videoPusher != null) {
            removePusher(videoPusher);
        }
        this.socket.stopStarVoip(stopCamera ? 1 : 0);
        if (this.p2pPusher != null) {
            this.p2pPusher.stop();
            this.p2pPusher = null;
        }
        getInstance().setPeerState(1, audioType);
        this.livePlayerMap.remove(audioType);
        clearVideoState(audioType);
    }

    /**
     * Logs the payload as a String decoded with the platform charset before forwarding the raw
     * bytes.
     */
    public void insertRealtimeData(int type, byte[] data, int length) {
        StarLog.d("SelroBexCore", " sendRealtimeData " + new String(data));
        this.socket.interface_insertRealtimeData(type, data, length);
    }

    /**
     * Gives the local player the default keepWatchId of -1 and registers it under the preview
     * index with selfId, so stopPreview can clear it later. PreviewReadyCallback receives the
     * context and an audio config built from audioBitRate.
     */
    public void startPreview(Context context, StarPlayer localPlayer) {
        StarAudioConfig config = new StarAudioConfig(audioBitRate);
        int n;
        if (localPlayer != null) {
            localPlayer.setKeepWatchId(getDefaultKeepWatchId());
            n = 1;
        } else {
            n = 0;
        }
        IStarVideoCallback callback = new PreviewReadyCallback(this, n, localPlayer, context, config);
        if (localPlayer != null) {
            localPlayer.addCallback(callback);
        }
        if (!liveUserInfoMap.containsKey(BusinessIndexUtils.getIndex("preview"))) {
            liveUserInfoMap.put(BusinessIndexUtils.getIndex("preview"), new ArrayList());
        }
        StarLiveUserInfo info = new StarLiveUserInfo();
        info.userId = selfId;
        info.keepWatchId = getDefaultKeepWatchId();
        info.player = localPlayer;
        ((List) liveUserInfoMap.get(BusinessIndexUtils.getIndex("preview"))).add(info);
    }

    public void setPushMode(XHConstants.PushModeType type) {
        this.socket.setPushMode(type.toString());
    }


    /**
     * Persists the source ordinal, then maps source and current stream type to the socket's
     * integers. The source defaults to 7 and becomes 1 or 5 for the first two SwitchMaps cases;
     * the stream defaults to 3 and becomes 0 for any case but 1. It reads audioStreamType, so that
     * must already be set.
     */
    public void setAudioSource(XHConstants.XHAudioSourceEnum source) {

        StarLog.d(logTag, "interface_setAudioType:" + source);
        SelroBexCore.audioSource = source;
        audioSourceName = XHConstants.XHAudioSourceEnumName[source.ordinal()];
        SelroBexCore.saveIntPref("AudioSource", source.ordinal());
        int stream_type = 3;
        int audio_source = 7;
        switch (SwitchMaps.AUDIO_SOURCE_CASES[source.ordinal()]) {
            case 1:
                audio_source = 1;
                break;
            case 2:
                audio_source = 5;
                break;
            default:
                break;
        }
        switch (SwitchMaps.AUDIO_STREAM_TYPE_CASES[audioStreamType.ordinal()]) {
            case 1:
                break;
            default:
                stream_type = 0;
                break;
        }
        this.socket.interface_setAudioType(audio_source, stream_type);
    }


    /**
     * Mirror of setAudioSource for the stream type; it reads audioSource, which loadPreferences
     * resolves before calling this.
     */
    public void setAudioStreamType(XHConstants.XHAudioStreamTypeEnum streamType) {
        StarLog.d(logTag, "interface_setAudioType:" + audioSource + "," + streamType);
        SelroBexCore.audioStreamType = streamType;
        audioStreamTypeName = XHConstants.XHAudioStreamTypeEnumName[streamType.ordinal()];
        SelroBexCore.saveIntPref("AudioStreamType", streamType.ordinal());
        int stream_type = 3;
        int audio_source = 7;
        switch (SwitchMaps.AUDIO_SOURCE_CASES[audioSource.ordinal()]) {
            case 1:
                audio_source = 1;
                break;
            case 2:
                audio_source = 5;
                break;
            default:
                break;
        }
        switch (SwitchMaps.AUDIO_STREAM_TYPE_CASES[streamType.ordinal()]) {
            case 1:
                break;
            default:
                stream_type = 0;
                break;
        }
        this.socket.interface_setAudioType(audio_source, stream_type);
    }

    /**
     * Maps the media type to video and audio switches, then the global enables can only turn them
     * off. Example: case 1 with videoEnable true sends video 0 and audio 1, and with audioEnable
     * false as well both are 0. It reads the codec enums' ordinals, so both must be non-null.
     */
    public void applyGlobalSettings(XHConstants.XHRtcMediaTypeEnum mediaType) {
        int audioTmp, videoTmp;
        audioDataIndex = 0;
        switch (SwitchMaps.RTC_MEDIA_TYPE_CASES[mediaType.ordinal()]) {
            case 1:
                videoTmp = 0;
                audioTmp = 1;
                break;

            case 2:
                videoTmp = 1;
                audioTmp = 0;
                break;

            default:
                videoTmp = 1;
                audioTmp = 1;
                break;
        }

        if (!audioEnable) {
            audioTmp = 0;
        }
        if (!videoEnable) {
            videoTmp = 0;
        }
        StarLog.d(logTag, "interface_doGlobalSetting:" + "videoEnable=" + videoTmp + " audioEnable=" + audioTmp
                + " hardEncode=" + hardEncode + " bigVideoW=" + bigVideoW + " bigVideoH=" + bigVideoH
                + " fpsBig=" + fpsBig + " bitRateBig=" + bitRateBig + " smallVideoW=" + smallVideoW + " smallVideoH=" + smallVideoH
                + " fpsSmall=" + fpsSmall + " bitRateSmall=" + bitRateSmall + " openGLESEnable=" + openGLESEnable + " dynamicBitrateAndFpsEnable="
                + dynamicBitrateAndFpsEnable + " VoipP2PEnable=" + voipP2PEnable + " AudioCodecType=" + audioCodecType
                + " VideoCodecType=" + videoCodecType
                + " RnnEnable=" + rnnEnable);
        this.socket.interface_doGlobalSetting(videoTmp, audioTmp, hardEncode ? 1 : 0,
                bigVideoW, bigVideoH, fpsBig, bitRateBig,
                smallVideoW, smallVideoH, fpsSmall, bitRateSmall,
                openGLESEnable ? 1 : 0,
                dynamicBitrateAndFpsEnable ? 1 : 0,
                voipP2PEnable ? 1 : 0,
                audioCodecType.ordinal(), videoCodecType.ordinal(),
                rnnEnable ? 1 : 0
        );
        // The NS flag sent is 1 only when RNN is off and NS is on; for example rnnEnable true
        // sends 0 whatever audioProcessNSEnable holds.
        StarLog.d(logTag, "interface_doAndroidConfig: " + "AECConfigQulity=" + audioProcessQulity + " AECNativeSuport=" + audioProcessAECEnable
                + " AGCNativeSuport=" + audioProcessAGCEnable + " NSNativeSuport=" + (rnnEnable || !audioProcessNSEnable ? 0 : 1) + " AECConfigDelay=" + audioProcessAECDelay
                + " OpenslEnable=" + openSLESEnable);
        this.socket.interface_doAndroidConfig(audioProcessQulity, audioProcessAECEnable ? 1 : 0,
                audioProcessAGCEnable ? 1 : 0, (rnnEnable || !audioProcessNSEnable ? 0 : 1),
                audioProcessAECDelay, openSLESEnable ? 1 : 0);
    }

    /**
     * Each call schedules UserCountTimeoutTask after 5000 ms on a new Timer, so repeated requests
     * leave several timers pending.
     */
    public void getLiveUserNum(IXHResultCallback resultCallback) {
        this.liveUserNumCallback = resultCallback;
        this.socket.getALiveUserNum();
        new Timer().schedule(new UserCountTimeoutTask(this), 5000L);
    }

    public void setCallbacks(IXHResultCallback globalCallback, IStarCallback starCallback) {
        this.socket.setCallbacks(globalCallback, starCallback);
    }

    /**
     * Storing the callback and starting the socket service happen together; stopSocketService is
     * the counterpart.
     */
    public void setStarCallback(IStarCallback callback) {
        this.starCallback = callback;
        this.socket.startService();
    }

    /**
     * Requires videoPusher, which startVideoPush sets and the stop methods null.
     */
    public void setRecorder(IXHRecorder recorder) {
        this.videoPusher.setRecorder(recorder);
    }


    /**
     * Registering the pusher id as true switches later download-config calls for that id to the
     * peer-stream path, and makes stopVideoPush take its upload teardown. Each live listener is
     * then told initComplete(true).
     */
    public void startVideoPush(StarVideoPusher pusher) {
        this.peerStreamMap.put(pusher.getId(), true);

        this.videoPusher = pusher;
        addPusher(pusher);
        if (this.liveListeners != null) {
            for (int i = 0; i < this.liveListeners.size(); i++) {
                ((IStarLiveListener) this.liveListeners.get(i)).initComplete(true, "");
            }
        }
    }


    public void sendVideoConfig(Boolean fromSmallSession, byte[] sps, int spsLen, int bitRate) {
        this.socket.sendVideoConfig(fromSmallSession, sps, spsLen, bitRate);
    }

    /**
     * Stored here as well so reconnectIfNeeded can tell whether an address was ever configured.
     */
    public void setServerAddress(String address) {
        this.serverAddress = address;
        this.socket.setServerAddress(address);
    }

    public void createChatRoom(String id, int count) {
        StarLog.d(logTag, "createChatRoom");
        this.socket.createChatRoom(id, count);
    }

    public void deleteFromChatroomList(String listTag, int cateType, String contentData, IXHResultCallback callback) {
        StarLog.d(logTag, "deleteFromList:" + contentData);
        this.deleteListCallback = callback;
        this.socket.deleteFromList(listTag, cateType, contentData);
    }

    public void saveToChatroomList(String listTag, int cateType, String contentData, String metaData, IXHResultCallback callback) {
        StarLog.d(logTag, "saveToChatroomList:" + cateType + "|" + contentData + "|" + metaData);
        this.saveListCallback = callback;
        this.socket.saveToList(listTag, cateType, contentData, metaData);
    }

    /**
     * The three room creators differ only in the StarLiveType passed and which enum's ordinal is
     * sent as the subtype.
     */
    public void createLiveRoom(String id, XHConstants.XHLiveType liveSessionType, int count, String temp) {
        this.socket.createRoom(id, count, StarLiveType.liveRoom, liveSessionType.ordinal(), temp);
    }

    public void createMeetingRoom(String id, XHConstants.XHMeetingType meetingSessionType, int count, String temp) {
        this.socket.createRoom(id, count, StarLiveType.meetingRoom, meetingSessionType.ordinal(), temp);
    }

    public void createSuperRoom(String id, XHConstants.XHSuperRoomType superRoomSessionType, int count, String temp) {
        this.socket.createRoom(id, count, StarLiveType.superRoom, superRoomSessionType.ordinal(), temp);
    }


    /**
     * One of four init paths. This one and initWithAudioFxServers run the audio-effect probes,
     * while initBasic and initBasicServers skip them. The Servers variants pass direct URLs to
     * setServerUrls, the others schedule URLs to setScheduleUrls. In every path preferences load
     * before applyCropType, which depends on them.
     */
    public void initWithAudioFx(String appKey, String pushToken, IXHErrorCallback globalErrorCallback, Handler cbHandler) {
        CrashHandler.getInstance().init(appContext.getApplicationContext());
        this.callbackHandler = cbHandler;
        setAppInfo(appKey, pushToken, globalErrorCallback);
        initAudioEffects();
        loadPreferences();
        StarSocket.setScheduleUrls(STAR_LOGIN_URL, IM_SCHEDULE_URL, LIVE_SRC_SCHEDULE_URL, LIVE_VDN_SCHEDULE_URL, CHAT_ROOM_SCHEDULE_URL, VOIP_SERVER_URL);
        applyCropType(cropTypeEnum);
        logInitState();
    }

    public void queryList(String listTag, String contentData, IXHResultCallback callback) {
        StarLog.d(logTag, "queryList:" + contentData);
        this.queryListCallback = callback;
        this.socket.queryList(listTag, contentData);
    }

    /**
     * True maps to socket mode 3 and false to 0.
     */
    public void setSocketMode(boolean b) {
        this.socket.setMode(b ? 3 : 0);
    }


    /**
     * Only stores values and sets customConfigLoaded, so it must run before init. loadPreferences
     * then keeps isIotDevice, isCamera2Enable and cropTypeEnum because they are non-null, but
     * rereads hardEncode, openGLESEnable and audioEnable from preferences.
     */
    public void setCustomDefaultConfig(boolean isIotDeviceParam,
                                       boolean isCamera2EnableParam,
                                       int defaultCameraIndexParam,
                                       int defaultCameraMirrorParam,
                                       boolean hardEncodeParam,
                                       boolean audioEnableParam,
                                       boolean openGLESEnableParam,
                                       XHConstants.XHCropTypeEnum cropTypeEnumParam) {
        StarLog.d("CustormDefaultSetting:", "isIotDev " + isIotDeviceParam + ","
                + "isCamera2 " + isCamera2EnableParam + ","
                + "cameraIndex " + defaultCameraIndexParam + ","
                + "mirror " + defaultCameraMirrorParam + ","
                + "isHW " + hardEncodeParam + ","
                + "isAudioEnable " + audioEnableParam + ","
                + "isGL " + openGLESEnableParam + ","
                + "cropType " + cropTypeEnumParam
        );
        customConfigLoaded = true;
        isIotDevice = isIotDeviceParam;
        isCamera2Enable = isCamera2EnableParam;
        defaultCameraIndex = defaultCameraIndexParam;
        defaultCameraMirror = defaultCameraMirrorParam;
        hardEncode = hardEncodeParam;
        openGLESEnable = openGLESEnableParam;
        audioEnable = audioEnableParam;
        cropTypeEnum = cropTypeEnumParam;

    }

    public void sendRawData(byte[] data, int keepLiveMode) {
        this.socket.sendRawData(data, keepLiveMode);
    }

    /**
     * Broadcasts a code message: the builder receives the chat room id in place of text, and
     * routing is left to sendChatRoomBroadcast.
     */
    public XHIMMessage sendChatRoomMessage(String chatRoomId, int code) {
        XHIMMessage xhimMessage = StarIMMessageBuilder.buildChatRoomCodeMessage(selfId, chatRoomId, code);
        StarLog.d(logTag, "sendChatRoomMessage:" + xhimMessage.toJson());
        this.socket.sendChatRoomBroadcast(xhimMessage);
        return xhimMessage;
    }

    public XHIMMessage sendOnlineMessage(String toId, String contentData) {
        XHIMMessage xhimMessage = StarIMMessageBuilder.buildMessage(selfId, toId, contentData);
        StarLog.d(logTag, "sendOnlineMessage:" + xhimMessage.toJson());
        this.socket.sendOnlineMessage(xhimMessage);
        return xhimMessage;
    }

    public XHIMMessage sendGroupPushMessage(String cateType, String groupId, String contentData) {
        XHIMMessage xhimMessage = StarIMMessageBuilder.buildGroupMessage(selfId, cateType, groupId, contentData);
        StarLog.d(logTag, "sendGroupMessage:" + groupId + " msg:" + xhimMessage.toJson());
        this.socket.sendGroupPushMessage(groupId, xhimMessage);
        return xhimMessage;
    }

    /**
     * Skips reconnecting until setServerAddress supplied a non-empty address, then runs
     * ReconnectTask on a new thread.
     */
    public void reconnectIfNeeded() {
        if (this.serverAddress == null || this.serverAddress.length() == 0) {
            return;
        }
        new Thread(new ReconnectTask(this)).start();
    }

    public void setDefaultCameraMirror(int mirror) {
        defaultCameraMirror = mirror;
    }


    /**
     * Same flow as setBigVideo but writes 1 to the slot, so setSmallVideo after setBigVideo on the
     * same slot undoes it.
     */
    public void setSmallVideo(int param, int keepwatchid) {
        StarLog.d("", "setSmallVideo:" + param + "|" + keepwatchid);
        if (!this.downloadConfigMap.containsKey(param)) {
            byte[] tmp = new byte[]{1, 1, 1, 1, 1, 1, 1};
            this.downloadConfigMap.put(param, tmp);
        }
        byte[] downloadConfigTmp = (byte[]) this.downloadConfigMap.get(param);
        if (keepwatchid >= 0 && keepwatchid < downloadConfigTmp.length) {
            downloadConfigTmp[keepwatchid] = 1;
        }
        if (this.peerStreamMap.containsKey(param) && ((Boolean) this.peerStreamMap.get(param)).booleanValue()) {
            this.socket.interface_setPeerStreamDownloadConfig(downloadConfigTmp, downloadConfigTmp.length);
        } else {
            this.socket.interface_setVdnDownloadStreamConfig(downloadConfigTmp, downloadConfigTmp.length);
        }
    }


    /**
     * The watch counterpart of setPreviewVideoView; the cast again follows openGLESEnable, so the
     * view type must match.
     */
    public void setVideoView(int oid, int keepWatchId, StarPlayer player) {
        StarLog.d("StarPlayer", "setVideoView  oid " + oid + " | " + keepWatchId);
        if (openGLESEnable) {
            this.socket.setGLVideoView(oid, keepWatchId, (MediaGLSurfaceView) player.videoView);
            ((MediaGLSurfaceView) player.videoView).setVideoCallback(new WatchGLViewCallback(this, oid, keepWatchId, player));
            return;
        }
        this.socket.setTextureVideoView(oid, keepWatchId, ((TextureVideoView) player.videoView).getVideoSurface());
        ((TextureVideoView) player.videoView).setVideoCallback(new WatchTextureViewCallback(this, oid, keepWatchId, player));
    }

    public void readInitialized() {
        boolean paramBoolean = this.initialized;
    }

    public void switchCameraNext() {
        StarCameraManager.getInstance().switchCamera();
    }

    public void sendVoipP2PData(String msg) {
        sendMsgDataToFar(msg, msg.length());
    }

    /**
     * Clears the user list under previewPusher.getId(), then uses the preview index for peer state
     * and video state. removeIndex runs last, so the index still resolves for the two calls before
     * it.
     */
    public void stopPreview() {
        if (this.previewPusher != null) {
            ((List) this.liveUserInfoMap.get(this.previewPusher.getId())).clear();
            removePusher(this.previewPusher);
            this.previewPusher.stop();
            this.previewPusher = null;
        }
        setPeerState(1, BusinessIndexUtils.getIndex("preview"));
        clearVideoState(BusinessIndexUtils.getIndex("preview"));
        BusinessIndexUtils.removeIndex("preview");
    }

    public void setUploader(String streamTag) {
        socket.interface_setUploader(streamTag);
    }

    public int getRelativeTime() {
        return this.socket.interface_getRelativeTime();
    }

    public void pushRtmp(String url) {
        StarLog.d(logTag, "pushRtmp:" + url);
        this.socket.interface_pushRtmp(url);
    }

    public Boolean isLoggedIn() {
        return this.loggedIn;
    }

    public void setStarLoginUrl(String starLoginUrl) {
        STAR_LOGIN_URL = starLoginUrl;
    }

    /**
     * Same order as stopPreview: the loopback index must still resolve for the socket stop, peer
     * state and clear before removeIndex releases it.
     */
    @KeepMe
    public void stopLoopTest() {
        if (this.loopbackPusher != null) {
            removePusher(this.loopbackPusher);
            this.loopbackPusher.stop();
            this.loopbackPusher = null;

            ((List) this.liveUserInfoMap.get(BusinessIndexUtils.getIndex("loopback"))).clear();
        }
        this.socket.stopLoopback(BusinessIndexUtils.getIndex("loopback"));
        setPeerState(1, BusinessIndexUtils.getIndex("loopback"));
        clearVideoState(BusinessIndexUtils.getIndex("loopback"));
        BusinessIndexUtils.removeIndex("loopback");
    }

    public void doNothing() {
    }

    public void setImScheduleUrl(String url) {
        IM_SCHEDULE_URL = url;
    }

    public void stopSocketService() {
        this.socket.stopService();
    }


    public void setChatRoomScheduleUrl(String url) {
        CHAT_ROOM_SCHEDULE_URL = url;
    }

    public void stopSocketLoop() {
        this.socket.stopLoop();
    }

    public void setVoipServerUrlAlt(String url) {
        VOIP_SERVER_URL = url;
    }

    /**
     * Applies the video-and-audio global settings before initializing the direct link, so the link
     * starts with current sizes and codecs.
     */
    public void initVoipDirectLink() {
        StarLog.d("VOIP P2P", "=====VOIP P2P:initStarVoipDirectLink=====");
        applyGlobalSettings(XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO);
        this.socket.interface_initStarVoipDirectLink();
    }

    public void setLiveSrcScheduleUrl(String url) {
        LIVE_SRC_SCHEDULE_URL = url;
    }

    public void stopVoipDirectLink() {
        StarLog.d("VOIP P2P", "=====VOIP P2P:stopStarVoipDirectLink=====");
        this.socket.stopVoip();
    }

    public void setLiveVdnScheduleUrl(String url) {
        LIVE_VDN_SCHEDULE_URL = url;
    }

    /**
     * Runs CloseDirectLinkTask on a new thread, so the link may still be closing when this
     * returns.
     */
    public void closeFarVoip() {
        StarLog.d("VOIP P2P", "=====VOIP P2P:closeFarVoip=====");
        new Thread(new CloseDirectLinkTask(this)).start();
    }

    public void setImServerUrl(String url) {
        IM_SERVER_URL = url;
    }

    public void startTransVoipData() {
        StarLog.d("VOIP P2P", "=====VOIP P2P:startTransVoipData=====");
        this.socket.interface_startTransVoipData();
    }


    public void setChatRoomServerUrl(String url) {
        CHAT_ROOM_SERVER_URL = url;
    }

    private void addPusher(StarVideoPusher videoPusher) {
        this.pushers.add(videoPusher);
    }


    /**
     * Matches by identity and stops the pusher before removing it. The method returns right after
     * the removal, so the iterator is not used again after the list changed.
     */
    private void removePusher(StarVideoPusher videoPusher) {
        Iterator iterator = this.pushers.iterator();
        while (iterator.hasNext()) {
            if (videoPusher == iterator.next()) {
                videoPusher.stop();
                this.pushers.remove(videoPusher);
                return;
            }
        }
    }

    /**
     * Direct-link counterpart of sendVoipMessage; the message is dropped while p2pConnected is
     * false.
     */
    private void sendVoipP2PMessage(String toId, int msgCode, Object contentData) {
        String msgStr = StarIMMessageBuilder.buildVoipP2PMessage(selfId, toId, msgCode, contentData).toJson();
        StarLog.d(logTag, "sendVoipP2PMessage:" + msgStr);
        sendMsgDataToFar(msgStr, msgStr.length());
    }

    /**
     * Like startP2PPush, but also marks voipStarted; the control handlers clear that flag on
     * hang-up, refuse or busy.
     */
    public void startVoipWithPusher(final int audioType, String callId, StarVideoPusher videoPusher) {
        sessionActive.set(true);
        this.pushingFlagMap.put(audioType, true);
        this.currentPeerId = callId;
        this.voipStarted.set(true);
        this.p2pPusher = videoPusher;
        addPusher(this.p2pPusher);
        setCurrentPeerIdAndStart(callId);
    }

    /**
     * True writes 0 to every slot and false writes 1, creating the array on first use. For example
     * setNullVideo(oid, true) sends {0,0,0,0,0,0,0}, then the array goes to the peer-stream or VDN
     * config as in setBigVideo.
     */
    public void setNullVideo(int oid, boolean isNull) {
        StarLog.d("", "setNullVideo:!!!!" + oid);
        if (!this.downloadConfigMap.containsKey(oid)) {
            byte[] tmp = new byte[]{1, 1, 1, 1, 1, 1, 1};
            this.downloadConfigMap.put(oid, tmp);
        }
        byte[] downloadConfigTmp = (byte[]) this.downloadConfigMap.get(oid);
        for (int i = 0; i < downloadConfigTmp.length; i++) {
            if (isNull) {
                downloadConfigTmp[i] = 0;
            } else {
                downloadConfigTmp[i] = 1;
            }
        }
        if (this.peerStreamMap.containsKey(oid) && ((Boolean) this.peerStreamMap.get(oid)).booleanValue()) {
            this.socket.interface_setPeerStreamDownloadConfig(downloadConfigTmp, downloadConfigTmp.length);
        } else {
            this.socket.interface_setVdnDownloadStreamConfig(downloadConfigTmp, downloadConfigTmp.length);
        }
    }

    /**
     * Each single-slot remove clears the slot whatever listener is passed.
     */
    public void removeC2CListener(IStarIMC2CListener listener) {
        StarLog.d(this.logTag, "removeC2CListener: " + listener);
        this.c2cListener = null;
    }

    /**
     * Matches by identity, then removes the first equal entry and stops; further duplicates stay
     * registered.
     */
    public void removeChatroomListener(IStarIMChatroomListener listener) {
        StarLog.d(this.logTag, "removeChatroomListener: " + listener);
        if (this.chatroomListeners == null) {
            return;
        }
        for (int i = 0; i < this.chatroomListeners.size(); i++) {
            if (this.chatroomListeners.get(i) == listener) {
                this.chatroomListeners.remove(listener);
                return;
            }
        }
    }

    public void removeGroupListener(IStarIMGroupListener listener) {
        StarLog.d(this.logTag, "removeGroupListener: " + listener);
        this.groupListener = null;
    }

    public void removeLiveListener(IStarLiveListener listener) {
        StarLog.d(this.logTag, "removeLiveMessageListener: " + listener);
        if (this.liveListeners == null) {
            return;
        }
        for (int i = 0; i < this.liveListeners.size(); i++) {
            if (this.liveListeners.get(i) == listener) {
                this.liveListeners.remove(listener);
                return;
            }
        }
    }

    public void removeUserStatusListener(IStarUserStatusListener listener) {
        StarLog.d(logTag, "removeUserStatusListener: " + listener);
        this.userStatusListener = null;
    }

    public void removeVoipListener(IStarVoipListener listener) {
        StarLog.d(this.logTag, "removeVoipMessageListener: " + listener);
        this.voipListener = null;
    }


    public void connectToServer(String appKey) {
        this.socket.connect(appKey);
    }


    /**
     * Basic init without audio probes; its arguments pass through setAppInfo in order, so
     * pushToken becomes appKey and deviceFlag becomes selfId.
     */
    public void initBasic(String pushToken, String deviceFlag, IXHErrorCallback globalErrorCallback, Handler cbHandler) {
        CrashHandler.getInstance().init(appContext);
        this.callbackHandler = cbHandler;
        setAppInfo(pushToken, deviceFlag, globalErrorCallback);
        loadPreferences();
        StarSocket.setScheduleUrls(STAR_LOGIN_URL, IM_SCHEDULE_URL, LIVE_SRC_SCHEDULE_URL, LIVE_VDN_SCHEDULE_URL, CHAT_ROOM_SCHEDULE_URL, VOIP_SERVER_URL);
        applyCropType(cropTypeEnum);
        logInitState();
    }

    public void setIotDevice(boolean flag) {
        isIotDevice = flag;
    }

    public XHConstants.PushModeType getPushMode() {
        this.socket.getPushMode();
        return null;
    }

    public XHIMMessage sendRoomMessage(String chatRoomId, String cateType, String contentData) {
        XHIMMessage xhimMessage = StarIMMessageBuilder.buildChatRoomMessage(selfId, cateType, contentData);
        StarLog.d(logTag, "sendChatRoomMessage");
        this.socket.sendChatRoomMessage(chatRoomId, xhimMessage);
        return xhimMessage;
    }

    /**
     * Stops the stream and upload for the index, drops its peer-stream entry and the main pusher.
     * Unlike the other stop paths it passes 0 to setPeerState.
     */
    public void stopVideoPusher(int pusherIndex) {
        this.socket.stopStream(pusherIndex);
        this.socket.stopUpload();

        if (this.peerStreamMap.containsKey(pusherIndex)) {
            this.peerStreamMap.remove(pusherIndex);
        }
        if (this.videoPusher != null) {
            this.videoPusher.stop();
            this.videoPusher = null;
        }
        setPeerState(0, pusherIndex);
        clearVideoState(pusherIndex);
    }

    /**
     * Forwards the level-down request to every pusher slot that is set; the socket decides which
     * session the id refers to.
     */
    public void encodeLevelDown(final int videoSessionId, int ctrlInt) {
        if (this.previewPusher != null) {
            this.previewPusher.encodeLevelDown(videoSessionId, ctrlInt);
        }
        if (this.loopbackPusher != null) {
            this.loopbackPusher.encodeLevelDown(videoSessionId, ctrlInt);
        }
        if (this.videoPusher != null) {
            this.videoPusher.encodeLevelDown(videoSessionId, ctrlInt);
        }
        if (this.p2pPusher != null) {
            this.p2pPusher.encodeLevelDown(videoSessionId, ctrlInt);
        }
    }

    /**
     * Sends 1003 over the direct link without ending any local state.
     */
    public void sendVoipBusy(int oid, String toId) {
        String msgStr = StarIMMessageBuilder.buildVoipP2PMessage(selfId, toId, 1003, null).toJson();
        StarLog.d(logTag, "sendVoipP2PMessage:" + msgStr);
        sendMsgDataToFar(msgStr, msgStr.length());
    }

    /**
     * Server-routed hang-up: sends 1001 through the online path, then stops the VoIP push with the
     * camera.
     */
    public void hangUpVoipWithPusher(int audioType, String toId, StarVideoPusher videoPusher) {
        sendVoipMessage(toId, 1001, null);
        stopVoipPush(audioType, true, videoPusher);
    }

    public void removeVoipP2PListener(IStarVoipListener listener) {
        StarLog.d(this.logTag, "removeVoipP2PMessageListener: " + listener);
        this.voipP2PListener = null;
    }

    public void disconnectUser(String userId) {
        this.socket.disconnectUser(userId);
    }

    public void banToSendMessage(String userId, int time) {
        StarLog.d(logTag, "banToSendMessage:" + userId + " tims:" + time);
        this.socket.banToSendMsg(userId, time);
    }

    public void addUserToGroup(String groupId, String userIds) {
        StarLog.d(logTag, "addUserToGroup:" + groupId + " userIds:" + userIds);
        this.socket.addUserToGroup(groupId, userIds);
    }

    public void initWithAudioFxServers(String appKey, String pushToken, IXHErrorCallback globalErrorCallback, Handler cbHandler) {
        CrashHandler.getInstance().init(appContext);
        this.callbackHandler = cbHandler;
        setAppInfo(appKey, pushToken, globalErrorCallback);
        initAudioEffects();
        loadPreferences();
        StarSocket.setServerUrls(IM_SERVER_URL, LIVE_SRC_SERVER_URL, LIVE_VDN_SERVER_URL, CHAT_ROOM_SERVER_URL, VOIP_SERVER_URL);
        applyCropType(cropTypeEnum);
        logInitState();
    }

    public void setCamera2Enable(boolean flag) {
        isCamera2Enable = flag;
        previewSizes = StarCameraManager.getPreviewSizes(appContext);
    }

    /**
     * Clears the single-slot listeners except voipP2PListener and empties both lists, then logs
     * out of the socket.
     */
    public void logout() {
        StarLog.d(this.logTag, "logout ");
        if (this.c2cListener != null) {
            this.c2cListener = null;
        }
        if (this.groupListener != null) {
            this.groupListener = null;
        }
        if (this.voipListener != null) {
            this.voipListener = null;
        }
        if (this.userStatusListener != null) {
            this.userStatusListener = null;
        }
        if (this.liveListeners != null) {
            StarLog.d(this.logTag, "liveListeners.clear()");
            this.liveListeners.clear();
        }
        if (this.chatroomListeners != null) {
            StarLog.d(this.logTag, "chatroomListeners.clear()");
            this.chatroomListeners.clear();
        }
        this.loggedIn = false;
        this.socket.logout();
    }

    public void switchCamera2(final int captureCameraIndex) {
        StarCameraManager.getInstance().switchCamera(captureCameraIndex);
    }

    public void setPeerState(int type, int oid) {
        this.socket.setPeerState(type, oid);
    }

    /**
     * Claims the session and starts VoIP data transfer before sending the 1000 invitation over the
     * direct link; this side is marked as not pushing.
     */
    public void inviteVoip(int audioType, String toId) {
        sessionActive.set(true);
        this.pushingFlagMap.put(audioType, false);
        startTransVoipData();
        String msgStr = StarIMMessageBuilder.buildVoipP2PMessage(selfId, toId, 1000, null).toJson();
        StarLog.d(logTag, "sendVoipP2PMessage:" + msgStr);
        sendMsgDataToFar(msgStr, msgStr.length());
    }

    public void refuseVoipWithPusher(int audioType, String toId, StarVideoPusher videoPusher) {
        sendVoipMessage(toId, 1002, null);
        stopVoipPush(audioType, true, videoPusher);
    }

    public void sendSocketCommand(String data) {
        this.socket.sendCommand(data);
    }

    public void deleteUserFromGroup(String groupId, String userIds) {
        StarLog.d(logTag, "deleteUserFromGroup:" + groupId + " userIds:" + userIds);
        this.socket.deleteUserFromGroup(groupId, userIds);
    }

    public void initBasicServers(String pushToken, String deviceFlag, IXHErrorCallback globalErrorCallback, Handler cbHandler) {
        CrashHandler.getInstance().init(appContext);
        this.callbackHandler = cbHandler;
        setAppInfo(pushToken, deviceFlag, globalErrorCallback);
        loadPreferences();
        StarSocket.setServerUrls(IM_SERVER_URL, LIVE_SRC_SERVER_URL, LIVE_VDN_SERVER_URL, CHAT_ROOM_SERVER_URL, VOIP_SERVER_URL);
        applyCropType(cropTypeEnum);
        logInitState();
    }

    public void setHardEncode(boolean hardEncode) {
        SelroBexCore.hardEncode = hardEncode;
    }


    public XHIMMessage sendChatRoomText(String chatRoomId, String contentData) {
        XHIMMessage xhimMessage = StarIMMessageBuilder.buildChatRoomMessage(selfId, chatRoomId, contentData);
        StarLog.d(logTag, "sendChatRoomMessage:" + xhimMessage.toJson());
        this.socket.sendChatRoomBroadcast(xhimMessage);
        return xhimMessage;
    }

    public void removeLiveAndChatroomListeners() {
        StarLog.d(this.logTag, "removeLiveAndChatroomListener: ");
        if (this.liveListeners != null) {
            StarLog.d(this.logTag, "liveListeners.clear()");
            this.liveListeners.clear();
        }
        if (this.chatroomListeners != null) {
            StarLog.d(this.logTag, "chatroomListeners.clear()");
            this.chatroomListeners.clear();
        }
    }

    public void setRuntimeAudioEnable(int audioEnable) {
        this.socket.interface_setRuntimeAudioEnable(audioEnable);
    }

    /**
     * Clamps fps to 1..30 and bitrate to 1..2000, so (0, 5000) becomes 1 fps at 2000, then
     * persists both. Encoders are not probed again here; the new values apply on the next
     * applyCropType or applyGlobalSettings.
     */
    public void setBigFpsAndBitrate(int fps, int bitRate) {
        if (fps <= 0) {
            fps = 1;
        } else if (fps > 30) {
            fps = 30;
        }

        if (bitRate <= 0) {
            bitRate = 1;
        } else if (bitRate > 2000) {
            bitRate = 2000;
        }


        fpsBig = fps;
        saveIntPref("FpsBig", fpsBig);
        bitRateBig = bitRate;
        saveIntPref("BitrateBig", bitRateBig);
    }

    /**
     * Same as inviteVoip but sends 1100, which the far side reports as an audio call.
     */
    public void inviteAudioVoip(int audioType, String toId) {
        sessionActive.set(true);
        this.pushingFlagMap.put(audioType, false);
        startTransVoipData();
        String msgStr = StarIMMessageBuilder.buildVoipP2PMessage(selfId, toId, 1100, null).toJson();
        StarLog.d(logTag, "sendVoipP2PMessage:" + msgStr);
        sendMsgDataToFar(msgStr, msgStr.length());
    }

    /**
     * Prepares VoIP toward the new target, then sends 1004 through the server path; the pusher is
     * stored but not added to the pusher list.
     */
    public void startVoipTransfer(int audioType, String newTargetId, StarVideoPusher videoPusher) {
        sessionActive.set(true);
        this.pushingFlagMap.put(audioType, false);
        this.p2pPusher = videoPusher;
        this.socket.prepareVoip(newTargetId);
        sendVoipMessage(newTargetId, 1004, null);
    }

    /**
     * Uses the appKey and selfId stored by init, so an init method must run first.
     */
    public void login(String token) {
        StarLog.d(logTag, "login: " + appKey + "||" + selfId);
        this.loginToken = token;
        this.socket.login(appContext, appKey, selfId, token);
    }

    public void setAudioEnable(boolean enable) {
        SelroBexCore.audioEnable = enable;
        int tmp = enable ? 1 : 0;
        saveIntPref("AudioEnable", tmp);
    }

    public void applyGetGroupList() {
        StarLog.d(logTag, "applyGetGroupList");
        this.socket.applyGetGroupList();
    }

    public void setRuntimeVideoEnable(int videoEnable) {
        this.socket.interface_setRuntimeVideoEnable(videoEnable);
    }

    /**
     * Same clamping as the big stream but with a 200 cap, so (45, 150) becomes 30 fps at 150.
     */
    public void setSmallFpsAndBitrate(int fps, int bitRate) {
        if (fps <= 0) {
            fps = 1;
        } else if (fps > 30) {
            fps = 30;
        }

        if (bitRate <= 0) {
            bitRate = 1;
        } else if (bitRate > 200) {
            bitRate = 200;
        }

        fpsSmall = fps;
        saveIntPref("FpsSmall", fpsSmall);
        bitRateSmall = bitRate;
        saveIntPref("BitrateSmall", bitRateSmall);
    }

    public void sendDirectMessage(int oid, String msg) {
        this.socket.sendDirectMessage(oid, msg, 1);
    }

    /**
     * Passes callId to connectFarVoip as its far address argument after registering the pusher.
     */
    public void startVoipCall(int audioType, String callId, StarVideoPusher videoPusher) {
        sessionActive.set(true);
        this.pushingFlagMap.put(audioType, true);
        this.currentPeerId = callId;
        this.p2pPusher = videoPusher;
        addPusher(this.p2pPusher);
        connectFarVoip(callId);
    }

    public void createGroup(String groupId) {
        StarLog.d(logTag, "createGroup:" + groupId);
        this.socket.createGroup(groupId);
    }

    public void sendGroupCommand(String groupId, int command) {
        this.socket.sendGroupCommand(groupId, command);
    }

    public void setVideoEnable(boolean enable) {
        SelroBexCore.videoEnable = enable;
        int tmp = enable ? 1 : 0;
        saveIntPref("VideoEnable", tmp);
    }

    public void quitChatRoom() {
        StarLog.d(logTag, "quitChatRoom");
        this.socket.quitChatRoom();
    }

    public void stopStream(int oid) {
        this.socket.stopStream(oid);
    }

    public void sendDirectMessageAlt(int oid, String msg) {
        this.socket.sendDirectMessage(oid, msg, 1);
    }

    /**
     * Sends 1004, which the far side handles as connected, then starts the five-minute timeout.
     * refuseVoip and endVoipSession cancel it. The accept succeeds only over a live link.
     */
    public void startVoipPlayback(int audioType, String caller, StarVideoPusher videoPusher) {
        sessionActive.set(true);
        this.pushingFlagMap.put(audioType, false);
        String msgStr = StarIMMessageBuilder.buildVoipP2PMessage(selfId, caller, 1004, null).toJson();
        StarLog.d(logTag, "sendVoipP2PMessage:" + msgStr);
        sendMsgDataToFar(msgStr, msgStr.length());
        this.p2pPusher = videoPusher;
        addPusher(this.p2pPusher);
        // The caller is recorded so later code can address the far side.
        this.voipTargetId = caller;
        startTimeoutTimer();
        if (this.voipP2PListener != null) {
            if (this.p2pConnected) {
                this.voipP2PListener.onAcceptSucceeded();
            } else {
                this.voipP2PListener.onAcceptFailed("P2P_NOT_CONNECTED");
            }
        }
    }

    public void deleteGroup(String groupId) {
        StarLog.d(logTag, "deleteGroup:" + groupId);
        this.socket.deleteGroup(groupId);
    }

    /**
     * The length is the String's char count; while p2pConnected is false the message is only
     * logged.
     */
    public void sendMsgDataToFar(String msgData, int length) {
        StarLog.d("VOIP P2P", "=====VOIP P2P:sendMsgDataToFar=====" + msgData);
        StarLog.d("VOIP P2P", "=====VOIP P2P:isP2PConnected=====" + this.p2pConnected);
        if (this.p2pConnected) {
            this.socket.interface_sendMsgDataToFar(msgData, length);
        }
    }

    /**
     * Not persisted, so the next loadPreferences replaces it; saveOpenGLESEnable stores it.
     */
    public void setOpenGLESEnable(boolean openGLESEnable) {
        SelroBexCore.openGLESEnable = openGLESEnable;
    }

    public void deleteChatRoom() {
        StarLog.d(logTag, "deleteChatRoom");
        this.socket.deleteChatRoom();
    }

    /**
     * Clamps to 6..128 before persisting, so 200 becomes 128 and 3 becomes 6.
     */
    public void setAudioBitRate(int audioBitRate) {
        if (audioBitRate < 6) {
            audioBitRate = 6;
        } else if (audioBitRate > 128) {
            audioBitRate = 128;
        }
        SelroBexCore.audioBitRate = audioBitRate;
        saveIntPref("AudioRate", audioBitRate);
    }

    public void sendDirectMessageNoAck(int oid, String msg) {
        this.socket.sendDirectMessage(oid, msg, 0);
    }

    public void applyGetUserList(String groupId) {
        StarLog.d(logTag, "applyGetUserList:" + groupId);
        this.socket.applyGetUserList(groupId);
    }

    public void stopVoipCodec() {
        this.socket.stopVoip();
        StarLog.d(logTag, "STAR_EVENT_VOIP_STOP_OK Codec stop");
    }

    public void startVoipRoom(int peerId, String roomId) {
        applyGlobalSettings(XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO);
        this.socket.startVoipRoom(peerId, roomId);
    }

    public void groupPushIgnore(String groupId) {
        StarLog.d(logTag, "groupPushIgnore:" + groupId);
        this.socket.groupPushIgnore(groupId);
    }

    public boolean saveOpenGLESEnable(boolean openGLESEnable) {
        SelroBexCore.openGLESEnable = openGLESEnable;
        saveBooleanPref("OpenglEnable", SelroBexCore.openGLESEnable);
        return true;
    }


    /**
     * Two-player loopback: each non-null player gets its keepWatchId and the shared callback. Only
     * the big player's entry is registered under the loopback index, which stopLoopTest clears.
     */
    @KeepMe
    public void initLoopTest(Activity activity, StarPlayer backPlayer, int bigVideoIndex, StarPlayer smallPlayer, int smallVideoIndex) {
        final StarAudioConfig config = new StarAudioConfig(audioBitRate);
        int n;
        if (backPlayer != null) {
            backPlayer.setKeepWatchId(bigVideoIndex);
            n = 1;
        } else {
            n = 0;
        }
        if (smallPlayer != null) {
            smallPlayer.setKeepWatchId(smallVideoIndex);
            n++;
        }
        IStarVideoCallback callback = new LoopTestReadyCallback(this, n, backPlayer, bigVideoIndex, smallPlayer, activity, config);
        if (backPlayer != null) {
            backPlayer.addCallback(callback);
        }
        if (smallPlayer != null) {
            smallPlayer.addCallback(callback);
        }

        StarLiveUserInfo liveInfo = new StarLiveUserInfo();
        liveInfo.userId = selfId;
        liveInfo.keepWatchId = bigVideoIndex;
        liveInfo.player = backPlayer;
        if (!liveUserInfoMap.containsKey(BusinessIndexUtils.getIndex("loopback"))) {
            liveUserInfoMap.put(BusinessIndexUtils.getIndex("loopback"), new ArrayList());
        }
        ((List) liveUserInfoMap.get(BusinessIndexUtils.getIndex("loopback"))).add(liveInfo);
    }

    /**
     * Four-player loopback: the callback is told the number of non-null players. Only the big and
     * first small players are registered in liveUserInfoMap, so the other two have no user entry.
     */
    @KeepMe
    public void initLoopTest(Activity activity, StarPlayer bigPlayer, int bigVideoIndex, StarPlayer smallPlayer, int smallVideoIndex, StarPlayer smallPlayer2, int smallVideoIndex2, StarPlayer smallPlayer3, int smallVideoIndex3) {
        int n;
        if (bigPlayer != null) {
            bigPlayer.setKeepWatchId(bigVideoIndex);
            n = 1;
        } else {
            n = 0;
        }
        if (smallPlayer != null) {
            smallPlayer.setKeepWatchId(smallVideoIndex);
            n++;
        }
        if (smallPlayer2 != null) {
            smallPlayer2.setKeepWatchId(smallVideoIndex2);
            n++;
        }
        if (smallPlayer3 != null) {
            smallPlayer3.setKeepWatchId(smallVideoIndex3);
            n++;
        }
        final StarAudioConfig config = new StarAudioConfig(audioBitRate);
        IStarVideoCallback callback2 = new FourPlayerLoopTestCallback(this, n, bigPlayer, bigVideoIndex, smallPlayer, smallVideoIndex,
                smallPlayer2, smallPlayer3, activity, config);
        if (bigPlayer != null) {
            bigPlayer.addCallback(callback2);
        }
        if (smallPlayer != null) {
            smallPlayer.addCallback(callback2);
        }
        if (smallPlayer2 != null) {
            smallPlayer2.addCallback(callback2);
        }
        if (smallPlayer3 != null) {
            smallPlayer3.addCallback(callback2);
        }
        if (!this.liveUserInfoMap.containsKey(BusinessIndexUtils.getIndex("loopback"))) {
            this.liveUserInfoMap.put(BusinessIndexUtils.getIndex("loopback"), new ArrayList());
        }
        StarLiveUserInfo liveInfo = new StarLiveUserInfo();
        liveInfo.userId = selfId;
        liveInfo.keepWatchId = bigVideoIndex;
        liveInfo.player = bigPlayer;
        ((List) this.liveUserInfoMap.get(BusinessIndexUtils.getIndex("loopback"))).add(liveInfo);
        liveInfo = new StarLiveUserInfo();
        liveInfo.userId = selfId;
        liveInfo.keepWatchId = smallVideoIndex;
        liveInfo.player = smallPlayer;
        ((List) this.liveUserInfoMap.get(BusinessIndexUtils.getIndex("loopback"))).add(liveInfo);
    }

    public int getDefaultKeepWatchId() {
        return -1;
    }

    public void groupPushUnIgnore(String groupId) {
        StarLog.d(logTag, "groupPushUnIgnore:" + groupId);
        this.socket.groupPushUnIgnore(groupId);
    }

    public boolean saveOpenSLESEnable(boolean openSLESEnable) {
        SelroBexCore.openSLESEnable = openSLESEnable;
        saveBooleanPref("OpenslEnable", Boolean.valueOf(SelroBexCore.openSLESEnable));
        return true;
    }

    public String getSelfIdValue() {
        return this.selfId;
    }

    public void saveFile(int open) {
        this.socket.interface_saveFile(open);
    }

    public void joinChatRoom(String chatRoomId) {
        StarLog.d(logTag, "joinChatRoom");
        this.socket.joinChatRoom(chatRoomId);
    }


    /**
     * Writes the VideoEnable preference that loadPreferences also reads into videoEnable, so after
     * the next init both flags agree.
     */
    public void setCustomVideoEnable(boolean flag) {
        int tmp = flag ? 1 : 0;
        customVideoEnable = tmp;
        saveIntPref("VideoEnable", tmp);
    }

    public void stopPushRtmp() {
        StarLog.d(logTag, "stopPushRtmp");
        this.socket.interface_stopPushRtmp();
    }


    public void kickOutUser(String userId) {
        StarLog.d(logTag, "kickOutUser:" + userId);
        this.socket.kickOutUser(userId);
    }

    public void queryRoomOnlineNumber(String roomId) {
        StarLog.d(logTag, "queryRoomOnlineNumber:" + roomId);
        this.socket.queryRoomOnlineNumber(roomId);
    }

    /**
     * Server-routed 1003; onControlMessage uses it to turn away a caller while a session is
     * active.
     */
    public void sendVoipHangupMessage(String toId) {
        sendVoipMessage(toId, 1003, null);
    }


    /**
     * Receives every socket event. With callbackHandler set, each message kind is posted as a task
     * to it; otherwise it is handled inline. messageCache keeps the last invitation content per
     * sender so a repeated invitation is not taken twice.
     */
    public class StarSocketCallback implements IStarSocketCallback {

        public final SelroBexCore core = SelroBexCore.this;
        private Timer callbackTimer;
        private TimerTask callbackTimerTask;
        /**
         * Sender id to the contentData of that sender's last 1000 or 1100 message, written after
         * each such message is handled.
         */
        private Map messageCache = new HashMap();

        /**
         * Static accessors expose this callback's private timers, cache and helpers to code
         * outside the inner class; each reads, writes or delegates and nothing else.
         */
        public static Boolean checkExpiredCallOf(StarSocketCallback callback, XHIMMessage message) {
            return callback.isExpiredCall(message);
        }

        public static Timer setCallbackTimer(StarSocketCallback callback, Timer timer) {
            callback.callbackTimer = timer;
            return timer;
        }

        public static TimerTask setCallbackTimerTask(StarSocketCallback callback, TimerTask task) {
            callback.callbackTimerTask = task;
            return task;
        }

        /**
         * Runs DirectLinkReceiveLoop on a new thread; nothing in this class joins it.
         */
        private void startCallbackThread() {
            new Thread(new DirectLinkReceiveLoop(this)).start();
        }

        public static void cancelCallbackTimersOf(StarSocketCallback callback) {
            callback.cancelCallbackTimers();
        }

        public static TimerTask getCallbackTimerTask(StarSocketCallback callback) {
            return callback.callbackTimerTask;
        }

        /**
         * Cancels and nulls both references, so a later timer is created fresh.
         */
        private void cancelCallbackTimers() {
            if (this.callbackTimer != null) {
                this.callbackTimer.cancel();
                this.callbackTimer = null;
            }
            if (this.callbackTimerTask != null) {
                this.callbackTimerTask.cancel();
                this.callbackTimerTask = null;
            }
        }

        public static void cacheMessageOf(StarSocketCallback callback, XHIMMessage message) {
            callback.cacheMessage(message);
        }

        public static Timer getCallbackTimer(StarSocketCallback callback) {
            return callback.callbackTimer;
        }

        public static void startCallbackThreadOf(StarSocketCallback callback) {
            callback.startCallbackThread();
        }

        private void cacheMessage(XHIMMessage message) {
            this.messageCache.put(message.fromId, message.contentData);
        }

        /**
         * True only when the sender has a cached entry equal to this content. For example, a
         * resent invitation with identical contentData is ignored, while new content from the same
         * sender is accepted.
         */
        private Boolean isExpiredCall(XHIMMessage message) {
            if (!this.messageCache.containsKey(message.fromId) || !message.contentData.equals(this.messageCache.get(message.fromId))) {
                StarLog.d(SelroBexCore.getLogTag(SelroBexCore.this), "checkExpriedCall false");
                return false;
            }
            StarLog.d(SelroBexCore.getLogTag(SelroBexCore.this), "checkExpriedCall true");
            return true;
        }


        @Override
        public void onError(int errorCode) {
            // Errors are only logged; no listener is told.
            StarLog.e(SelroBexCore.getLogTag(SelroBexCore.this), "onError " + errorCode);
        }

        @Override
        public void onP2PControlMessage(XHIMMessage msg) {
            StarLog.d(SelroBexCore.getLogTag(SelroBexCore.this), "getP2PControlMessage " + msg.toJson());
            // With a handler, the whole switch is deferred to DirectCallCodeTask and nothing below
            // runs on this thread.
            if (SelroBexCore.getCallbackHandler(SelroBexCore.this) != null) {
                SelroBexCore.getCallbackHandler(SelroBexCore.this).post(new DirectCallCodeTask(this, msg));
                return;
            }
            // These are the codes as this switch applies them: 1000 incoming call, 1001 hang-up,
            // 1002 refused, 1003 busy, 1004 connected, 1100 incoming audio call. The P2P senders
            // in this class (hangUpVoip, refuseVoip, sendVoipBusy, startVoipPlayback, inviteVoip,
            // inviteAudioVoip) depend on this mapping on the far side.
            switch (msg.code) {
                case 1000:
                    // Invitations claim the session and start data transfer only when a P2P
                    // listener exists, then report the caller.
                    SelroBexCore.getSessionActive().set(true);
                    SelroBexCore.setCurrentPeerId(SelroBexCore.this, msg.fromId);
                    if (SelroBexCore.getVoipP2PListener(SelroBexCore.this) != null) {
                        SelroBexCore.this.startTransVoipData();
                        SelroBexCore.getVoipP2PListener(SelroBexCore.this).onCalling(msg.fromId);
                        return;
                    }
                    return;
                case 1001:
                    // Each end code resets the shared state, notifies the listener, then calls
                    // endVoipSession with triggerNextSession false for the index
                    // BusinessIndexUtils gives for the sender id.
                    SelroBexCore.getSessionActive().set(false);
                    SelroBexCore.getVoipStarted(SelroBexCore.this).set(false);
                    SelroBexCore.setCurrentPeerId(SelroBexCore.this, "");
                    if (SelroBexCore.getVoipP2PListener(SelroBexCore.this) != null) {
                        SelroBexCore.getVoipP2PListener(SelroBexCore.this).onHangup(msg.fromId);
                    }
                    SelroBexCore.this.endVoipSession(BusinessIndexUtils.getIndex(msg.fromId), false);
                    return;
                case 1002:
                    SelroBexCore.getSessionActive().set(false);
                    SelroBexCore.getVoipStarted(SelroBexCore.this).set(false);
                    SelroBexCore.setCurrentPeerId(SelroBexCore.this, "");
                    if (SelroBexCore.getVoipP2PListener(SelroBexCore.this) != null) {
                        SelroBexCore.getVoipP2PListener(SelroBexCore.this).onRefused(msg.fromId);
                    }
                    SelroBexCore.this.endVoipSession(BusinessIndexUtils.getIndex(msg.fromId), false);
                    return;
                case 1003:
                    SelroBexCore.getSessionActive().set(false);
                    SelroBexCore.getVoipStarted(SelroBexCore.this).set(false);
                    SelroBexCore.setCurrentPeerId(SelroBexCore.this, "");
                    if (SelroBexCore.getVoipP2PListener(SelroBexCore.this) != null) {
                        SelroBexCore.getVoipP2PListener(SelroBexCore.this).onBusy(msg.fromId);
                    }
                    SelroBexCore.this.endVoipSession(BusinessIndexUtils.getIndex(msg.fromId), false);
                    return;
                case 1004:
                    SelroBexCore.getSessionActive().set(true);
                    SelroBexCore.setCurrentPeerId(SelroBexCore.this, msg.fromId);
                    if (SelroBexCore.getVoipP2PListener(SelroBexCore.this) != null) {
                        SelroBexCore.getVoipP2PListener(SelroBexCore.this).onConnected(msg.fromId);
                        return;
                    }
                    return;
                case 1100:
                    SelroBexCore.getSessionActive().set(true);
                    SelroBexCore.setCurrentPeerId(SelroBexCore.this, msg.fromId);
                    if (SelroBexCore.getVoipP2PListener(SelroBexCore.this) != null) {
                        SelroBexCore.this.startTransVoipData();
                        SelroBexCore.getVoipP2PListener(SelroBexCore.this).onAudioCalling(msg.fromId);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }

        @Override
        public void onControlMessage(XHIMMessage msg) {
            StarLog.d(SelroBexCore.getLogTag(SelroBexCore.this), "getControlMessage " + msg.toJson());
            // With a handler, ControlMessageTask takes over the whole message, including chatroom
            // forwarding and the call codes.
            if (SelroBexCore.getCallbackHandler(SelroBexCore.this) != null) {
                SelroBexCore.getCallbackHandler(SelroBexCore.this).post(new ControlMessageTask(this, msg));
                return;
            }
            // Each chatroom listener receives only the listed chatroom codes; other codes skip the
            // chatroom listeners and go on to the call handling below.
            if (SelroBexCore.getChatroomListeners(SelroBexCore.this) != null) {
                for (int i = 0; i < SelroBexCore.getChatroomListeners(SelroBexCore.this).size(); i++) {
                    int code = msg.code;
                    if (code == 2000 || code == 2002 || code == 2004 || code == 2100 || code == 2102 || code == 2104
                            || code == 2106 || code == 2200) {
                        ((IStarIMChatroomListener) SelroBexCore.getChatroomListeners(SelroBexCore.this).get(i))
                                .revControlMessage(msg.fromId, msg.code);
                    }
                }
            }
            // Call codes are handled only when no session is active or when they come from the
            // current peer; messages from anyone else fall through to the busy handling at the
            // end.
            if (!SelroBexCore.getSessionActive().get() || msg.fromId.equals(SelroBexCore.getCurrentPeerId(SelroBexCore.this))) {
                switch (msg.code) {
                    case 1000:
                    case 1100:
                        if (SelroBexCore.getSessionActive().get()) {
                            if (!msg.fromId.equals(SelroBexCore.getCurrentPeerId(SelroBexCore.this))) {
                                SelroBexCore.this.sendVoipHangupMessage(msg.fromId);
                                if (SelroBexCore.getVoipListener(SelroBexCore.this) != null) {
                                    SelroBexCore.getVoipListener(SelroBexCore.this).onMissedCall(msg);
                                }
                            }
                        } else if (!isExpiredCall(msg)) {
                            SelroBexCore.getSessionActive().set(true);
                            SelroBexCore.setCurrentPeerId(SelroBexCore.this, msg.fromId);
                            new Thread(new IncomingServerCallTask(this, msg)).start();
                        }
                        // Cached whichever branch ran, so a resend of the same invitation is
                        // ignored later.
                        cacheMessage(msg);
                        return;
                    case 1001:
                        // Each end code clears the session, the started flag and the peer before
                        // notifying, then tears down the VoIP push for the sender's index.
                        SelroBexCore.getSessionActive().set(false);
                        SelroBexCore.getVoipStarted(SelroBexCore.this).set(false);
                        SelroBexCore.setCurrentPeerId(SelroBexCore.this, "");
                        if (SelroBexCore.getVoipListener(SelroBexCore.this) != null) {
                            SelroBexCore.getVoipListener(SelroBexCore.this).onHangup(msg);
                        }
                        // The end codes from the server path pass stopCamera false to
                        // stopVoipPush. hangUpVoipWithPusher and refuseVoipWithPusher pass true.
                        // The P2P pusher is stopped in both cases.
                        SelroBexCore.this.stopVoipPush(BusinessIndexUtils.getIndex(msg.fromId), false, SelroBexCore.getP2PPusher(SelroBexCore.this));
                        return;
                    case 1002:
                        SelroBexCore.getSessionActive().set(false);
                        SelroBexCore.getVoipStarted(SelroBexCore.this).set(false);
                        SelroBexCore.setCurrentPeerId(SelroBexCore.this, "");
                        if (SelroBexCore.getVoipListener(SelroBexCore.this) != null) {
                            SelroBexCore.getVoipListener(SelroBexCore.this).onRefused(msg);
                        }
                        SelroBexCore.this.stopVoipPush(BusinessIndexUtils.getIndex(msg.fromId), false, SelroBexCore.getP2PPusher(SelroBexCore.this));
                        return;
                    case 1003:
                        SelroBexCore.getSessionActive().set(false);
                        SelroBexCore.getVoipStarted(SelroBexCore.this).set(false);
                        SelroBexCore.setCurrentPeerId(SelroBexCore.this, "");
                        if (SelroBexCore.getVoipListener(SelroBexCore.this) != null) {
                            SelroBexCore.getVoipListener(SelroBexCore.this).onBusy(msg);
                        }
                        SelroBexCore.this.stopVoipPush(BusinessIndexUtils.getIndex(msg.fromId), false, SelroBexCore.getP2PPusher(SelroBexCore.this));
                        return;
                    case 1004:
                        // Confirms the session and records the peer, so later messages from it
                        // pass the filter above.
                        SelroBexCore.getSessionActive().set(true);
                        SelroBexCore.setCurrentPeerId(SelroBexCore.this, msg.fromId);
                        if (SelroBexCore.getVoipListener(SelroBexCore.this) != null) {
                            SelroBexCore.getVoipListener(SelroBexCore.this).onConnected(msg);
                        }
                        return;
                    default:
                        return;
                }
            }
            // Reached for messages from other senders while a session is active: their invitations
            // are answered with 1003 and reported as missed calls.
            if (SelroBexCore.getSessionActive().get()) {
                int code = msg.code;
                if (code == 1000 || code == 1100) {
                    SelroBexCore.this.sendVoipHangupMessage(msg.fromId);
                    if (SelroBexCore.getVoipListener(SelroBexCore.this) != null) {
                        SelroBexCore.getVoipListener(SelroBexCore.this).onMissedCall(msg);
                    }
                }
            }
        }

        @Override
        public void onC2CMessage(XHIMMessage msg) {
            StarLog.d(SelroBexCore.getLogTag(SelroBexCore.this), "getC2CMessage " + msg.toJson());
            // Posted as a task when a handler exists; otherwise the listener, if any, is called on
            // the delivering thread, and the message is dropped when neither exists. The system
            // and group handlers below follow the same rule.
            if (SelroBexCore.getCallbackHandler(SelroBexCore.this) != null) {
                SelroBexCore.getCallbackHandler(SelroBexCore.this).post(new C2CMessageTask(this, msg));
            } else if (SelroBexCore.getC2CListener(SelroBexCore.this) != null) {
                SelroBexCore.getC2CListener(SelroBexCore.this).onReceivedMessage(msg);
            }
        }

        @Override
        public void onSystemMessage(XHIMMessage msg) {
            StarLog.d(SelroBexCore.getLogTag(SelroBexCore.this), "getSystemMessage " + msg.toJson());
            if (SelroBexCore.getCallbackHandler(SelroBexCore.this) != null) {
                SelroBexCore.getCallbackHandler(SelroBexCore.this).post(new C2CSystemMessageTask(this, msg));
            } else if (SelroBexCore.getC2CListener(SelroBexCore.this) != null) {
                SelroBexCore.getC2CListener(SelroBexCore.this).onReceivedSystemMessage(msg);
            }
        }

        @Override
        public void onGroupMessage(XHIMMessage msg) {
            StarLog.d(SelroBexCore.getLogTag(SelroBexCore.this), "getGroupMessage " + msg.toJson());
            if (SelroBexCore.getCallbackHandler(SelroBexCore.this) != null) {
                SelroBexCore.getCallbackHandler(SelroBexCore.this).post(new GroupMessageTask(this, msg));
            } else if (SelroBexCore.getGroupListener(SelroBexCore.this) != null) {
                SelroBexCore.getGroupListener(SelroBexCore.this).onReceivedGroupMessage(msg);
            }
        }

        @Override
        public void onSocketEvent(String event, Object data) {
            StarLog.d(SelroBexCore.getLogTag(SelroBexCore.this), "socketCallback " + event + " data:" + data);
            // Without a handler, socket events are only logged and reach no listener.
            if (SelroBexCore.getCallbackHandler(SelroBexCore.this) != null) {
                SelroBexCore.getCallbackHandler(SelroBexCore.this).post(new SocketEventTask(this, event, data));
            }
        }
    }
}
