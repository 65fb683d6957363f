/*
 * Keeps a single shared camera session on the legacy android.hardware.Camera API and feeds its
 * NV21 preview frames to every registered EncodeShareObject pusher. startCamera and resumeCamera
 * add a pusher and open the camera only when the list was empty; stopCamera and pauseCamera remove
 * one and tear everything down once the list empties. Frames arrive in onPreviewFrame, which keeps
 * the newest buffer and either hands it on at once or leaves it for a fixed-period timer that
 * calls tickFrameCheck, chosen by timerDriven. openCamera is synchronized and serves both first
 * opens and camera switches. A one-second stats timer logs and resets the frame counters.
 */
package com.selrobex.starrtcsdk.core.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.view.WindowManager;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.pusher.EncodeShareObject;
import com.selrobex.starrtcsdk.core.utils.Size;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class StarCamera implements Camera.PreviewCallback,IStarCamera{

    private Context context;
    private StarCameraConfig config;
    private StarCameraConfig requestedConfig;

    /**
     * Orders Camera.Size entries by area, largest first, because the comparator subtracts lhs area
     * from rhs area; e.g. 1280x720 (921600) sorts before 640x480 (307200). Every element must be a
     * Camera.Size or the cast throws.
     */
    public static class SortList {

        public void sort(List list) {
            Collections.sort(list, new Comparator() {

                public int compare(Object lhs, Object rhs) {
                    Camera.Size p1 = (Camera.Size) lhs;
                    Camera.Size p2 = (Camera.Size) rhs;
                    return p2.width * p2.height - p1.width * p1.height;
                }
            });
        }
    }
    /**
     * Created lazily on the first getInstance call; every caller shares this one session.
     */
    private static StarCamera instance = null;
    public String logTag = "StarCamera";
    /**
     * Set to true when a session starts or resumes and cleared in stopCameraInternal's finally
     * block; openCamera does nothing and tickFrameCheck delivers nothing while it is false.
     */
    private Boolean enabled = false;

    public Camera camera = null;
    public int cameraCount = 0;
    public int cameraIndex = 0;
    public int previewRotation = 0;
    /**
     * Bytes per frame for the preview size and format the camera actually accepted, computed in
     * applyParameters and used to size the callback buffer.
     */
    public int frameSize = 0;
    private int previewFormat = ImageFormat.NV21;
    public Camera.Parameters parameters;
    /**
     * Buffer handed back to the camera after each frame while frameBufferEnabled is set, so the
     * same array is reused.
     */
    private byte[] frameBuffer;

    /**
     * Consumers of frames, compared by identity. The same pusher may appear more than once, and
     * the list size decides when the camera opens or closes.
     */
    private List pushers = new ArrayList<EncodeShareObject>();

    /**
     * When true, fpsTimer paces delivery to pushers; when false, every preview callback delivers
     * directly.
     */
    private boolean timerDriven = false;
    private Timer statsTimer;
    private Timer fpsTimer;

    private SurfaceTexture previewTexture;

    /**
     * Cleared by setFps when the requested rate is below 1. Frames are still counted but are not
     * passed to pushers.
     */
    private AtomicBoolean pushAllowed = new AtomicBoolean(true);
    /**
     * Set while a camera switch is running so that further switch requests are ignored.
     */
    private boolean switching = false;

    /**
     * Newest preview array. It is set to null on start, resume and camera toggle so a frame from
     * the previous session or camera is not sent again.
     */
    private byte[] lastFrameData;
    /**
     * Static, so it applies to the next session. Both openCamera and stopCameraInternal read it to
     * choose between buffered and plain preview callbacks.
     */
    private static AtomicBoolean frameBufferEnabled = new AtomicBoolean(true);
    private static List previewSizeLists = null;//索引：摄像头编号  值：Size列表
    /**
     * Incremented once per preview frame and reset to zero each second by the stats timer.
     * tickFrameCheck compares it with lastFrameCounter to detect stalls.
     */
    private int frameCounter = 0;
    private int uploadCounter = 0;
    /**
     * Sequence number given to pushers; it advances once per pusher per delivered frame.
     */
    private int sendSeq = 0;

    /**
     * Starts at -1, so the first tick never looks like a stall. stallCounter counts consecutive
     * ticks that saw no new frame.
     */
    private int lastFrameCounter = -1;
    private int stallCounter = 0;

    @KeepMe
    public static void setFrameBufferEnable(boolean enabled) {
        frameBufferEnabled.set(enabled);
    }
    /**
     * Opens each camera id in turn, reads its supported preview sizes, sorts them largest first
     * and converts them to Size. A camera whose open or query throws a RuntimeException gets a
     * null entry, so entries normally line up with camera ids. The static list is rebuilt on every
     * call.
     */
    public static List getPreviewSizeLists() {
        previewSizeLists = new ArrayList<List<Size>>();
        try {
            int cameraCount = Camera.getNumberOfCameras();
            if(cameraCount>0) {
                for(int m = 0;m<cameraCount;m++){
                    try {
                        Camera camera = Camera.open(m);
                        if (camera != null) {
                            List list = camera.getParameters().getSupportedPreviewSizes();
                            new SortList().sort(list);
                            List<Size> list2 = new ArrayList();
                            for (int i = 0; i < list.size(); i++) {
                                Size size = new Size(((Camera.Size) list.get(i)).width, ((Camera.Size) list.get(i)).height);
                                list2.add(size);
                                StarLog.d(StarCamera.class.getSimpleName(), "Camera index "+m+" Preview Size:" + size.width + "x" + size.height);
                            }
                            previewSizeLists.add(list2);
                        }
                        camera.release();
                    }catch (RuntimeException e){
                        e.printStackTrace();
                        previewSizeLists.add(null);
                    }
                }
            }
        }catch (Exception e){
            StarLog.e(StarCamera.class.getSimpleName(),e.getMessage());
        }

        return  previewSizeLists;
    }
    public static StarCamera getInstance() {
        if (instance == null) {
            instance = new StarCamera();
        }
        return instance;
    }
    private StarCamera() {
        super();
    }
    @Override
    public int getCameraIndex() {
        return cameraIndex;
    }
    @Override
    public int getFrameRotation(Context context) {
        return previewRotation;
    }
    @Override
    public void setFps(int fps){
        StarLog.d(logTag, "resetFPS:"+fps);
        if(fps<1) {
            fps = 1;
            pushAllowed.set(false);
        }else{
            pushAllowed.set(true);
        }

        if(timerDriven) {
            config.frameInterval = (1000 / fps);
            startFpsTimer();
        }

    }
    @Override
    public void startCamera(Context context, EncodeShareObject pusher, StarCameraConfig config, boolean timerDriven) {
        // Only the first pusher opens the camera and fixes the config. Later callers are just
        // appended, and their config and timerDriven values are ignored.
        if (pushers.size()==0) {
            try {
                StarLog.d(logTag, "initSDK camera:" + config.width + "|" + config.height + "|" + previewFormat);
                StarLog.d(logTag, "initSDK camera: frameBufferEnabel " + frameBufferEnabled.get());
                if (!hasCamera(context)) {
                    return;
                }
                enabled = true;
                this.timerDriven = timerDriven;
                // The preview is attached to an offscreen SurfaceTexture, so frames flow without a
                // visible view.
                this.previewTexture = new SurfaceTexture(10);
                this.context = context;
                pushers.add(pusher);
                this.config = config;

                if (frameBufferEnabled.get()) {
                    // NV21 uses 12 bits per pixel, so w*h*3/2 bytes; 640x480 gives 460800.
                    // openCamera replaces this buffer with one of frameSize bytes.
                    frameBuffer = new byte[config.width * config.height * 3 / 2];
                }

                // Keeps the originally requested size, because selectPreviewSize overwrites
                // config.width and config.height with the chosen supported size. Each reopen
                // searches again from this request.
                this.requestedConfig = new StarCameraConfig();
                this.requestedConfig.height = this.config.height;
                this.requestedConfig.width = this.config.width;
                lastFrameData = null;

                cameraCount = Camera.getNumberOfCameras();
                // A default index of -1 means camera 1 when more than one camera exists, otherwise
                // camera 0. An explicit default index is used unchanged.
                int cameraIDWant = SelroBexCore.defaultCameraIndex==-1?1:SelroBexCore.defaultCameraIndex;
                if(SelroBexCore.defaultCameraIndex==-1){
                    if(cameraCount <= 1){
                        cameraIndex = 0;
                    }else{
                        cameraIndex = cameraIDWant;
                    }
                }else{
                    cameraIndex = cameraIDWant;
                }

                openCamera(true, cameraIndex);
                if(timerDriven) {
                    startFpsTimer();
                }
            }catch (Exception e){
                StarLog.e(StarCamera.class.getSimpleName(),e.getMessage());
            }
        }else{
            pushers.add(pusher);
        }
    }
    /**
     * Cancels any running timer first so only one ticks. The first tick runs immediately, and
     * later ticks follow every config.frameInterval ms on the timer's own thread.
     */
    private void startFpsTimer() {
        if (fpsTimer != null) {
            fpsTimer.cancel();
            fpsTimer = null;
        }
        fpsTimer = new Timer();
        fpsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                tickFrameCheck();
            }
        }, 0, config.frameInterval);
    }
    @Override
    public void pauseCamera(EncodeShareObject pusher) {
        StarLog.d(logTag, "pauseCamera()");
        for(Object i:pushers){
            if(i==pusher){
                pushers.remove(i);
                break;
            }
        }
        if (pushers.size()==0) {
            stopCameraInternal();
        }
    }
    @Override
    public void resumeCamera(EncodeShareObject pusher) {
        StarLog.d(logTag, "resumeCamera()");
        pushers.add(pusher);//每次调用resumeCamera()时，都单独记录下pusher对象，并不判断是否已存在
        if (pushers.size()==1) {
            try {
                enabled = true;
                this.timerDriven = this.timerDriven;
                this.previewTexture = new SurfaceTexture(10);
                this.requestedConfig = new StarCameraConfig();
                this.requestedConfig.height = this.config.height;
                this.requestedConfig.width = this.config.width;
                lastFrameData = null;

                cameraCount = Camera.getNumberOfCameras();
                int cameraIDWant = SelroBexCore.defaultCameraIndex==-1?1:SelroBexCore.defaultCameraIndex;
                if(SelroBexCore.defaultCameraIndex==-1){
                    if(cameraCount <= 1){
                        cameraIndex = 0;
                    }else{
                        cameraIndex = cameraIDWant;
                    }
                }else{
                    cameraIndex = cameraIDWant;
                }

                openCamera(true, cameraIndex);
                if (this.timerDriven) {
                    startFpsTimer();
                }
            }catch (Exception e){
                StarLog.e(StarCamera.class.getSimpleName(),e.getMessage());
            }
        }
    }
    @Override
    public void stopCamera(EncodeShareObject pusher) {
        StarLog.d(logTag, "stopCamera()");
        for(Object i:pushers){
            if(i==pusher){
                pushers.remove(i);
                break;
            }
        }
        if (pushers.size()==0) {
            stopCameraInternal();
        }
    }
    @Override
    public void switchCamera() {
        StarLog.d(logTag, "switchCamera()");
        // Overlapping switch requests are dropped while one is in progress. The flag is cleared in
        // openCamera's finally block or when it refuses the index, and in stopCameraInternal.
        if (switching) {
            return;
        }
        switching = true;
        openCamera(false, -1);
    }
    @Override
    public void switchCamera(int cameraIndex) {
        StarLog.d(logTag, "switchCamera("+cameraIndex+")");
        if (switching) {
            return;
        }
        switching = true;
        openCamera(false, cameraIndex);
    }

    @Override
    public boolean selectPreviewSize(int width, int height) {
        try {
            List sizes = parameters.getSupportedPreviewSizes();
            new SortList().sort(sizes);
            for (int i = 0; i < sizes.size(); i++) {
                Camera.Size size = (Camera.Size) sizes.get(i);
                StarLog.d(logTag, "Preview Size:" + size.width + "x" + size.height);
            }
            // Picks the scan direction so that the scan always starts from the smallest size,
            // whatever order the sort left.
            if (((Camera.Size) sizes.get(0)).width > ((Camera.Size) sizes.get(sizes.size() - 1)).width) {
                for (int i = sizes.size() - 1; i >= 0; i--) {
                    Camera.Size size = (Camera.Size) sizes.get(i);
                    if (size.width >= width && size.height >= height) {
                        config.width = size.width;
                        config.height = size.height;
                        return true;
                    }
                }
            } else {
                for (int i = 0; i < sizes.size(); i++) {
                    Camera.Size size = (Camera.Size) sizes.get(i);
                    if (size.width >= width && size.height >= height) {
                        config.width = size.width;
                        config.height = size.height;
                        return true;
                    }
                }
            }
            return false;
        }catch (Exception e){
            StarLog.e(StarCamera.class.getSimpleName(),e.getMessage());
            return false;
        }

    }
    @Override
    public int getCameraFacing(){
        try {
            // Returns 1 only when the current camera faces front, and 0 otherwise.
            CameraInfo cameraInfo = new CameraInfo();
            Camera.getCameraInfo(getCameraIndex(), cameraInfo);
            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                return 1;
            }
            return 0;
        }catch (Exception e){
            StarLog.e(StarCamera.class.getSimpleName(),e.getMessage());
            return 0;
        }

    }
    @Override
    public int computeRotation(Context context) {
        try {
            cameraCount = Camera.getNumberOfCameras();
            int cameraIDWant = SelroBexCore.defaultCameraIndex==-1?1:SelroBexCore.defaultCameraIndex;
            if(!enabled && SelroBexCore.defaultCameraIndex==-1){
                if(cameraCount > 1) {
                    cameraIndex = 1;
                }else{
                    cameraIndex = 0;
                }
            }else if(!enabled){
                cameraIndex = cameraIDWant;
            }

            CameraInfo cameraInfo = new CameraInfo();
            Camera.getCameraInfo(cameraIndex, cameraInfo);

            int degrees = 0;
            int rotation = ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getRotation();

            // Display rotation codes 0 to 3 map to 0, 90, 180 and 270 degrees; any other value
            // leaves degrees at 0.
            switch (rotation) {
                case 0:
                    degrees = 0;
                    break;
                case 1:
                    degrees = 90;
                    break;
                case 2:
                    degrees = 180;
                    break;
                case 3:
                    degrees = 270;
                    break;
            }
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                previewRotation = (cameraInfo.orientation -degrees + 360)%360;
            } else {
                previewRotation = (cameraInfo.orientation + degrees)%360;
            }

            StarLog.d(logTag, " cameraID=" + cameraIndex + "| deviceRotation=" + rotation + "|cameraRotation = " + previewRotation);
            return previewRotation;
        }catch (Exception e){
            StarLog.e(StarCamera.class.getSimpleName(),e.getMessage());
            return 0;
        }

    }
    @Override
    public boolean isEnabled() {
        return enabled;
    }
    @Override
    public StarCameraConfig getConfig() {
        return config;
    }
    private boolean hasCamera(Context context) {
        try {
            if (Camera.getNumberOfCameras() > 0) {
                return true;
            }else {
                StarLog.e(logTag, "no camera on this device");
                return false;
            }
        }catch (Exception e){
            StarLog.e(StarCamera.class.getSimpleName(),e.getMessage());
            return false;
        }

    }
    /**
     * Loads parameters, chooses the preview size from requestedConfig, and then sets the format,
     * fps range and focus mode. If no supported size fits, it reports through the global error
     * callback and stops the whole session.
     */
    private void applyParameters(Camera camera) {
        parameters = camera.getParameters();
        if (selectPreviewSize(this.requestedConfig.width, this.requestedConfig.height)) {
            parameters.setPreviewFormat(previewFormat);
            parameters.setPreviewSize(this.config.width, this.config.height);
            List range = camera.getParameters().getSupportedPreviewFpsRange();
            // The fps range is set only for camera 0. It uses the first range that contains
            // config.fps, and otherwise the first range listed.
            if (cameraIndex == 0 && range.size() > 0) {
                boolean notset = true;
                for (int i = 0; i < range.size(); i++) {
                    if (((int[]) range.get(i))[0] <= this.config.fps && ((int[]) range.get(i))[1] >= this.config.fps) {
                        parameters.setPreviewFpsRange(((int[]) range.get(i))[0], ((int[]) range.get(i))[1]);
                        StarLog.d(logTag, "setting:" + ((int[]) range.get(i))[0] + "|" + ((int[]) range.get(i))[1]);
                        notset = false;
                        break;
                    }
                }
                if (notset) {
                    parameters.setPreviewFpsRange(((int[]) range.get(0))[0], ((int[]) range.get(0))[1]);
                    StarLog.d(logTag, "setting:" + ((int[]) range.get(0))[0] + "|" + ((int[]) range.get(0))[1]);
                }
            }
            // Focus preference is continuous-video, then infinity, otherwise the first supported
            // mode. The modes are joined with "|" and matched by substring.
            List focusModás = camera.getParameters().getSupportedFocusModes();
            String focusModeString = "";
            for (int f = 0; f < focusModás.size(); f++) {
                focusModeString += ((String) focusModás.get(f)) + "|";
            }
            StarLog.d(logTag,focusModeString);
            if (focusModás.size() > 0) {
                if (focusModeString.indexOf("continuous-video") != -1) {
                    parameters.setFocusMode("continuous-video");
                    StarLog.d(logTag, "seting:continuous-video");
                } else if (focusModeString.indexOf("infinity") != -1) {
                    parameters.setFocusMode("infinity");
                    StarLog.d(logTag, "seting:infinity");
                } else {
                    parameters.setFocusMode((String) focusModás.get(0));
                    StarLog.d(logTag, "seting:"+focusModás.get(0));
                }
            }

            // A rejected setParameters is only logged. Reading the parameters back makes frameSize
            // reflect what the camera really uses; for example, 640x480 NV21 at 12 bits gives
            // 460800 bytes.
            try {
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
            parameters = camera.getParameters();
            int w = parameters.getPreviewSize().width;
            int h = parameters.getPreviewSize().height;
            frameSize = (w * h * ImageFormat.getBitsPerPixel(parameters.getPreviewFormat())) / 8;
            StarLog.d(logTag, "frame_size = " + frameSize + ", w = " + w + ", h = " + h);
            updateRotation(this.cameraIndex);
        } else {
            String msg = "camera " + this.cameraIndex + " can not suport the preview size " + this.config.width + "x" + this.config.height;
            StarLog.e(logTag, msg);
            SelroBexCore.gloableErrorCallback.error(msg,null);
            stopCameraInternal();
        }
    }
    @SuppressLint("NewApi")
    private void updateRotation(int cameraIndex) {
        CameraInfo cameraInfo = new CameraInfo();
        Camera.getCameraInfo(cameraIndex, cameraInfo);

        int degrees = 0;
        int rotation = ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getRotation();
        switch (rotation) {
            case 0:
                degrees = 0;
                break;
            case 1:
                degrees = 90;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 270;
                break;
        }
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            previewRotation = (cameraInfo.orientation + degrees) % 360;
        } else {
            previewRotation = (cameraInfo.orientation - degrees + 360) % 360;
        }

        StarLog.d(logTag, " cameraID=" + cameraIndex + "| deviceRotation=" + rotation + "|cameraRotation = " + previewRotation);
    }
    /**
     * Runs once per frame or once per timer tick. After 10 consecutive ticks with no new frame, it
     * reopens the current camera if StarCameraManager.isCameraEnabled returns true, then restarts
     * the count. Otherwise every non-null pusher gets the same lastFrameData array wrapped in
     * WaitRotationData, followed by the next sequence number.
     */
    private void tickFrameCheck() {
        uploadCounter++;
        try {
            if(enabled) {
                // The stall check matters mainly in timer-driven mode, because in callback mode
                // each call follows an increment of frameCounter.
                if (lastFrameCounter == frameCounter) {
                    stallCounter += 1;
                    if (stallCounter == 10) {
                        StarLog.d(logTag, "Check Camera enable!");
                        boolean camerabusy = StarCameraManager.isCameraEnabled();
                        if (camerabusy) {
                            StarLog.d(logTag, "Check Camera enable! true");
                            openCamera(true, cameraIndex);
                        } else {
                            StarLog.d(logTag, "Check Camera enable! false");
                        }
                        stallCounter = 0;
                    }
                    return;
                }
                lastFrameCounter = frameCounter;
                stallCounter = 0;
                if (lastFrameData != null) {
                    for(Object i:pushers){
                        EncodeShareObject pusher = (EncodeShareObject)i;
                        if(pusher==null){
                            continue;
                        }
                        //把最近一帧交给每个pusher编码发送
                        if(pushAllowed.get()) {
                            pusher.put(pusher.new WaitRotationData(lastFrameData, null, null));
                            pusher.setFrameIndex(sendSeq++);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            StarLog.e(logTag,e.getMessage());
        }
    }
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        frameCounter++;
        if (frameBufferEnabled.get()) {
            camera.addCallbackBuffer(frameBuffer);
        }
        lastFrameData = data;
        if(!timerDriven){
            tickFrameCheck();
        }
    }
    /**
     * With sameCameraIndex true, the camera at cameraIndex is reopened. Otherwise an index of 0 or
     * more selects that camera, and -1 toggles between 0 and 1. Requests for an index that does
     * not exist, or a toggle on a single-camera device, end early with switching cleared.
     */
    private synchronized void openCamera(Boolean sameCameraIndex,int cameraIndexWant) {
        try {
            if (!enabled) {
                return;
            }
            if (!hasCamera(context)) {
                return;
            }
            cameraCount = Camera.getNumberOfCameras();
            if (!sameCameraIndex && (cameraIndexWant > cameraCount - 1 || (cameraIndexWant < 0 && cameraCount <= 1))) {
                switching = false;
                return;
            }
            // The old camera is released before opening another, since this API lets a camera be
            // held by only one open handle.
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            cameraCount = Camera.getNumberOfCameras();
    
            if (!sameCameraIndex) {
                if(cameraIndexWant>=0){
                    if(cameraIndexWant>cameraCount-1){
                        return;
                    }else{
                        this.cameraIndex = cameraIndexWant;
                    }
                }else {
                    if (cameraCount <= 1) {
                        return;
                    }
                    lastFrameData = null;
                    // The toggle only alternates between 0 and 1; any index other than 1 switches
                    // to 1.
                    if (cameraIndex == 1) {
                        cameraIndex = 0;
                    } else {
                        cameraIndex = 1;
                    }
                    lastFrameData = null;
                }
            }
            try {
                camera = Camera.open(cameraIndex);
    
                if (camera != null) {
                    applyParameters(camera);
                    if (previewTexture != null) {
                        this.camera.setPreviewTexture(previewTexture);
                    }
                    if (frameBufferEnabled.get()) {
                        camera.setPreviewCallbackWithBuffer(this);
                        // The buffer is resized to frameSize from the accepted parameters,
                        // replacing the estimate made in startCamera.
                        frameBuffer = new byte[frameSize];
                        camera.addCallbackBuffer(frameBuffer);
                    } else {
                        camera.setPreviewCallback(this);
                    }
                    camera.startPreview();
    
                    if (statsTimer != null) {
                        statsTimer.cancel();
                        statsTimer = null;
                    }
    
                    // Restarted on each open. Every second it logs the counts of frames received
                    // and delivered and then zeroes them. Once enabled is false it cancels itself.
                    statsTimer = new Timer();
                    statsTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (!enabled && statsTimer != null) {
                                statsTimer.cancel();
                                statsTimer = null;
                            }
                            StarLog.v("big_pkt", "cameraGotFrame " + frameCounter + " uploadFrame " + uploadCounter);
                            frameCounter = 0;
                            uploadCounter = 0;
                        }
                    }, 0, 1000);
                }
            } catch (Exception e) {
                StarLog.d(logTag, "CameraChanged_error");
                e.printStackTrace();
                StarLog.e("Exception", e.getMessage());
            } finally {
                // Clears switching whether or not the open succeeded, so later switch requests are
                // accepted.
                switching = false;
            }
        }catch (Exception e){
            StarLog.e(StarCamera.class.getSimpleName(),e.getMessage());
        }

    }
    /**
     * Cancels both timers, stops the preview, detaches the callback and releases the camera. Its
     * finally block resets enabled and switching even when a step throws. It is also reached from
     * applyParameters inside openCamera, which works because Java monitors are reentrant.
     */
    private synchronized void stopCameraInternal() {
        try {
            StarLog.d(logTag, "stopCamera(0)");
            if (fpsTimer != null) {
                fpsTimer.cancel();
                fpsTimer = null;
                StarLog.d(logTag, "stopCamera(1)");
            }
            if (statsTimer != null) {
                statsTimer.cancel();
                statsTimer = null;
            }
            if (camera != null) {
                if (previewTexture != null) {
                    // The texture is dropped here; startCamera and resumeCamera create a new one.
                    previewTexture = null;
                }
                camera.stopPreview();
                if (frameBufferEnabled.get()) {
                    camera.setPreviewCallbackWithBuffer(null);
                    frameBuffer = null;
                } else {
                    camera.setPreviewCallback(null);
                }
                camera.release();
                camera = null;
                StarLog.d(logTag, "stopCamera(2)");
            }
        } catch (Exception e) {
            e.printStackTrace();
            StarLog.e("Exception", e.getMessage());
        } finally {
            enabled = false;
            switching = false;
        }
    }
}
