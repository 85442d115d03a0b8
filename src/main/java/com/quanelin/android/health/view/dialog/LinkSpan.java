/*
 * Clickable text span drawn in a fixed color without underline that forwards clicks to an
 * OnLinkClickListener; the two-argument constructor takes the color from a color resource, the
 * other takes it as a value.
 */
package com.quanelin.android.health.view.dialog;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quanelin.android.health.R;

public class LinkSpan extends ClickableSpan {

    private OnLinkClickListener listener;
    private Context context;
    private int linkColor;

    public LinkSpan(Context context, OnLinkClickListener listener) {
        this.listener = listener;
        this.context = context;
        linkColor = ContextCompat.getColor(this.context, R.color.login_btn_color_pressed);
    }

    public LinkSpan(Context context, @ColorInt int linkColor, OnLinkClickListener listener) {
        this.listener = listener;
        this.context = context;
        this.linkColor = linkColor;
    }

    @Override
    public void onClick(View widget) {
        // The listener is called without a null check, so one must be supplied.
        listener.onLinkClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The base class applies the platform link color and underline; both are then overridden.
        super.updateDrawState(ds);
        ds.setColor(linkColor);
        ds.setUnderlineText(false);
    }

    public interface OnLinkClickListener {
        void onLinkClick(View view);
    }
}
