/*
 * Wraps a single MediaRecorder that records microphone audio as AMR narrowband into a 3GP file
 * under external storage. startRecording creates and starts the recorder only when none exists.
 * The pause, resume and stop calls act on it only while it is non-null, and stopRecording releases
 * it so a later start builds a fresh one. Volume readings scale the recorder's peak amplitude and
 * smooth it across calls.
 */
package app.ui;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.IOException;

public class AudioRecorder {
    private MediaRecorder recorder = null;

    // Smoothing constants for the volume level
    private static final double SMOOTHING_FACTOR = 0.6;
    private double smoothedVolume = 0.0;

    public double getNormalizedAmplitude(){
        if (recorder != null){
            // getMaxAmplitude reports the peak since its previous call, so each reading covers the
            // time since the last one; a peak of 2700 gives 1.0, and larger peaks exceed 1.
            return recorder.getMaxAmplitude() / 2700.0;
        } else {
            return 0.0;
        }
    }

    public double updateSmoothedVolume() {
        double normalizedVolume = getNormalizedAmplitude() * SMOOTHING_FACTOR;
        // Exponential smoothing, new = 0.4 × old + 0.6 × normalized: starting from 0, two readings
        // of 1.0 give 0.6 and then 0.84.
        smoothedVolume = 0.4 * smoothedVolume + normalizedVolume;
        return smoothedVolume;
    }

    public void pauseRecording() {
        if(recorder!=null){
            recorder.pause();
        }
    }

    public void resumeRecording(){
        if(recorder!=null) {
            recorder.resume();
        }
    }

    public void startRecording(final String fileName) {

        // Without mounted external storage nothing is started and the recorder stays null, so
        // volume reads return 0.
        if (! Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
            return;
        }

        // A second call while a recorder exists does nothing, leaving the first file in progress.
        if (recorder == null ){
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(Environment.getExternalStorageDirectory()+"/"+fileName);
            try {
                recorder.prepare();
                recorder.start();
                smoothedVolume = 0.0;   // Reset volume calculation
            }  catch (IllegalStateException e) {
                System.out.print(e.getMessage());
                // Releasing and nulling on failure lets a later startRecording build a new
                // recorder instead of being blocked by the failed one.
                recorder.release();
                recorder = null;
            }  catch (IOException e) {
                System.out.print(e.getMessage());
                recorder.release();
                recorder = null;
            }
        }
    }

    public void stopRecording(){
        if(recorder != null){
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }
}
