package com.quanelin.android.health.ecg.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.quanelin.android.health.ecg.ecgdemo.EcgActivity;
import com.quanelin.android.health.ecg.recvdata.EcgFileReceiver;

import java.util.List;

/**
 * 心电波形绘制：实时取 EcgFileReceiver.waveQueue，回放取 EcgActivity.ecgData，按 150Hz 走纸
 */
public class DrawThreadPC80B extends View implements Runnable {
    private static final int SAMPLE_RATE = 150;
    private static final int BASELINE = 2048;

    private final Paint wavePaint = new Paint();
    /**
     * Ring buffer of 150 × 6 = 900 samples, six seconds across the full width.
     */
    private final int[] points = new int[SAMPLE_RATE * 6];
    private int count = 0;
    private int replayIndex = 0;
    private List<Integer> replayData;
    private int gain = 2;
    private volatile boolean paused = false;
    private volatile boolean stopped = false;
    private Handler mHandler;

    public DrawThreadPC80B(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.rgb(0x20, 0x80, 0x20));
        wavePaint.setStrokeWidth(2);
        wavePaint.setAntiAlias(true);
    }

    public void setmHandler(Handler handler) {
        this.mHandler = handler;
    }

    @Override
    public void run() {
        while (!stopped) {
            if (!paused) {
                Integer sample = nextSample();
                if (sample != null) {
                    // points and count are shared with onDraw on the UI thread; both sides lock
                    // points.
                    synchronized (points) {
                        points[count % points.length] = sample;
                        count++;
                    }
                    postInvalidate();
                }
            }
            try {
                // 1000 / 150 is 6 ms by integer division, so about 166 samples a second are taken,
                // a bit faster than the rate.
                Thread.sleep(1000 / SAMPLE_RATE);
            } catch (InterruptedException e) {
                // An interrupt ends the thread without setting stopped.
                return;
            }
        }
    }

    private Integer nextSample() {
        // A different ecgData list, compared by reference, restarts replay at 0. While replay has
        // samples left, the live queue is not read.
        if (EcgActivity.ecgData != replayData) {
            replayData = EcgActivity.ecgData;
            replayIndex = 0;
        }
        if (replayData != null && replayIndex < replayData.size()) {
            return replayData.get(replayIndex++);
        }
        // poll gives null on an empty queue, and run then adds nothing.
        return EcgFileReceiver.waveQueue.poll();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dx = (float) getWidth() / points.length;
        float mid = getHeight() / 2f;
        // At gain 1, 4096 sample units span the view height, and a sample equal to BASELINE sits
        // on the middle line.
        float scale = getHeight() / 4096f * gain;
        synchronized (points) {
            // The oldest kept sample is at count - n; indexes wrap at 900, so once full the trace
            // scrolls.
            int n = Math.min(count, points.length);
            int start = count - n;
            for (int i = 1; i < n; i++) {
                int a = points[(start + i - 1) % points.length];
                int b = points[(start + i) % points.length];
                canvas.drawLine((i - 1) * dx, mid - (a - BASELINE) * scale, i * dx, mid - (b - BASELINE) * scale, wavePaint);
            }
        }
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public boolean isDrawingPaused() {
        return paused;
    }

    public void pauseDrawing() {
        paused = true;
    }

    public void resumeDrawing() {
        paused = false;
    }

    public boolean isDrawingStopped() {
        return stopped;
    }

    public void stopDrawing() {
        // stopped is never reset, so after this the view's run method returns at once.
        stopped = true;
    }

    /**
     * Clears drawn history and pending live samples; the replay position and list are kept.
     */
    public void releaseDrawing() {
        synchronized (points) {
            count = 0;
        }
        EcgFileReceiver.waveQueue.clear();
    }
}
