package com.quanelin.android.health.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 滚动选择器：上下拖动选择一项，松手后停在最近的一项并回调
 */
public class ScrollerNumberPicker extends View {

    public interface OnSelectListener {
        void onSelectEnd(int id, String text);

        void onSelecting(int id, String text);
    }

    /**
     * The preferred height leaves room for five rows.
     */
    private static final int SHOW_COUNT = 5;

    private ArrayList<String> data = new ArrayList<String>();
    private int selected;
    private float offset;
    private float lastY;
    private OnSelectListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScrollerNumberPicker(Context context) {
        this(context, null);
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(ArrayList<String> data) {
        // The list is kept as given, not copied. Selection resets to the first item and no
        // listener is called.
        this.data = data;
        selected = 0;
        invalidate();
    }

    public void setDefault(int index) {
        // An out-of-range index is ignored; listeners are not called either way.
        if (index >= 0 && index < data.size()) {
            selected = index;
            offset = 0;
            invalidate();
        }
    }

    public String getSelectedText() {
        // Empty data gives an empty string instead of throwing.
        return data.isEmpty() ? "" : data.get(selected);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * A row is twice the text height; 18sp at scaledDensity 2 gives 36 px text and 72 px rows.
     */
    private float itemHeight() {
        return paint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows, 360 px in that example, unless the parent's spec limits it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight() * SHOW_COUNT), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Returning true on DOWN makes the following MOVE and UP events come to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // 每拖过一项的高度就换一项
                while (offset > itemHeight() / 2 && selected > 0) {
                    selected--;
                    offset -= itemHeight();
                }
                while (offset < -itemHeight() / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += itemHeight();
                }
                // onSelecting is called on every move event, even if the selection did not change.
                if (listener != null && !data.isEmpty()) {
                    listener.onSelecting(getId(), getSelectedText());
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release offset snaps to 0, so the row nearest the center becomes the final
                // choice.
                offset = 0;
                invalidate();
                if (listener != null && !data.isEmpty()) {
                    listener.onSelectEnd(getId(), getSelectedText());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f + offset;
        for (int i = 0; i < data.size(); i++) {
            // Row i sits as many rows from the center as it is from selected, shifted by the drag.
            float y = centerY + (i - selected) * itemHeight();
            // Rows more than one row outside the view are skipped.
            if (y < -itemHeight() || y > getHeight() + itemHeight()) {
                continue;
            }
            paint.setColor(i == selected ? Color.BLACK : Color.GRAY);
            // Adding a third of the text size roughly centers the glyphs on y, since drawText
            // takes the baseline.
            canvas.drawText(data.get(i), getWidth() / 2f, y + paint.getTextSize() / 3, paint);
        }
    }
}
