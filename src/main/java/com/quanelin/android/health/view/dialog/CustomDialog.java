/*
 * Builds dialogs whose content is either an inflated layout or a supplied view, with texts, click
 * listeners and window size, gravity and animation set up front. Builder only records settings in
 * a DialogParams; create() makes the dialog, whose themed constructor creates its
 * DialogController, and then DialogParams.apply installs the content and window settings. The
 * dialog's own setText, setOnClickListener and findView pass through the controller to the
 * ViewFinder that apply installed, so they rely on apply having run, as it does in create().
 */
package com.quanelin.android.health.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.quanelin.android.health.R;

public class CustomDialog extends Dialog {
    private DialogController controller;

    protected CustomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
        controller = new DialogController(this, this.getWindow());
    }

    public void setText(int viewId, CharSequence text) {
        controller.setText(viewId, text);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        controller.setOnClickListener(viewId, listener);
    }

    public <T extends View> T findView(int viewId) {
        return controller.findView(viewId);
    }

    public static class Builder {
        private final DialogController.DialogParams params;

        public Builder(Context context) {
            // Defaults to the MyDialog theme.
            this(context, R.style.MyDialog);
        }

        public Builder(Context context, int theme) {
            params = new DialogController.DialogParams(context, theme);
        }

        public Builder setText(int viewId, CharSequence text) {
            params.texts.put(viewId, text);
            return this;
        }

        public Builder setOnClickListener(int viewId, View.OnClickListener listener) {
            params.clickListeners.put(viewId, listener);
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(params.context, params.theme);

            // Throws IllegalArgumentException if neither setLayoutRes nor setCustomView was called
            // on this builder.
            params.apply(dialog.controller);

            dialog.setCancelable(params.cancelable);
            // Outside touches are only ever turned on here, for cancelable dialogs; a
            // non-cancelable dialog keeps the platform setting.
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }

            // Cancel and dismiss listeners are always set, even when null, while a key listener is
            // only set when one was given.
            dialog.setOnCancelListener(params.onCancelListener);
            dialog.setOnDismissListener(params.onDismissListener);
            if (params.onKeyListener != null) {
                dialog.setOnKeyListener(params.onKeyListener);
            }
            return dialog;
        }

        /**
         * Shortcut for create() followed by show(); returns the dialog already showing.
         */
        public CustomDialog show() {
            CustomDialog customDialog = create();
            customDialog.show();
            return customDialog;
        }

        /**
         * Layout id and custom view exclude each other: each setter clears the other, so the last
         * call wins.
         */
        public Builder setLayoutRes(int layoutId) {
            params.customView = null;
            params.layoutResId = layoutId;
            return this;
        }

        public Builder setCustomView(View view) {
            params.customView = view;
            params.layoutResId = 0;
            return this;
        }

        /**
         * Only the width changes; height stays at its WRAP_CONTENT default unless setSize is used.
         */
        public Builder setFullWidth() {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            return this;
        }

        public Builder setBottomGravity(boolean fillWidth) {
            params.gravity = Gravity.BOTTOM;
            return this;
        }

        public Builder setSize(int width, int height) {
            params.width = width;
            params.height = height;
            return this;
        }

        public Builder setScaleAnimation() {
            params.animationRes = R.style.dialog_scale_anim;
            return this;
        }

        public Builder setAnimation(int animationResId) {
            params.animationRes = animationResId;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            params.onCancelListener = onCancelListener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener onDismissListener) {
            params.onDismissListener = onDismissListener;
            return this;
        }

        public Builder setOnKeyListener(OnKeyListener onKeyListener) {
            params.onKeyListener = onKeyListener;
            return this;
        }
    }

}
