/*
 * Opens a device through the camera2 API, copies each YUV image from an ImageReader into three
 * reused byte arrays on a background HandlerThread, and hands those arrays to every registered
 * EncodeShareObject. Subscribers are counted in shareObjects. The first startCamera or
 * resumeCamera opens the camera, and removing the last subscriber tears everything down through
 * resetCamera2. Frames go out either right after each copy or, when fpsTimerEnabled is set, from a
 * Timer running every config.frameInterval ms. The openLock permit makes a teardown wait until a
 * pending open has reported back, and the switching flag drops switch requests while a switch is
 * still opening.
 */
package com.selrobex.starrtcsdk.core.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.RequiresApi;
import android.util.Range;
import android.util.Size;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.pusher.EncodeShareObject;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class StarCamera2 implements IStarCamera {
    public String tag = "StarCamera2";
    /**
     * Degrees in 0..359, computed from the camera's mounting orientation and the display rotation.
     * computeOrientation sets it on every open and computeRotation sets it on demand, and
     * getFrameRotation returns it.
     */
    public int displayOrientation = 0;
    /**
     * When set from the id list at start, this is the camera id parsed as an int. When set by a
     * switch, it is the position in cameraIds. Both meanings agree only when the ids are "0", "1"
     * and so on.
     */
    public int cameraIndex = 0;
    private static StarCamera2 instance;
    /**
     * True from startCamera or resumeCamera until the last subscriber leaves. It is also cleared
     * when no preview size fits or the open call throws. openCamera, sendFrames, the reconnect
     * thread and checkTimer all read it.
     */
    private Boolean enabled = false;
    /**
     * The caller's config object. selectPreviewSize overwrites its width and height with the size
     * it picked, so after an open it holds the real capture size.
     */
    private StarCameraConfig config;
    /**
     * Keeps the size that was asked for. Each open then selects against this request rather than
     * against the size chosen by the previous open.
     */
    private StarCameraConfig tempConfig;
    private Timer fpsTimer, checkTimer;
    private Context context;
    private CameraManager cameraManager;
    /**
     * Rebuilt from scratch on every listPreviewSizes call.
     */
    private static List sizeListCache;
    private String[] cameraIds;
    private String cameraId;
    /**
     * A copy-on-write list, so sendFrames can walk it on the background or timer thread while
     * subscribers are added or removed from other threads.
     */
    private List shareObjects = new CopyOnWriteArrayList();
    private CameraDevice cameraDevice;
    private HandlerThread backgroundThread;
    private ImageReader imageReader;
    private Handler handler;
    /**
     * Shared by listPreviewSizes, selectPreviewSize and the ImageReader. A change made through
     * setImageFormat takes effect at the next open.
     */
    private static int imageFormat = ImageFormat.YUV_420_888;
    private boolean fpsTimerEnabled = false;
    /**
     * Cleared when setFps gets a value below 1. sendFrames then keeps counting frames but stops
     * handing them to subscribers.
     */
    private AtomicBoolean frameEnabled = new AtomicBoolean(true);
    /**
     * Plane copies that are reused across frames. They are sized from the first image after each
     * open. While they are null, sendFrames sends nothing.
     */
    private byte[] yBuffer, uBuffer, vBuffer;

    /**
     * One permit guards camera opening. openCamera takes it before openCamera() and the first device
     * state callback for that open gives it back, so resetCamera2 blocks until a pending open has
     * reported back.
     */
    private final Semaphore openLock = new Semaphore(1);
    /**
     * True only between taking the permit in openCamera and the first release. The compareAndSet
     * in releaseOpenLock therefore returns the permit once, even when onError or onDisconnected
     * follows onOpened.
     */
    private final AtomicBoolean openPending = new AtomicBoolean(false);

    private CameraCaptureSession captureSession;


    /**
     * Set by both switchCamera methods and cleared by onOpened, onError, onDisconnected with a
     * live device, or an index that openCamera refuses.
     */
    private boolean switching = false;

    /**
     * Instances come only from getInstance.
     */
    private StarCamera2() {
    }

    /**
     * Orders sizes by pixel area, smallest first. For example, 640x480 (307200) sorts before
     * 1280x720 (921600).
     */
    public static class MyComparator implements Comparator {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareSizes((Size) lhs, (Size) rhs);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public int compareSizes(Size s1, Size s2) {
            // The difference of the two areas. A negative result means s1 has fewer pixels.
            return s1.getWidth() * s1.getHeight() - s2.getWidth() * s2.getHeight();

        }
    }

    @SuppressLint({"MissingPermission", "NewApi"})
    private void openCamera(Boolean firstOpen, int cameraIndex) {
        try {
            if (!enabled) return;
            if (cameraIds == null) {
                return;
            }
            if (!firstOpen) {
                if (cameraIndex >= 0) {
                    // An index past the end leaves the running camera untouched. Clearing
                    // switching lets a later switch be tried.
                    if (cameraIndex > cameraIds.length - 1) {
                        switching = false;
                        return;
                    }
                    this.cameraIndex = cameraIndex;
                    cameraId = cameraIds[cameraIndex];
                } else {
                    if (cameraIds.length <= 1) {
                        switching = false;
                        return;
                    }
                    // Toggle example: with ids ["0","1"] and cameraId "1", the test fails, so id
                    // "0" at index 0 is chosen. A third or later id is never reached by this path.
                    if (cameraId.equals(cameraIds[0])) {
                        cameraId = cameraIds[1];
                        this.cameraIndex = 1;
                    } else {
                        cameraId = cameraIds[0];
                        this.cameraIndex = 0;
                    }
                }
            }
            // resetCamera2 takes openLock with no timeout. If an earlier open has not called back
            // yet, this blocks until it does. It also stops the old background thread and both
            // timers.
            resetCamera2();

            // Selects against tempConfig, the original request, and writes the chosen size into
            // config. If no supported size is at least as large in both dimensions, the error goes
            // to the global callback and the camera stays disabled.
            if (!selectPreviewSize(tempConfig.width, tempConfig.height)) {
                String err = "camera " + this.cameraIndex + " can not suport the preview size " + config.width + "x" + config.height;
                StarLog.e(tag, err);
                SelroBexCore.gloableErrorCallback.error(err, null);
                enabled = false;
                return;
            }
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (imageReader != null) {
                imageReader.close();
                imageReader = null;
            }
            yBuffer = null;
            uBuffer = null;
            vBuffer = null;
//        startBackgroundThread
            backgroundThread = new HandlerThread("Camera2Background");
            backgroundThread.start();
            handler = new Handler(backgroundThread.getLooper());

//      init imageReader
            StarLog.d(tag, "video size: " + config.width + "x" + config.height);
            // maxImages is 1, so only one image can be held at a time. Each image is closed after
            // its planes are copied, which frees the slot for the next one.
            imageReader = ImageReader.newInstance(config.width, config.height, imageFormat, 1);

            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(final ImageReader reader) {
                    // The listener is already registered on this handler. Posting again keeps
                    // every copy on the same background looper, so copies run one after another
                    // and never overlap.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // acquireNextImage returns null when no new image is queued. In that
                            // case the posted task does nothing.
                            Image image = reader.acquireNextImage();
                            if (image == null) {
                                return;
                            }
                            gotFrameCount++;

                            Image.Plane[] planes = image.getPlanes();
                            // ByteBuffer.get(byte[]) copies exactly the array's length. The arrays
                            // are therefore sized from the planes' remaining bytes. Because they
                            // are cleared on each open, a new capture size gets new arrays.
                            if (yBuffer == null || uBuffer == null || vBuffer == null) {
//                        第一次创建buffer
                                yBuffer = new byte[planes[0].getBuffer().remaining()];
                                uBuffer = new byte[planes[1].getBuffer().remaining()];
                                vBuffer = new byte[planes[2].getBuffer().remaining()];
                            }
                            planes[0].getBuffer().get(yBuffer);
                            planes[1].getBuffer().get(uBuffer);
                            planes[2].getBuffer().get(vBuffer);
                            // Without the fps timer, every copied image is sent at once on this
                            // thread. With the timer, the timer thread sends whatever the arrays
                            // last held.
                            if (!fpsTimerEnabled) {
                                sendFrames();
                            }
                            image.close();
                        }
                    });
                }
            }, handler);

            // The arrays are cleared again after the listener is in place, so nothing sized for an
            // earlier open survives into this one.
            yBuffer = null;
            uBuffer = null;
            vBuffer = null;

            try {
                // Wait for any previously running session to finish.
                if (!openLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                    throw new RuntimeException("Time out waiting to lock camera opening.");
                }
                // Set just before openCamera so that whichever state callback comes first returns
                // the permit.
                openPending.set(true);
                cameraManager.openCamera(cameraId, stateCallback, handler);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                // If openCamera throws after the permit was taken, openPending is still true, so
                // this hands the permit back.
                releaseOpenLock();
                enabled = false;

            }
            if (fpsTimerEnabled) {
                startFpsTimer();
            }
            if (checkTimer != null) {
                checkTimer.cancel();
                checkTimer = null;
            }
            // Every 1000 ms this logs how many images were copied and how many sends ran, then
            // zeroes both counters. Once enabled is false it cancels itself, but it still logs
            // that last run.
            checkTimer = new Timer();
            checkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (enabled == false && checkTimer != null) {
                        checkTimer.cancel();
                        checkTimer = null;
                    }
                    StarLog.v("big_pkt", "cameraGotFrame " + gotFrameCount + " uploadFrame " + uploadFrameCount);
                    gotFrameCount = 0;
                    uploadFrameCount = 0;
                }
            }, 0, 1000);
        } catch (Exception e) {
            StarLog.e("StarCamera", e.getMessage());
        }
    }

    @SuppressLint("NewApi")
    private void computeOrientation(String cameraId) {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(Integer.parseInt(cameraId), info);
        int degrees = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // The rear branch adds 360 before the modulo so the result never goes negative. For
        // example, mounting 90 on a display rotated 180 gives (90 - 180 + 360) % 360 = 270.
        int cameraRotation = (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT)
                ? (info.orientation + degrees) % 360
                : (info.orientation - degrees + 360) % 360;

        displayOrientation = cameraRotation;

        StarLog.d(tag, " cameraID=" + cameraId + "| deviceRotation=" + display.getRotation() + "|cameraRotation = " + cameraRotation);
    }

    @SuppressLint({"NewApi", "LocalSuppress"})
    private CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            StarLog.d(tag, "onOpened ");
            // The device is stored before anything else. onConfigured and teardown both test this
            // field.
            cameraDevice = camera;
            try {
                computeOrientation(cameraId);
                final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                Surface previewSurface = imageReader.getSurface();
                builder.addTarget(previewSurface);
                // The session has the ImageReader surface as its only output, so every preview
                // frame ends up in onImageAvailable.
                cameraDevice.createCaptureSession(Arrays.asList(previewSurface), new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession session) {
                        // If onError, onDisconnected or a reset nulled the device before the
                        // session finished configuring, no repeating request is started.
                        if (cameraDevice == null) {
                            return;
                        }
                        captureSession = session;
                        try {
                            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);

                            Integer hardwareLevel = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                            StarLog.d(tag, "hardwareLevel : " + hardwareLevel);
                            // Continuous-picture autofocus is requested on every device except
                            // those flagged by SelroBexCore.isIotDevice.
                            if (!SelroBexCore.isIotDevice) {
                                builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                            }
                            // Takes the last target fps range in the order the characteristics
                            // return them.
                            Range[] fpses = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                            builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpses[fpses.length - 1]);
                            CaptureRequest mPreviewRequest = builder.build();
                            // The repeating preview request has no capture callback. Frames arrive
                            // only through the ImageReader listener.
                            captureSession.setRepeatingRequest(mPreviewRequest, null, handler);
                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession session) {
                        StarLog.e(tag, "配置失败");
                    }
                }, null);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            } finally {
                // This finally block runs even when building the request throws. So a failed setup
                // still clears switching and frees the permit for the next open or reset.
                switching = false;
                // The device is stored, so the permit taken in openCamera is returned here.
                releaseOpenLock();
            }
        }

        @SuppressLint({"NewApi", "LocalSuppress"})
        @Override
        public void onDisconnected(CameraDevice camera) {
            StarLog.d(tag, "onDisconnected ");
            releaseOpenLock();
            if (cameraDevice != null) {
                cameraDevice.close();
                switching = false;
                cameraDevice = null;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (enabled) {
                        StarLog.d(tag, "Check Camera enable!");
                        if (StarCameraManager.isCameraEnabled()) {
                            StarLog.d(tag, "Check Camera enable! true");
                            openCamera(true, cameraIndex);
                            break;
                        }
                        StarLog.d(tag, "Check Camera enable! false");
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            StarLog.e(tag, "onError 发生错误 " + error);
            releaseOpenLock();
            switching = false;
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
        }
    };

    /**
     * Returns the permit only if an open is still marked pending. This guard lets every callback
     * call it without releasing twice.
     */
    private void releaseOpenLock() {
        if (openPending.compareAndSet(true, false)) {
            openLock.release();
        }
    }

    /**
     * Affects later size listings and later opens. A reader that already exists keeps its format.
     */
    public static void setImageFormat(int imageFormat) {
        StarCamera2.imageFormat = imageFormat;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static List listPreviewSizes(Context context) {
        sizeListCache = new ArrayList();
        try {
            int numberOfCameras = Camera.getNumberOfCameras();
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (numberOfCameras > 0) {
                for (int i = 0; i < numberOfCameras; i++) {
                    try {
                        CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics("" + i);
                        StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                        Size[] imageSizes = map.getOutputSizes(imageFormat);
                        Arrays.sort(imageSizes, new MyComparator());
                        List pss = new ArrayList();
                        for (int index = 0; index < imageSizes.length; index++) {
                            Size imageSize = imageSizes[index];
                            pss.add(new com.selrobex.starrtcsdk.core.utils.Size(imageSize.getWidth(), imageSize.getHeight()));
                            StarLog.d("StarCamera2", "Camera index " + i + " Preview Size:" + imageSize.getWidth() + "x" + imageSize.getHeight());
                        }
                        sizeListCache.add(pss);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                        sizeListCache.add(null);
                    }
                }
            }
        } catch (Exception e) {
            StarLog.e("StarCamera", e.getMessage());
        }
        return sizeListCache;
    }


    /**
     * Lazily creates the single shared instance on the first call.
     */
    public static StarCamera2 getInstance() {
        if (StarCamera2.instance == null) {
            StarCamera2.instance = new StarCamera2();
        }
        return StarCamera2.instance;
    }

    @Override
    public int getCameraIndex() {
        return cameraIndex;
    }

    @Override
    public int getFrameRotation(Context context) {
        return displayOrientation;
    }

    @Override
    public void setFps(int fps) {
        StarLog.e(tag, "resetFPS:" + fps);
        if (fps < 1) {
            frameEnabled.set(false);
            fps = 1;
        } else {
            frameEnabled.set(true);
        }
        if (fpsTimerEnabled) {
            config.frameInterval = 1000 / fps;
            startFpsTimer();
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void startCamera(Context context, EncodeShareObject eso, StarCameraConfig config, boolean fpsTimerEnabled) {
        if (shareObjects.size() == 0) {
            try {
                StarLog.d("StarCamera2", "initSDK camera:" + config.width + "|" + config.height + "|" + imageFormat);
                this.enabled = true;
                this.fpsTimerEnabled = fpsTimerEnabled;
                this.context = context;
                shareObjects.add(eso);
                this.config = config;
                tempConfig = new StarCameraConfig();
                tempConfig.width = this.config.width;
                tempConfig.height = this.config.height;

                yBuffer = null;
                uBuffer = null;
                vBuffer = null;

                cameraManager = (CameraManager) this.context.getSystemService(Context.CAMERA_SERVICE);
                try {
                    this.cameraIds = cameraManager.getCameraIdList();
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
                if (this.cameraIds == null || this.cameraIds.length <= 0) {
                    StarLog.d(tag, " @@@@@@  this device has no camera  @@@@@@");
                    return;
                }
                StarLog.d(tag, "camera ids count" + cameraIds.length);
                if (SelroBexCore.defaultCameraIndex == -1) {
                    if (cameraIds.length > 1) {
                        cameraId = cameraIds[1];
                    } else {
                        cameraId = cameraIds[0];
                    }
                    cameraIndex = Integer.parseInt(cameraId);
                } else {
                    cameraId = "" + SelroBexCore.defaultCameraIndex;
                    cameraIndex = SelroBexCore.defaultCameraIndex;
                }

                openCamera(true, cameraIndex);
            } catch (Exception e) {
                StarLog.e("StarCamera2", e.getMessage());
            }
        } else {
            shareObjects.add(eso);
        }
    }

    @Override
    public void pauseCamera(EncodeShareObject eso) {
        StarLog.d(tag, "pauseCamera()");
        // Removal is by identity. The loop breaks right after remove so only the first match is
        // removed.
        for (Object so : shareObjects) {
            if (so == eso) {
                shareObjects.remove(so);
                break;
            }
        }

        // The last subscriber leaving disables frame sending and releases the device, the session,
        // the reader, the timers and the thread.
        if (shareObjects.size() == 0) {
            enabled = false;
            resetCamera2();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean selectPreviewSize(int preWidth, int preHeight) {
        try {
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] imageSizes = map.getOutputSizes(imageFormat);
            Arrays.sort(imageSizes, new MyComparator());
            for (int i = 0; i < imageSizes.length; i++) {
                Size imageSize = imageSizes[i];
                StarLog.d(tag, "Preview Size:" + imageSize.getWidth() + "x" + imageSize.getHeight());
            }
            if (imageSizes[0].getWidth() > imageSizes[imageSizes.length - 1].getWidth()) {
                for (int i = imageSizes.length - 1; i >= 0; i--) {
                    Size imageSize = imageSizes[i];
                    if (imageSize.getWidth() >= preWidth && imageSize.getHeight() >= preHeight) {
                        config.width = imageSize.getWidth();
                        config.height = imageSize.getHeight();
                        StarLog.d(tag, "Selected Preview Size:" + imageSize.getWidth() + "x" + imageSize.getHeight());
                        return true;
                    }
                }
            } else {
                for (int i = 0; i < imageSizes.length; i++) {
                    Size imageSize = imageSizes[i];
                    if (imageSize.getWidth() >= preWidth && imageSize.getHeight() >= preHeight) {
                        config.width = imageSize.getWidth();
                        config.height = imageSize.getHeight();
                        StarLog.d(tag, "Selected Preview Size:" + imageSize.getWidth() + "x" + imageSize.getHeight());
                        return true;
                    }
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException ex) {
            System.out.println("出现错误。");
        }
        return false;
    }

    @Override
    public int getCameraFacing() {
        // Reports 1 only when the current camera faces front, and 0 otherwise.
        try {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            // getCameraIndex is used as an index for the older Camera API, so a switch-set
            // position and a parsed id must point to the same camera.
            android.hardware.Camera.getCameraInfo(getCameraIndex(), info);
            return (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) ? 1 : 0;
        } catch (Exception e) {
            StarLog.e("StarCamera", e.getMessage());
            return 0;
        }
    }

    @Override
    @RequiresApi(api = 21)
    public int computeRotation(Context context) {
        try {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                this.cameraIds = cameraManager.getCameraIdList();
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            if (!enabled && this.cameraIds != null && this.cameraIds.length > 0) {
                StarLog.d(tag, "camera ids count" + cameraIds.length);
                if (SelroBexCore.defaultCameraIndex == -1) {
                    if (cameraIds.length > 1) {
                        cameraId = cameraIds[1];
                    } else {
                        cameraId = cameraIds[0];
                    }
                    cameraIndex = Integer.parseInt(cameraId);
                } else {
                    cameraId = "" + SelroBexCore.defaultCameraIndex;
                    cameraIndex = SelroBexCore.defaultCameraIndex;
                }
            }

            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(Integer.parseInt(cameraId), info);
            int degrees = 0;
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();

            switch (display.getRotation()) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            int cameraRotation = (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360;

            displayOrientation = cameraRotation;

            StarLog.d(tag, " cameraID=" + cameraId + "| deviceRotation=" + display.getRotation() + "|cameraRotation = " + cameraRotation);
            return displayOrientation;

        } catch (Exception e) {
            StarLog.e("StarCamera", e.getMessage());
        }
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public StarCameraConfig getConfig() {
        return config;
    }

    @SuppressLint("NewApi")
    private void resetCamera2() {
        StarLog.d(tag, "resetCamera()");
        try {
            openLock.acquire();
            if (captureSession != null) {
                if (Build.VERSION.SDK_INT >= 21) {
                    captureSession.close();
                }
                captureSession = null;
            }
            if (cameraDevice != null) {
                if (Build.VERSION.SDK_INT >= 21) {
                    cameraDevice.close();
                }
                cameraDevice = null;
            }
            if (imageReader != null) {
                if (Build.VERSION.SDK_INT >= 21) {
                    imageReader.close();
                }
                imageReader = null;
            }
            if (fpsTimer != null) {
                fpsTimer.cancel();
                fpsTimer = null;
            }
            if (checkTimer != null) {
                checkTimer.cancel();
                checkTimer = null;
            }
            if (Build.VERSION.SDK_INT >= 21) {
                stopBackgroundThread();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            openLock.release();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void stopBackgroundThread() {
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
            try {
                backgroundThread.join();
                backgroundThread = null;
                handler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void resumeCamera(EncodeShareObject eso) {
        StarLog.d(tag, "resumeCamera()");

        shareObjects.add(eso);
        // Only the subscriber that brings the count back to one reopens the camera. It reuses the
        // context and config stored by startCamera.
        if (shareObjects.size() == 1) {
            try {
                this.enabled = true;
                this.tempConfig = new StarCameraConfig();
                this.tempConfig.width = this.config.width;
                this.tempConfig.height = this.config.height;

                yBuffer = null;
                uBuffer = null;
                vBuffer = null;

                // The ids are fetched again and the default camera is chosen anew, so a camera
                // picked earlier through switchCamera is not kept. This needs the context and
                // config that startCamera stored. By now config holds the size chosen at the last
                // open, and that size becomes the new request.
                cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                try {
                    this.cameraIds = cameraManager.getCameraIdList();
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
                if (this.cameraIds == null || this.cameraIds.length <= 0) {
                    StarLog.d(tag, " @@@@@@  this device has no camera  @@@@@@");
                    return;
                }
                StarLog.d(tag, "camera ids count" + this.cameraIds.length);
                if (SelroBexCore.defaultCameraIndex == -1) {
                    if (cameraIds.length > 1) {
                        cameraId = cameraIds[1];
                    } else {
                        cameraId = cameraIds[0];
                    }
                    cameraIndex = Integer.parseInt(cameraId);
                } else {
                    cameraId = "" + SelroBexCore.defaultCameraIndex;
                    cameraIndex = SelroBexCore.defaultCameraIndex;
                }

                openCamera(true, cameraIndex);
            } catch (Exception e) {
                StarLog.e("StarCamera2", e.getMessage());
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void stopCamera(EncodeShareObject eso) {
        for (Object so : shareObjects) {
            if (so == eso) {
                shareObjects.remove(so);
                break;
            }
        }

        if (shareObjects.size() == 0) {
            this.enabled = false;
            StarLog.d(tag, "stopCamera()");
            resetCamera2();
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void switchCamera() {
        StarLog.d(tag, "switchCamera()");
        // Repeat requests are dropped until the open callback, or a refused index, clears
        // switching.
        if (switching) {
            return;
        }
        switching = true;
        // A negative index makes openCamera toggle between the first two ids.
        openCamera(false, -1);
    }

    @Override
    public void switchCamera(int cameraIndex) {
        if (switching) {
            return;
        }
        switching = true;
        StarLog.d(tag, "switchCamera(" + cameraIndex + ")");
        openCamera(false, cameraIndex);
    }

    /**
     * Any running timer is cancelled and replaced, so only one sender is active.
     * config.frameInterval must be positive, since Timer rejects a period of zero or less.
     */
    private void startFpsTimer() {
        if (fpsTimer != null) {
            fpsTimer.cancel();
            fpsTimer = null;
            fpsTimer = new Timer();
        } else {
            fpsTimer = new Timer();
        }
        fpsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendFrames();
            }
        }, 0, config.frameInterval);

    }

    /**
     * Incremented on the background thread and the timer thread. checkTimer zeroes these counters
     * every second after logging them.
     */
    private int gotFrameCount = 0;
    private int uploadFrameCount = 0;
    /**
     * Advances once per subscriber per frame. With two subscribers, each frame uses two sequence
     * values.
     */
    private int sequence = 0;

    @SuppressLint({"NewApi", "LocalSuppress"})
    private void sendFrames() {
        if (!enabled) {
            return;
        }
        // Nothing is sent until the first image after an open has been copied.
        if (yBuffer == null || uBuffer == null || vBuffer == null) {
            return;
        }


        // Counted on every pass that gets this far, even when frameEnabled is false or the list is
        // empty.
        uploadFrameCount++;
        EncodeShareObject.WaitRotationData frame;
        if (shareObjects.size() > 0) {
            for (Object so : shareObjects) {
                EncodeShareObject eso = (EncodeShareObject) so;
                if (eso == null) continue;

                if (frameEnabled.get()) {
                    frame = eso.new WaitRotationData(yBuffer, uBuffer, vBuffer);
                    eso.put(frame);
                    eso.setFrameIndex(sequence++);
                }

            }
        }
    }
}
