package com.quanelin.android.health.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * 渐变色圆环，测量时配合旋转动画显示
 */
public class ColorCircleRingProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorCircleRingProgressView(Context context) {
        this(context, null);
    }

    public ColorCircleRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Stroke width is 1/20 of the shorter side. For a 200px view the stroke is 10 and the
        // radius is 90, so the stroke's outer edge at 95 stays inside 100.
        float strokeWidth = Math.min(getWidth(), getHeight()) / 20f;
        paint.setStrokeWidth(strokeWidth);
        // The first and last colours match, so the sweep has no seam where it starts and ends.
        paint.setShader(new SweepGradient(cx, cy, new int[]{Color.rgb(0x2e, 0xb8, 0x8a), Color.rgb(0xff, 0xc1, 0x07), Color.rgb(0xf4, 0x43, 0x36), Color.rgb(0x2e, 0xb8, 0x8a)}, null));
        canvas.drawCircle(cx, cy, Math.min(cx, cy) - strokeWidth, paint);
    }
}
