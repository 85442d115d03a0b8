package com.quanelin.android.health.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 完成度圆环，百分比 0~100
 */
public class ColorfulRingProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float percent;

    public ColorfulRingProgressView(Context context) {
        this(context, null);
    }

    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Stroke width is 1/12 of the shorter side. For 120px the stroke is 10 and the oval spans
        // 10..110.
        float strokeWidth = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(strokeWidth);
        // The oval is inset by a full stroke so the rounded caps are not clipped.
        oval.set(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(0x2e, 0xb8, 0x8a));
        // -90 starts at the top and sweeps clockwise. For example, 50 gives 180 degrees. Values
        // are not clamped.
        canvas.drawArc(oval, -90, 360 * percent / 100, false, paint);
    }

    public void setPercent(float percent) {
        this.percent = percent;
        // invalidate must be called on the main thread.
        invalidate();
    }
}
