package com.quanelin.android.health.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条，中间显示百分比，进度 0~100
 */
public class RoundProgressBar extends View {
    private static final int MAX = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int cricleColor = Color.LTGRAY;
    private int cricleProgressColor = Color.rgb(0x2e, 0xb8, 0x8a);
    private int textColor = Color.DKGRAY;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring width is 1/12 of the shorter side, and the radius is pulled in by that width so
        // the stroke fits.
        float roundWidth = Math.min(getWidth(), getHeight()) / 12f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - roundWidth;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(cricleColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(cricleProgressColor);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // For example, progress 25 sweeps 90 degrees from the top. Values above MAX are not
        // clamped.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        // Text size is half the radius, and the baseline is moved down by a third of the size so
        // the text sits near the centre.
        paint.setTextSize(radius / 2);
        String text = progress + "%";
        canvas.drawText(text, cx - paint.measureText(text) / 2, cy + paint.getTextSize() / 3, paint);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * 设置进度，可在非主线程调用
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        // Colour setters do not redraw; the change shows on the next draw.
        this.cricleProgressColor = cricleProgressColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
