package com.quanelin.android.health.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quanelin.android.health.R;

/**
 * 提示对话框：标题、内容、左右两个按钮和右上角的关闭按钮
 */
public class CustomAlertDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView contentView;
    private TextView leftButton;
    private TextView rightButton;
    private View closeView;
    private DialogClickListener closeListener;
    private DialogClickListener leftListener;
    private DialogClickListener rightListener;

    public CustomAlertDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_custom_alert);
        titleView = (TextView) findViewById(R.id.tv_alert_dialog_title);
        contentView = (TextView) findViewById(R.id.tv_alert_dialog_content);
        leftButton = (TextView) findViewById(R.id.btn_alert_dialog_left);
        rightButton = (TextView) findViewById(R.id.btn_alert_dialog_right);
        closeView = findViewById(R.id.btn_alert_dialog_close);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    public void setContent(CharSequence content) {
        contentView.setText(content);
    }

    public void setContentGravity(int gravity) {
        contentView.setGravity(gravity);
    }

    public void setLeftButtonText(CharSequence text) {
        leftButton.setText(text);
    }

    public void setRightButtonText(CharSequence text) {
        rightButton.setText(text);
    }

    public void setCloseVisible(boolean visible) {
        // Hides only the close view; its listener stays set.
        closeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void hideTitle() {
        // Nothing here shows the title again once it is hidden.
        titleView.setVisibility(View.GONE);
    }

    public CustomAlertDialog setCloseListener(DialogClickListener listener) {
        closeListener = listener;
        return this;
    }

    public CustomAlertDialog setLeftButtonListener(DialogClickListener listener) {
        leftListener = listener;
        return this;
    }

    public CustomAlertDialog setRightButtonListener(DialogClickListener listener) {
        rightListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Left and right map to their own listeners. The close view, and anything else, maps to
        // closeListener.
        DialogClickListener listener = v == leftButton ? leftListener : v == rightButton ? rightListener : closeListener;
        if (listener != null) {
            listener.onClick(this);
        } else {
            // A button without a listener just dismisses. A set listener must dismiss the dialog
            // itself.
            dismiss();
        }
    }

    public interface DialogClickListener {
        void onClick(CustomAlertDialog dialog);
    }
}
