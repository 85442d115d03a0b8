package com.quanelin.android.health.ecg.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 心电背景网格：每大格 5 小格，增益越大格子越密
 */
public class BackGround extends View {
    private final Paint thinPaint = new Paint();
    private final Paint thickPaint = new Paint();
    private int gain = 2;

    public BackGround(Context context, AttributeSet attrs) {
        super(context, attrs);
        thinPaint.setColor(Color.rgb(0xf5, 0xc6, 0xc6));
        thickPaint.setColor(Color.rgb(0xe5, 0x8a, 0x8a));
        thickPaint.setStrokeWidth(2);
    }

    public void setGain(int gain) {
        this.gain = gain;
        // postInvalidate allows calling this from a non-UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Cell size is 2dp per gain step: gain 2 at density 3 gives 12 px cells.
        float cell = getResources().getDisplayMetrics().density * 4 * gain / 2f;
        int n = 0;
        for (float x = 0; x < getWidth(); x += cell, n++) {
            // Every fifth line, counting from the line at the edge, is thick and marks a large
            // square.
            canvas.drawLine(x, 0, x, getHeight(), n % 5 == 0 ? thickPaint : thinPaint);
        }
        n = 0;
        for (float y = 0; y < getHeight(); y += cell, n++) {
            canvas.drawLine(0, y, getWidth(), y, n % 5 == 0 ? thickPaint : thinPaint);
        }
    }
}
