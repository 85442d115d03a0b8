package com.quanelin.android.health.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.quanelin.android.health.R;

/**
 * 评分提示对话框：去评分、去吐槽、以后再说三个按钮
 */
public class ActionDialog extends Dialog implements View.OnClickListener {
    private View positiveButton;
    private View neutralButton;
    private ActionListener positiveListener;
    private ActionListener neutralListener;
    private ActionListener negativeListener;

    public ActionDialog(Context context) {
        // The content view is set here, so the findViewById calls below can find the buttons.
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_action);
        positiveButton = findViewById(R.id.btn_action_dialog_positive);
        neutralButton = findViewById(R.id.btn_action_dialog_neutral);
        positiveButton.setOnClickListener(this);
        neutralButton.setOnClickListener(this);
        findViewById(R.id.btn_action_dialog_negative).setOnClickListener(this);
    }

    public ActionDialog setPositiveListener(ActionListener listener) {
        positiveListener = listener;
        return this;
    }

    public ActionDialog setNeutralListener(ActionListener listener) {
        neutralListener = listener;
        return this;
    }

    public ActionDialog setNegativeListener(ActionListener listener) {
        negativeListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Any view other than the positive or neutral button counts as negative. Only the three
        // buttons send clicks here.
        ActionListener listener = v == positiveButton ? positiveListener : v == neutralButton ? neutralListener : negativeListener;
        if (listener != null) {
            listener.onClick(this);
        } else {
            // A button without a listener just dismisses. A listener must call dismiss itself if
            // the dialog should close.
            dismiss();
        }
    }

    public interface ActionListener {
        void onClick(ActionDialog dialog);
    }
}
