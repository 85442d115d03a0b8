// Stand-in for FlycoDialog's NormalDialog (not served): a title, a line, a message and one to three buttons.
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.base.BaseDialog;

public class NormalDialog extends BaseDialog<NormalDialog> {
    public static final int STYLE_ONE = 0, STYLE_TWO = 1;
    private boolean titleShow = true;
    private String title = "", content = "";
    private float titleTextSize = 22, cornerRadius = 3;
    private int titleTextColor = Color.BLACK, titleLineColor = Color.LTGRAY, style = STYLE_ONE;
    private int contentGravity = Gravity.CENTER_VERTICAL, contentTextColor = Color.DKGRAY;
    private int dividerColor = Color.LTGRAY, btnPressColor = Color.LTGRAY;
    private float[] btnTextSize = {15, 15};
    private String[] btnText = {"取消", "确定"};
    private int[] btnTextColor = {Color.BLUE, Color.BLUE};
    private OnBtnClickL[] clicks = new OnBtnClickL[0];

    public NormalDialog(Context context) {
        super(context);
        widthScale(0.88f);
    }

    public NormalDialog isTitleShow(boolean show) {
        titleShow = show;
        return this;
    }

    public NormalDialog title(String title) {
        this.title = title;
        return this;
    }

    public NormalDialog titleTextSize(float sp) {
        titleTextSize = sp;
        return this;
    }

    public NormalDialog titleTextColor(int color) {
        titleTextColor = color;
        return this;
    }

    public NormalDialog style(int style) {
        this.style = style;
        return this;
    }

    public NormalDialog titleLineColor(int color) {
        titleLineColor = color;
        return this;
    }

    public NormalDialog cornerRadius(float dp) {
        cornerRadius = dp;
        return this;
    }

    public NormalDialog content(String content) {
        this.content = content;
        return this;
    }

    public NormalDialog contentGravity(int gravity) {
        contentGravity = gravity;
        return this;
    }

    public NormalDialog contentTextColor(int color) {
        contentTextColor = color;
        return this;
    }

    public NormalDialog dividerColor(int color) {
        dividerColor = color;
        return this;
    }

    public NormalDialog btnTextSize(float... sp) {
        btnTextSize = sp;
        return this;
    }

    public NormalDialog btnText(String... text) {
        btnText = text;
        return this;
    }

    public NormalDialog btnTextColor(int... colors) {
        btnTextColor = colors;
        return this;
    }

    public NormalDialog btnPressColor(int color) {
        btnPressColor = color;
        return this;
    }

    /** One listener per button, in the buttons' order. */
    public void setOnBtnClickL(OnBtnClickL... listeners) {
        clicks = listeners;
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, mContext.getResources().getDisplayMetrics());
    }

    @Override
    public View onCreateView() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(cornerRadius));
        root.setBackground(bg);
        if (titleShow) {
            TextView t = new TextView(mContext);
            t.setText(title);
            t.setTextSize(titleTextSize);
            t.setTextColor(titleTextColor);
            t.setGravity(style == STYLE_TWO ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
            t.setPadding(dp(15), dp(10), dp(15), dp(10));
            root.addView(t);
            View line = new View(mContext);
            line.setBackgroundColor(titleLineColor);
            root.addView(line, new LinearLayout.LayoutParams(-1, 1));
        }
        TextView c = new TextView(mContext);
        c.setText(content);
        c.setTextColor(contentTextColor);
        c.setGravity(contentGravity);
        c.setPadding(dp(15), dp(15), dp(15), dp(15));
        root.addView(c, new LinearLayout.LayoutParams(-1, -2));
        View line = new View(mContext);
        line.setBackgroundColor(dividerColor);
        root.addView(line, new LinearLayout.LayoutParams(-1, 1));
        LinearLayout buttons = new LinearLayout(mContext);
        for (int i = 0; i < btnText.length; i++) {
            if (i > 0) {
                View divider = new View(mContext);
                divider.setBackgroundColor(dividerColor);
                buttons.addView(divider, new LinearLayout.LayoutParams(1, -1));
            }
            final int index = i;
            TextView b = new TextView(mContext);
            b.setText(btnText[i]);
            b.setGravity(Gravity.CENTER);
            if (i < btnTextSize.length) b.setTextSize(btnTextSize[i]);
            if (i < btnTextColor.length) b.setTextColor(btnTextColor[i]);
            StateListDrawable press = new StateListDrawable();
            press.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(btnPressColor));
            press.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
            b.setBackground(press);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index < clicks.length && clicks[index] != null) clicks[index].onBtnClick();
                    else dismiss();
                }
            });
            buttons.addView(b, new LinearLayout.LayoutParams(0, dp(45), 1));
        }
        root.addView(buttons);
        return root;
    }

    @Override
    public void setUiBeforShow() {
    }
}
