package com.quanelin.android.health.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quanelin.android.health.R;

/**
 * 确认对话框：标题、内容、确定按钮和可选的取消按钮。
 * 按钮没有监听时点击即关闭对话框。
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView messageView;
    private TextView confirmButton;
    private TextView cancelButton;
    private DialogClickListener confirmListener;
    private DialogClickListener cancelListener;

    public ConfirmDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_confirm);
        titleView = (TextView) findViewById(R.id.tv_confirm_dialog_title);
        messageView = (TextView) findViewById(R.id.tv_confirm_dialog_message);
        confirmButton = (TextView) findViewById(R.id.btn_confirm_dialog_confirm);
        cancelButton = (TextView) findViewById(R.id.btn_confirm_dialog_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public ConfirmDialog setTitleText(CharSequence title) {
        titleView.setText(title);
        // A null or empty title hides the title row, and a later non-empty title shows it again.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public ConfirmDialog setMessage(CharSequence message) {
        messageView.setText(message);
        return this;
    }

    public ConfirmDialog setConfirmText(CharSequence text) {
        confirmButton.setText(text);
        return this;
    }

    /**
     * 设置取消按钮文字，同时显示取消按钮
     */
    public ConfirmDialog setCancelText(CharSequence text) {
        cancelButton.setText(text);
        // Setting cancel text always shows the cancel button. Call setCancelButtonVisible(false)
        // afterwards to hide it.
        return setCancelButtonVisible(true);
    }

    public ConfirmDialog setCancelButtonVisible(boolean visible) {
        cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ConfirmDialog setConfirmListener(DialogClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public ConfirmDialog setCancelListener(DialogClickListener listener) {
        cancelListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Any view other than the confirm button counts as cancel.
        DialogClickListener listener = v == confirmButton ? confirmListener : cancelListener;
        if (listener != null) {
            listener.onClick(this);
        } else {
            // Without a listener a click only dismisses. With a listener, the listener decides
            // whether to close.
            dismiss();
        }
    }

    public interface DialogClickListener {
        void onClick(ConfirmDialog dialog);
    }
}
