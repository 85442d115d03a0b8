// Stand-in for Android-PickerView's TimePickerView (not served): a dialog of wheels (year to second, as set), with cancel and confirm.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.NumericWheelAdapter;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.contrarywind.view.WheelView;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    /**
     * Days always run 1 to 31 in this stub, unlike Android-PickerView, which fits the day wheel to
     * the month.
     */
    private static final int[][] RANGES = {{1900, 2100}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};
    private final TimePickerBuilder b;
    private final Dialog dialog;
    private final WheelView[] wheels = new WheelView[6];

    public TimePickerView(TimePickerBuilder builder) {
        b = builder;
        Calendar date = b.date != null ? b.date : Calendar.getInstance();
        LinearLayout root = new LinearLayout(b.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        LinearLayout top = new LinearLayout(b.context);
        TextView cancel = button("取消", b.cancelColor);
        TextView title = button(b.title, b.titleColor);
        final TextView submit = button("确定", b.submitColor);
        top.addView(cancel, new LinearLayout.LayoutParams(-2, -2));
        top.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
        top.addView(submit, new LinearLayout.LayoutParams(-2, -2));
        root.addView(top);
        LinearLayout row = new LinearLayout(b.context);
        for (int i = 0; i < 6; i++) {
            if (i >= b.type.length || !b.type[i]) continue;
            WheelView w = new WheelView(b.context);
            w.setAdapter(new NumericWheelAdapter(RANGES[i][0], RANGES[i][1]));
            w.setCyclic(b.cyclic);
            w.setLineSpacingMultiplier(b.lineSpacing);
            w.setTextColorCenter(b.textColorCenter);
            w.setLabel(b.labels[i]);
            w.isCenterLabel(b.centerLabel);
            int value = date.get(FIELDS[i]) + (i == 1 ? 1 : 0);
            w.setCurrentItem(Math.max(0, Math.min(RANGES[i][1], value) - RANGES[i][0]));
            wheels[i] = w;
            row.addView(w, new LinearLayout.LayoutParams(0, -2, 1));
        }
        root.addView(row);
        dialog = new Dialog(b.context);
        dialog.setContentView(root);
        if (!b.dialog && dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (b.listener != null) b.listener.onTimeSelect(selected().getTime(), submit);
                dismiss();
            }
        });
    }

    private TextView button(String text, int color) {
        TextView t = new TextView(b.context);
        t.setText(text);
        t.setTextColor(color);
        t.setGravity(Gravity.CENTER);
        t.setPadding(30, 24, 30, 24);
        return t;
    }

    /** The start date with the shown fields replaced by the wheels' values. */
    private Calendar selected() {
        Calendar c = (Calendar) (b.date != null ? b.date : Calendar.getInstance()).clone();
        for (int i = 0; i < 6; i++) {
            if (wheels[i] == null) continue;
            int value = (Integer) wheels[i].getAdapter().getItem(wheels[i].getCurrentItem());
            // A day past the month's end rolls into the next month, since Calendar is lenient by
            // default.
            c.set(FIELDS[i], i == 1 ? value - 1 : value);
        }
        return c;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
