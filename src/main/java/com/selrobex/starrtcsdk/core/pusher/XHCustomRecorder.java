/*
 * Converts raw YUV frames supplied by the caller into NV12 video for preview and for sending,
 * using either a hardware encoder or the core's software path. fillData_* queue each frame into a
 * shared EncodeShareObject. VideoCodecThread then rotates and crops it natively, or through a
 * registered video source callback, and pushes big and small previews. While recording, it hands
 * the big frame to the encoder threads or sends it straight to the core. init must run before
 * start; stop tears down once, and every worker loop exits when isWorking turns false.
 */
package com.selrobex.starrtcsdk.core.pusher;

import android.annotation.SuppressLint;
import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.hard_codec.StarHardDecoder;
import com.selrobex.starrtcsdk.core.hard_codec.StarHardEncoder;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.utils.StarLog;
import com.selrobex.starrtcsdk.core.videosrc.StarVideoData;
import com.selrobex.starrtcsdk.core.videosrc.XHVideoSourceCallback;
import com.selrobex.starrtcsdk.core.videosrc.XHVideoSourceManager;

import java.util.Timer;
import java.util.TimerTask;

@KeepMe
public class XHCustomRecorder implements IXHRecorder{
    /**
     * Log tag for every debug line from this class and its inner threads.
     */
    public static String TEXTTAG = "XHCustomRecorder";
    public Context theContext;
    /**
     * Main-stream hardware encoder. It is created in init only on the hardware path with video
     * enabled, and stop releases it and sets it to null, so readers copy it to a local first.
     */
    public StarHardEncoder hardEncoder;
    public StarHardDecoder hardDecoder;
    /**
     * Small-stream encoder and decoder. Nothing in this class assigns them, so they stay null
     * unless set from outside.
     */
    public StarHardEncoder hardEncoderSmall;
    public StarHardDecoder hardDecoderSmall;
    /**
     * Fires once per second to log and reset the frame counters.
     */
    private Timer fpsTimer;
    /**
     * Last converted big NV12 frame. It points at VideoCodecThread's reusable big buffer, which is
     * refilled on every frame.
     */
    public byte[] rotationDataNV12;
    /**
     * Last converted small NV12 frame, or null when the crop type has no small stream or no small
     * buffer exists.
     */
    public byte[] rotationDataNV12Small;
    /**
     * Worker run flag. start sets it true and stop sets it false; every thread loop checks it
     * before taking the next item.
     */
    public Boolean isWorking = false;
    /**
     * Makes stop run only once, because the worker threads also call stop when they exit.
     */
    public Boolean hasStoped = false;
    /**
     * Gates encoding and sending. pause and resume toggle it, while preview frames keep flowing
     * either way.
     */
    public Boolean isRecording = false;
    public StarAudioConfig audioConfig;
    public XHConstants.XHCropTypeEnum starCropTypeEnum;

    /**
     * Per-second counters that the timer resets. fillCount counts frames converted by
     * VideoCodecThread; fpsCount counts encoded packets uploaded by MediaCodecOutputThread.
     */
    int fillCount = 0;
    int fpsCount = 0;
    /**
     * Big-stream frame rate and bitrate, copied from the core in init. The bitrate is multiplied
     * by 1000 before it reaches the encoder.
     */
    public int fpsBig;
    public int bitrateBig;

    /**
     * Size of the incoming source frames, fixed by the constructor and passed to the native
     * rotate-and-crop calls.
     */
    private int srcWidth = 0;
    private int srcHeight = 0;
    /**
     * Sequence number given to each queued frame through setFrameIndex.
     */
    private int frameIndex = 0;
    public XHConstants.XHRtcMediaTypeEnum mediaType;
    public String pusherType;
    /**
     * Clockwise rotation applied to every frame. Nothing in this class reassigns it, so all
     * orientation checks below see 270, which makes 270 % 180 equal 90.
     */
    private int rotation = 270;
    /**
     * Always true here, so the native converters always receive 1 for mirroring.
     */
    private boolean needMirror = true;
    /**
     * Stream id passed to every core call. It is -1 until init stores the caller's value.
     */
    private int oid = -1;
    /**
     * Set by stop so that VideoCodecThread drops its frame buffers on its next conversion.
     */
    private boolean arrNeedDestory = false;

    /**
     * Queue and hand-off point that the producer methods and every worker thread share.
     */
    private EncodeShareObject shareObject;

    /**
     * Only the source size is kept. The queue is created here so that fillData_* can accept frames
     * even before init.
     */
    public XHCustomRecorder(int srcWidth,int srcHeight,int degree,boolean canvasRecordReady){
        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;

        shareObject = new EncodeShareObject();
    }

    /**
     * Queues a single-buffer frame with null U and V planes, which VideoCodecThread maps to format
     * 0. The index is stored after the put, and the counter advances by one per frame.
     */
    public void fillData_NV21(byte[] nv21){
        if(shareObject!=null){
            StarLog.d(TEXTTAG," fillData_NV21:"+shareObject);
            shareObject.put(shareObject.new WaitRotationData(nv21,null,null));
            shareObject.setFrameIndex(frameIndex++);
        }
    }

    /**
     * Queues three separate planes. VideoCodecThread later picks format 1 or 2 by comparing the
     * plane sizes.
     */
    public void fillData_YUV_420_888(byte[] y, byte[] u, byte[] v) {
        if(shareObject!=null){
            StarLog.d(TEXTTAG," fillData_YUV_420_888:"+shareObject);
            shareObject.put(shareObject.new WaitRotationData(y,u,v));
            shareObject.setFrameIndex(frameIndex++);
        }
    }

    @Override
    public void init(Context context,StarAudioConfig audioConfig,XHConstants.XHCropTypeEnum starCropTypeEnum,String pusherType,XHConstants.XHRtcMediaTypeEnum mediaType,int _oid) {
        StarLog.d(TEXTTAG," init:"+starCropTypeEnum+"|"+pusherType);
        this.pusherType = pusherType;
        this.mediaType = mediaType;
        // The application context is kept, so this object holds no reference to an Activity.
        theContext = context.getApplicationContext();
        this.audioConfig = audioConfig;
        this.starCropTypeEnum = starCropTypeEnum;
        fpsBig = SelroBexCore.fpsBig;
        bitrateBig = SelroBexCore.bitRateBig;
        oid = _oid;
        fpsTimer = new Timer();
        // First run after 1 second, then every second, so each log line shows roughly one second
        // of counts.
        fpsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                StarLog.v("StarVideoPusher"," fillCount:"+fillCount+"| fpsCount:"+fpsCount);
                fpsCount = 0;
                fillCount = 0;
            }
        }, 1000,1000);

        // Resets the flags so that a recorder can be started again after a previous stop.
        isWorking = false;
        hasStoped = false;
        try {
            if(SelroBexCore.isHardEncode()){
                if((this.mediaType == XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_ONLY ||
                        this.mediaType == XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO)
                        &&SelroBexCore.videoEnable){
                    // Landscape source with a quarter-turn rotation becomes portrait. A portrait
                    // source stays portrait only with a 0 or 180 rotation.
                    if(srcWidth > srcHeight){
                        if(rotation%180!=0){
                            hardEncoder = new StarHardEncoder(Math.min(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH),Math.max(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH), fpsBig,bitrateBig*1000, SelroBexCore.gopBig);
                        }else{
                            hardEncoder = new StarHardEncoder(Math.max(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH),Math.min(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH), fpsBig,bitrateBig*1000, SelroBexCore.gopBig);
                        }

                    }else{
                        if(rotation%180==0){
                            hardEncoder = new StarHardEncoder(Math.min(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH),Math.max(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH), fpsBig,bitrateBig*1000, SelroBexCore.gopBig);
                        }else{
                            hardEncoder = new StarHardEncoder(Math.max(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH),Math.min(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH), fpsBig,bitrateBig*1000, SelroBexCore.gopBig);
                        }

                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            // If encoder creation fails, hardware encoding is switched off in the core.
            // startCodecAndPushThread and the threads then see isHardEncode false and use the
            // software send path.
            StarLog.e(TEXTTAG,"HardEncoderBig error need stop!"+e.getMessage());
            SelroBexCore.applyHardEncode(false);
            if(hardEncoder !=null){
                hardEncoder.release();
                hardEncoder = null;
            }
            if(hardDecoder !=null){
                hardDecoder.release();
                hardDecoder = null;
            }
        }

    }

    /**
     * Starts the conversion thread only when video is enabled for this media type. The hardware
     * path defers the encodeAudio call to InitThread, which first needs SPS/PPS. The software path
     * calls it right away with no parameter sets.
     */
    private void startCodecAndPushThread(){
        if((this.mediaType == XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_ONLY ||
                this.mediaType == XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO)
                && SelroBexCore.videoEnable){
            StarLog.d(TEXTTAG,"VideoCodecThread start!");
            VideoCodecThread videoCodecThread = new VideoCodecThread(shareObject);
            new Thread(videoCodecThread).start();
        }

        if(SelroBexCore.isHardEncode()){
            InitThread initThread = new InitThread(shareObject);
            new Thread(initThread).start();
        }else{
            SelroBexCore.getInstance().encodeAudio(audioConfig,null,0,null,0,null,0,null,0,pusherType,rotation,oid);
        }
    }

    @Override
    public boolean isWorking() {
        return isRecording;
    }

    @Override
    public void pause() {
        StarLog.d(TEXTTAG,"pause!!!!!!!");
        // Only stops encoding and sending. VideoCodecThread keeps converting frames and pushing
        // previews.
        isRecording = false;
    }

    @SuppressLint("NewApi")
    @Override
    public void resume() {
        StarLog.d(TEXTTAG,"resume!!!!!!!");
        isRecording = true;
    }

    @Override
    public void start() {
        StarLog.d(TEXTTAG,"start!!!!!!!");
        isRecording = true;
        isWorking = true;
        startCodecAndPushThread();
    }

    @SuppressLint("NewApi")
    @Override
    public void stop() {
        StarLog.d(TEXTTAG,"stop !!!!!!!");
        if(hasStoped){
            return;
        }
        hasStoped = true;
        if(isRecording){
            isRecording = false;
        }
        if(shareObject!=null){
            shareObject.release();
            StarLog.d(TEXTTAG,"stop shareObject");
        }
        if(hardEncoder !=null){
            hardEncoder.release();
            hardEncoder = null;
            StarLog.d(TEXTTAG,"stop hardEncoder");
        }
        if(hardEncoderSmall !=null){
            hardEncoderSmall.release();
            hardEncoderSmall = null;
            StarLog.d(TEXTTAG,"stop hardEncoderSmall");
        }
        if(hardDecoder !=null){
            hardDecoder.release();
            hardDecoder = null;
            StarLog.d(TEXTTAG,"stop hardDecoder");
        }
        if(hardDecoderSmall !=null){
            hardDecoderSmall.release();
            hardDecoderSmall = null;
            StarLog.d(TEXTTAG,"stop hardDecoderSmall");
        }
        // VideoCodecThread checks this after its next conversion and nulls its buffers. On the
        // following frame both are null, so that thread returns.
        arrNeedDestory = true;
        isWorking = false;
        if(fpsTimer !=null){
            fpsTimer.cancel();
        }
        SelroBexCore.getInstance().setPeerState(0,oid);
    }

    @Override
    public void encodeLevelDown(int bigBitRate, int bigFps) {
        StarLog.d(TEXTTAG,"encodeLevelDown:"+bigBitRate+"/"+bigFps);
        // Reads the field once, so a concurrent stop that nulls hardEncoder cannot cause a null
        // dereference between the check and the call.
        StarHardEncoder encoder = hardEncoder;
        if(encoder !=null){
            encoder.setBitrateAndFps(bigBitRate*1000,bigFps);
        }
    }

    /**
     * Feeds rotated big frames from the share object into hardEncoder, using the timestamp set
     * alongside each frame. An empty frame ends the loop.
     */
    public class MediaCodecInputThread implements Runnable {
        private EncodeShareObject shareObject;
        public MediaCodecInputThread(EncodeShareObject shareObject) {
            this.shareObject = shareObject;
        }
        @Override
        public void run() {
            StarLog.d(TEXTTAG,"MediaCodecInputThread start!");
            while (true) {
                if(!isWorking){
                    StarLog.d(TEXTTAG,"MediaCodecInputThread need stop!");
                    stop();
                    break;
                }

                // Takes the frame that VideoCodecThread stored with setRotatedFrame, then reads
                // the timestamp set for it.
                byte[] rotated = shareObject.takeFrame();
                int index = shareObject.getTimestamp();
                StarHardEncoder encoder = hardEncoder;
                if(encoder !=null){
                    encoder.encodeFrame(rotated,index);
                }
                // A zero-length frame ends the thread. It is checked only after the frame has been
                // passed to the encoder.
                if(rotated.length==0){
                    StarLog.d(TEXTTAG,"MediaCodecInputThread need stop!");
                    break;
                }
            }
            StarLog.d(TEXTTAG,"MediaCodecInputThread stop!!!!");
        }
    }

    /**
     * Drains encoded packets from hardEncoder and uploads each one through sendRawData. When
     * hardware decoding is on, it also gives each packet to hardDecoder. The loop ends on an empty
     * packet, on a missing encoder, or when isWorking is false.
     */
    public class MediaCodecOutputThread implements Runnable {
        private EncodeShareObject shareObject;
        public MediaCodecOutputThread(EncodeShareObject shareObject) {
            this.shareObject = shareObject;
        }
        @Override
        public void run() {
            StarLog.d(TEXTTAG,"MediaCodecOutputThread start!");

            int index = 0;
            while (true) {
                if(!isWorking){
                    StarLog.d(TEXTTAG,"MediaCodecOutputThread need stop!");
                    stop();
                    break;
                }

                StarHardEncoder encoder = hardEncoder;
                // stop sets hardEncoder to null, so this thread exits on its own after a stop.
                if(encoder ==null){
                    break;
                }
                byte[] data = encoder.takeOutput();
                if(data.length==0){
                    StarLog.d(TEXTTAG,"MediaCodecOutputThread need stop!");
                    break;
                }

                try {
                    // Takes the index that matches this packet from the encoder's queue. If
                    // interrupted, index keeps its previous value.
                    index = (int)encoder.indexQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(SelroBexCore.hardDecode){
                    if(hardDecoder !=null){
                        hardDecoder.decodeFrame(data,index);
                    }
                }
                if(data.length>0){
                    // Counts only packets that were actually uploaded, for the once-per-second
                    // log.
                    fpsCount++;
                    StarLog.v("INSERT_VIDEO","upload naluData , dataLen="+data.length);
                    SelroBexCore.getInstance().sendRawData(data,oid);
                }
            }
            StarLog.d(TEXTTAG,"MediaCodecOutputThread  stop!!!!");
        }
    }

    /**
     * Same loop as MediaCodecInputThread, but for the small stream, and it dereferences
     * hardEncoderSmall without a null check.
     */
    public class SmallMediaCodecInputThread implements Runnable {
        private EncodeShareObject shareObject;
        public SmallMediaCodecInputThread(EncodeShareObject shareObject) { this.shareObject = shareObject; }
        @Override
        public void run() {
            while (true) {
                if(!isWorking){
                    StarLog.d(TEXTTAG,"SmallMediaCodecInputThread need stop!");
                    stop();
                    break;
                }
                byte[] data = shareObject.takeSmallFrame();
                if(data.length==0){
                    StarLog.d(TEXTTAG,"SmallMediaCodecInputThread need stop!");
                    break;
                }
                int smallIndex = shareObject.getSmallTimestamp();
                hardEncoderSmall.encodeFrame(data,smallIndex);
            }
            StarLog.d(TEXTTAG,"SmallMediaCodecInputThread stop!!!!");
        }

    }

    /**
     * Small-stream counterpart of MediaCodecOutputThread. Its packets go through the same
     * sendRawData call with the same stream id.
     */
    public class SmallMediaCodecOutputThread implements Runnable {
        private EncodeShareObject shareObject;
        public SmallMediaCodecOutputThread(EncodeShareObject shareObject) { this.shareObject = shareObject; }
        @Override
        public void run() {
            int index = 0;
            while (true) {
                if(!isWorking){
                    StarLog.d(TEXTTAG,"SmallMediaCodecOutputThread need stop!");
                    stop();
                    break;
                }
                byte[] outputData = hardEncoderSmall.takeOutput();
                if(outputData.length==0){
                    StarLog.d(TEXTTAG,"SmallMediaCodecOutputThread need stop!");
                    break;
                }

                try {
                    index = (int)hardEncoderSmall.indexQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(SelroBexCore.hardDecode){
                    hardDecoderSmall.decodeFrame(outputData,index);
                }

                if(outputData.length>0){
                    StarLog.v("INSERT_VIDEO","upload naluDataSmall , dataLen="+outputData.length);
                    SelroBexCore.getInstance().sendRawData(outputData,oid);
                }
            }
            StarLog.d(TEXTTAG,"SmallMediaCodecOutputThread  stop!!!!");
        }
    }

    /**
     * Main conversion loop. It takes each queued frame, converts it to NV12 at the big size and,
     * when configured, the small size, pushes previews, and while recording routes frames to the
     * encoder or sends them to the core.
     */
    public class VideoCodecThread implements Runnable {
        private EncodeShareObject shareObject;
        public VideoCodecThread(EncodeShareObject shareObject) {
            StarLog.d(TEXTTAG,"VideoCodecThread!");
            this.shareObject = shareObject;
        }
        @SuppressLint("NewApi")
        @Override
        public void run() {
            StarLog.d(TEXTTAG,"VideoCodecThread started!");
            long index = 0;
            byte[] small = null;
            byte[] big = null;
            // Buffers are allocated once and reused for every frame. NV12 uses 12 bits per pixel,
            // so 640x480 needs 640*480*3/2 = 460800 bytes. A zero width or height leaves that
            // buffer null.
            if(SelroBexCore.smallVideoH!=0&&SelroBexCore.smallVideoW!=0){
                small = new byte[SelroBexCore.smallVideoH*SelroBexCore.smallVideoW*3/2];
            }
            if(SelroBexCore.bigVideoH!=0&&SelroBexCore.bigVideoW!=0){
                big = new byte[SelroBexCore.bigVideoH*SelroBexCore.bigVideoW*3/2];
            }

            // Read once at thread start, so a callback registered later does not change which
            // branch this thread takes.
            XHVideoSourceCallback xhVideoSourceCallback = XHVideoSourceManager.getInstance().getVideoSourceCallback();
            while (true){

                if(!isWorking){
                    stop();
                    break;
                }
                StarLog.v(TEXTTAG,"takeWaitRotationData!"+shareObject);
                EncodeShareObject.WaitRotationData waitRotationData = shareObject.takeWaitRotationData();
                // A zero-length Y plane acts as the end signal for this thread.
                if(waitRotationData.getY().length==0){
                    break;
                }
                // Returns when no buffer exists, either because the core has no sizes or after
                // stop made the loop drop the buffers.
                if(small==null&&big==null){
                    return;
                }
                int frameIndex = shareObject.getFrameIndex();
                byte[] y = waitRotationData.getY();
                int yLen = y==null?0:y.length;
                byte[] u = waitRotationData.getU();
                int uLen = u==null?0:u.length;
                byte[] v = waitRotationData.getV();
                int vLen = v==null?0:v.length;
                // plane layout passed to the native converter: 0 single buffer, otherwise chosen by plane sizes
                int format = 0;
                // Format choice, traced for a 640x480 frame: Y alone gives 0. With a U plane of
                // 76800 bytes, 307200*3/8 = 115200 > 76800 gives 1. With a U plane of 153599
                // bytes, 115200 is not greater, so the result is 2.
                if(y!=null&&(u==null&&v==null)){
                    format = 0;
                }else if((yLen*3/8)>uLen){
                    format = 1;
                }else{
                    format = 2;
                }
                // With no callback, the native call fills big and small directly from the source.
                // With a callback, only big is filled, and the small frame is derived from the
                // callback's output.
                if(xhVideoSourceCallback==null){
                    fillCount++;
                    StarLog.v(TEXTTAG,"rotateAndCropVideoRawoNV12:"+srcWidth+" "+srcHeight+
                            " "+ big.length+" "+small+" "+format+" "+y+" "+yLen+" "+u+" "+uLen+" "+v+" "+vLen+" "+starCropTypeEnum.ordinal()+" "+rotation+" "+needMirror);
                    SelroBexCore.getInstance().rotateAndCropToNV12(srcWidth,srcHeight,big,small,format,y,yLen,u,uLen,v,vLen,starCropTypeEnum.ordinal(),rotation,needMirror?1:0);
                    // Buffers are dropped after the conversion, so this frame is still handled and
                    // the next iteration returns.
                    if(arrNeedDestory){
                        arrNeedDestory = false;
                        big = null;
                        small = null;
                    }
                    if(big!=null) {
                        rotationDataNV12 = big;
                    }
                    // These crop types have no small stream, so no small frame is pushed or sent
                    // even if a small buffer was allocated.
                    if(starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_176BW_320BH_SMALL_NONE ||
                            starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_240BW_320BH_SMALL_NONE ||
                            starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_480BW_480BH_SMALL_NONE ||
                            starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_360BW_640BH_SMALL_NONE ||
                            starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_480BW_640BH_SMALL_NONE ||
                            starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_640BW_640BH_SMALL_NONE ||
                            starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_720BW_1280BH_SMALL_NONE ||
                            starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_1080BW_1920BH_SMALL_NONE ||
                            starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE){
                        rotationDataNV12Small = null;
                    }else if(small!=null) {
                        rotationDataNV12Small = small;
                    }else{
                        rotationDataNV12Small = null;
                    }

                    if(rotationDataNV12!=null){
                        StarLog.v(TEXTTAG,"INSERT_VIDEO"+"rotation "+rotation+
                                " size "+SelroBexCore.bigVideoW+
                                "x"+SelroBexCore.bigVideoH+" upload preView"+rotationDataNV12.length);

                        // A rotation of 0 or 180 keeps the frame landscape, so the longer side is
                        // the width. 90 or 270 makes it portrait. For example, a 640x480 big size
                        // with rotation 270 is pushed 480 wide and 640 high. The first argument is
                        // 1 for the big stream and 0 for the small one.
                        if(rotation==0||rotation==180){
                            SelroBexCore.getInstance().pushVideoFrame( 1,Math.max(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH),Math.min(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH),rotationDataNV12,oid);
                            if(rotationDataNV12Small!=null){
                                SelroBexCore.getInstance().pushVideoFrame( 0,Math.max(SelroBexCore.smallVideoW,SelroBexCore.smallVideoH),Math.min(SelroBexCore.smallVideoW,SelroBexCore.smallVideoH),rotationDataNV12Small,oid);
                                StarLog.v(TEXTTAG,"INSERT_VIDEO"+"upload preView"+"Small"+rotationDataNV12Small.length);
                            }
                        }else{
                            SelroBexCore.getInstance().pushVideoFrame( 1,Math.min(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH),Math.max(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH),rotationDataNV12,oid);
                            if(rotationDataNV12Small!=null){
                                SelroBexCore.getInstance().pushVideoFrame( 0,Math.min(SelroBexCore.smallVideoW,SelroBexCore.smallVideoH),Math.max(SelroBexCore.smallVideoW,SelroBexCore.smallVideoH),rotationDataNV12Small,oid);
                                StarLog.v(TEXTTAG,"INSERT_VIDEO"+"upload preView"+"Small"+rotationDataNV12Small.length);
                            }
                        }
                        // Preview pushers and paused recorders stop here, after the preview push
                        // and before any encoding or sending.
                        if(pusherType.equals("PUSHER_TYPE_PREVIEW")||!isRecording){
                            continue;
                        }
                        // Hardware path: the big frame goes to the share object for
                        // MediaCodecInputThread, and the timestamp is set before the frame. The
                        // small frame, when present, is sent raw, except for VoIP pushers.
                        if(SelroBexCore.isHardEncode()){
                            if (pusherType.equals("PUSHER_TYPE_VOIP")||pusherType.equals("PUSHER_TYPE_VOIP_P2P")) {
                                if(rotationDataNV12!=null){
                                    this.shareObject.setTimestamp(frameIndex);
                                    this.shareObject.setRotatedFrame(rotationDataNV12);
                                }
                            } else {
                                if(rotationDataNV12!=null){
                                    this.shareObject.setTimestamp(frameIndex);
                                    this.shareObject.setRotatedFrame(rotationDataNV12);
                                }
                                if(rotationDataNV12Small!=null){
                                    StarLog.v(TEXTTAG,"INSERT_VIDEO"+"upload pushVideoRaw"+"Small"+rotationDataNV12Small.length);
                                    SelroBexCore.getInstance().sendVideoConfig(false,rotationDataNV12Small,rotationDataNV12Small.length,oid);
                                }
                            }
                        }else{
                            // Software path: frames are sent raw to the core, with true for big
                            // and false for small. Small frames are skipped for VoIP pushers.
                            if(rotationDataNV12!=null&&rotationDataNV12.length!=0){
                                StarLog.v(TEXTTAG,"INSERT_VIDEO"+"upload pushVideoRaw"+rotationDataNV12.length);
                                SelroBexCore.getInstance().sendVideoConfig(true,rotationDataNV12,rotationDataNV12.length,oid);
                            }
                            if(!pusherType.equals("PUSHER_TYPE_VOIP")&&!pusherType.equals("PUSHER_TYPE_VOIP_P2P")){
                                if(rotationDataNV12Small!=null&&rotationDataNV12Small.length!=0){
                                    StarLog.v(TEXTTAG,"INSERT_VIDEO"+"upload pushVideoRawSmall"+rotationDataNV12Small.length);
                                    SelroBexCore.getInstance().sendVideoConfig(false,rotationDataNV12Small,rotationDataNV12Small.length,oid);
                                }
                            }
                        }
                    }
                }else{
                    // Callback branch: the converted big frame is wrapped with an index and an
                    // oriented size, then passed to the callback. Only the callback's returned
                    // data is previewed and sent.
                    StarLog.v(TEXTTAG,"rotateAndCropToNV12:"+srcWidth+" "+srcHeight+
                            " "+ big.length+" "+format+
                            " "+y+" "+yLen+" "+u+" "+uLen+" "+v+" "+vLen+" "+starCropTypeEnum.ordinal()+" "+rotation+" "+needMirror);
                    fillCount++;
                    SelroBexCore.getInstance().interfaceRotateAndCropToNV12(srcWidth,srcHeight,big,format,y,yLen,u,uLen,v,vLen,starCropTypeEnum.ordinal(),rotation,needMirror?1:0);

                    StarVideoData ori = new StarVideoData();
                    // index advances here and again after a non-empty result, so it moves by 2 per
                    // delivered frame. The first frame is given index 0, and the encoder timestamp
                    // is 2.
                    ori.setIndex(index++);
                    ori.setData(big);
                    ori.setDataLength(big.length);
                    if(rotation==0||rotation==180){
                        ori.setWidth(Math.max(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH));
                        ori.setHeight(Math.min(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH));
                    }else{
                        ori.setWidth(Math.min(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH));
                        ori.setHeight(Math.max(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH));
                    }
                    StarVideoData processedData = xhVideoSourceCallback.onVideoFrame(ori);
                    // An empty or null result skips the whole frame, so neither big nor small is
                    // pushed.
                    if(processedData.getData()==null||processedData.getData().length==0){
                        StarLog.d(TEXTTAG,"BeautyProcessThread Data=null!");
                        continue;
                    }
                    index++;
                    byte[] rotationDataNV121 = processedData.getData();
                    if(rotationDataNV121!=null&&rotationDataNV121.length>0){
                        if(rotation==0||rotation==180){
                            SelroBexCore.getInstance().pushVideoFrame( 1,Math.max(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH),Math.min(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH),rotationDataNV121,oid);
                            StarLog.v("INSERT_VIDEO_Beauty","big rotation "+rotation+
                                    " size "+Math.max(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH)+
                                    "x"+Math.min(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH)+" upload preView"+rotationDataNV121.length);
                        }else{
                            SelroBexCore.getInstance().pushVideoFrame( 1,Math.min(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH),Math.max(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH),rotationDataNV121,oid);
                            StarLog.v("INSERT_VIDEO_Beauty","big rotation "+rotation+
                                    " size "+Math.min(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH)+
                                    "x"+Math.max(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH)+" upload preView"+rotationDataNV121.length);
                        }
                        // Same gating as the other branch. With hardware encoding, the processed
                        // frame is queued for the encoder; without it, the frame is sent raw as
                        // the big stream.
                        if(!pusherType.equals("PUSHER_TYPE_PREVIEW")&&isRecording){
                            if(SelroBexCore.isHardEncode()){
                                if (pusherType.equals("PUSHER_TYPE_VOIP")) {
                                } else if (pusherType.equals("PUSHER_TYPE_VOIP_P2P")) {
                                }
                                this.shareObject.setTimestamp((int)index);
                                this.shareObject.setRotatedFrame(rotationDataNV121);
                            }else{
                                StarLog.v("INSERT_VIDEO_Beauty","upload pushVideoRaw"+rotationDataNV121.length);
                                SelroBexCore.getInstance().sendVideoConfig(true,rotationDataNV121,rotationDataNV121.length,oid);
                            }
                        }
                    }
                    // Crop types without a small stream end the frame here, after the big frame.
                    if(starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_176BW_320BH_SMALL_NONE ||
                            starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_240BW_320BH_SMALL_NONE ||
                            starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_480BW_480BH_SMALL_NONE ||
                            starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_360BW_640BH_SMALL_NONE ||
                            starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_480BW_640BH_SMALL_NONE ||
                            starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_640BW_640BH_SMALL_NONE ||
                            starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_720BW_1280BH_SMALL_NONE ||
                            starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_1080BW_1920BH_SMALL_NONE ||
                            starCropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE ){
                        continue;
                    }
                    // A new small buffer is allocated for each frame and filled by cropping the
                    // processed big frame. The dimensions passed follow the same orientation rule
                    // as the pushes.
                    byte[] beautySmall = new byte[SelroBexCore.smallVideoW*SelroBexCore.smallVideoH*3/2];
                    if(rotation==0||rotation==180){
                        StarLog.v("resizeToSmall",beautySmall.length+" "+
                                Math.max(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH)+" "+
                                Math.min(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH)+" "+
                                rotationDataNV121.length+" "+starCropTypeEnum.ordinal()+" "+rotation);
                        SelroBexCore.getInstance().cropSmallFrame( beautySmall,Math.max(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH),Math.min(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH),
                                rotationDataNV121,rotationDataNV121.length,starCropTypeEnum.ordinal(),rotation);
                    }else{
                        StarLog.v("resizeToSmall",beautySmall.length+" "+
                                Math.min(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH)+" "+
                                Math.max(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH)+" "+
                                rotationDataNV121.length+" "+starCropTypeEnum.ordinal()+" "+rotation);
                        SelroBexCore.getInstance().cropSmallFrame( beautySmall,Math.min(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH),Math.max(SelroBexCore.bigVideoW,SelroBexCore.bigVideoH),
                                rotationDataNV121,rotationDataNV121.length,starCropTypeEnum.ordinal(),rotation);
                    }

                    if(beautySmall!=null&&beautySmall.length>0){
                        if(rotation==0||rotation==180){
                            SelroBexCore.getInstance().pushVideoFrame( 0,Math.max(SelroBexCore.smallVideoW,SelroBexCore.smallVideoH),Math.min(SelroBexCore.smallVideoW,SelroBexCore.smallVideoH),beautySmall,oid);
                            StarLog.v("INSERT_VIDEO_Beauty","small rotation "+rotation+
                                    " size "+Math.max(SelroBexCore.smallVideoW,SelroBexCore.smallVideoH)+
                                    "x"+Math.min(SelroBexCore.smallVideoW,SelroBexCore.smallVideoH)+" upload preView"+beautySmall.length);
                        }else{
                            SelroBexCore.getInstance().pushVideoFrame( 0,Math.min(SelroBexCore.smallVideoW,SelroBexCore.smallVideoH),Math.max(SelroBexCore.smallVideoW,SelroBexCore.smallVideoH),beautySmall,oid);
                            StarLog.v("INSERT_VIDEO_Beauty","small rotation "+rotation+
                                    " size "+Math.min(SelroBexCore.smallVideoW,SelroBexCore.smallVideoH)+
                                    "x"+Math.max(SelroBexCore.smallVideoW,SelroBexCore.smallVideoH)+" upload preView"+beautySmall.length);
                        }
                        // Both sides of the conditional test the same thing, so the small frame is
                        // sent whenever the pusher is not preview, is recording and is not VoIP,
                        // on either encode path.
                        if(!pusherType.equals("PUSHER_TYPE_PREVIEW")&&isRecording&&(SelroBexCore.isHardEncode()
                                ?!pusherType.equals("PUSHER_TYPE_VOIP")&&!pusherType.equals("PUSHER_TYPE_VOIP_P2P")
                                :!pusherType.equals("PUSHER_TYPE_VOIP")&&!pusherType.equals("PUSHER_TYPE_VOIP_P2P"))){
                            SelroBexCore.getInstance().sendVideoConfig(false,beautySmall,beautySmall.length,oid);
                        }
                    }
                }
            }
            StarLog.d(TEXTTAG,"VideoCodecThread need stop!");
        }
    }
    /**
     * Hardware-path startup. It starts the encoder input and output threads when video is enabled.
     * It then picks the portrait or landscape SPS/PPS by the same orientation rule init used for
     * the encoder size, and passes them to encodeAudio.
     */
    public class InitThread implements Runnable {
        private EncodeShareObject shareObject;
        public InitThread(EncodeShareObject shareObject) {
            this.shareObject = shareObject;
        }
        @Override
        public void run() {
            byte[] sps = null;
            byte[] pps = null;
            if(SelroBexCore.isHardEncode()){

                if((mediaType == XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_ONLY ||
                        mediaType == XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO)
                        &&SelroBexCore.videoEnable){
                    MediaCodecInputThread mediaCodecInputThread = new MediaCodecInputThread(shareObject);
                    MediaCodecOutputThread mediaCodecOutputThread = new MediaCodecOutputThread(shareObject);
                    new Thread(mediaCodecInputThread).start();
                    new Thread(mediaCodecOutputThread).start();
                }

                // Must match the encoder size chosen in init. For example, a 1280x720 source with
                // rotation 270 picks the portrait parameter sets, just as init made a portrait
                // encoder.
                if(srcWidth > srcHeight){
                    if(rotation%180!=0){
                        sps = SelroBexCore.spsPortrait;
                        pps = SelroBexCore.ppsPortrait;
                    }else{
                        sps = SelroBexCore.spsLandscape;
                        pps = SelroBexCore.ppsLandscape;
                    }
                }else{
                    if(rotation%180==0){
                        sps = SelroBexCore.spsPortrait;
                        pps = SelroBexCore.ppsPortrait;
                    }else{
                        sps = SelroBexCore.spsLandscape;
                        pps = SelroBexCore.ppsLandscape;
                    }
                }
                SelroBexCore.getInstance().encodeAudio(audioConfig,sps,sps.length,pps,pps.length,null,0,null,0,pusherType,rotation,oid);
            }
        }
    }

}
