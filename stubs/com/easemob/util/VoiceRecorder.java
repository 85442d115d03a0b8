// Stand-in for the easemob SDK's VoiceRecorder (not served): records AMR voice with MediaRecorder and posts the level (0..13) to the handler.
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;

public class VoiceRecorder {
    /** stopRecoding's answer when nothing was recorded (no microphone permission). */
    public static final int NO_PERMISSION = -1011;
    private final Handler handler;
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private volatile boolean recording;

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    public String startRecording(String base, String user, Context context) {
        discardRecording();
        file = new File(context.getFilesDir(), user + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            recorder.prepare();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        recorder.start();
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (recording) {
                    MediaRecorder r = recorder;
                    if (r != null) handler.sendEmptyMessage(Math.min(13, r.getMaxAmplitude() * 13 / 0x7FFF));
                    SystemClock.sleep(100);
                }
            }
        }).start();
        return file.getAbsolutePath();
    }

    public boolean isRecording() {
        return recording;
    }

    public void discardRecording() {
        stop();
        if (file != null && file.exists()) file.delete();
    }

    /** Stops and returns the length in seconds, or NO_PERMISSION when no sound was written. */
    public int stopRecoding() {
        if (recorder == null) return 0;
        stop();
        if (file == null || !file.exists() || file.length() == 0) {
            if (file != null) file.delete();
            return NO_PERMISSION;
        }
        return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
    }

    private void stop() {
        recording = false;
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException ignored) {
                // stopping right after start throws; nothing was recorded
            }
            recorder.release();
            recorder = null;
        }
    }
}
