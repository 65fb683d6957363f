/*
 * Drives an AudioRecorder from touches. A down starts recording into a file named by the current
 * time in milliseconds with an .amr suffix, and an up or cancel stops it. The clip is then either
 * handed to the listener, with its path under external storage and a duration in whole seconds, or
 * deleted.
 */
package com.sd.messageui.widget;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.ui.AudioRecorder;

import java.io.File;

/**
 * Hold to record a voice message, release to send it. Clips shorter than a second are dropped.
 */
public class RecordButton extends AppCompatButton {

    public interface OnRecordFinishedListener {
        void onFinished(String audioPath, int duration);
    }

    private final AudioRecorder recorder = new AudioRecorder();
    private OnRecordFinishedListener listener;
    private String fileName;
    private long startTime;

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFinishedRecordListener(OnRecordFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                fileName = System.currentTimeMillis() + ".amr";
                // uptimeMillis does not jump with wall-clock changes, so changing the clock during
                // the hold does not skew the duration.
                startTime = SystemClock.uptimeMillis();
                setText("松开 结束");
                recorder.startRecording(fileName);
                // Returning true on the down claims the gesture, so the up or cancel for it
                // reaches this method.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setText("按住 说话");
                recorder.stopRecording();
                // This path is built from the same bare file name given to the recorder, placed
                // under the external storage root.
                File file = new File(Environment.getExternalStorageDirectory(), fileName);
                // Truncated to whole seconds: a 1.9 s hold gives 1 and is sent, and a 0.9 s hold
                // gives 0 and is deleted.
                int duration = (int) ((SystemClock.uptimeMillis() - startTime) / 1000);
                // A cancelled gesture, or a clip with no listener set, also deletes the file.
                if (event.getAction() == MotionEvent.ACTION_UP && duration >= 1 && listener != null) {
                    listener.onFinished(file.getPath(), duration);
                } else {
                    file.delete();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
