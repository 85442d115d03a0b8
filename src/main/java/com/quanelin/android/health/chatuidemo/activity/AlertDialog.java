package com.quanelin.android.health.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 对话框样式的确认页：显示 msg，确定返回 RESULT_OK；cancel 为 true 时有取消按钮，titleIsCancel 为 true 时不显示标题
 */
public class AlertDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets 16dp padding in pixels; at density 2.0 that is 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        // The title is shown only when a title extra is present and titleIsCancel is not true;
        // titleIsCancel defaults to false.
        if (!getIntent().getBooleanExtra("titleIsCancel", false) && getIntent().getStringExtra("title") != null) {
            TextView title = new TextView(this);
            title.setText(getIntent().getStringExtra("title"));
            root.addView(title);
        }
        TextView message = new TextView(this);
        message.setText(getIntent().getStringExtra("msg"));
        root.addView(message);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Cancel is added before OK, so it sits on the left.
        if (getIntent().getBooleanExtra("cancel", false)) {
            Button cancel = new Button(this);
            cancel.setText(android.R.string.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No result is set, so the caller gets RESULT_CANCELED, just as with the back
                    // key.
                    finish();
                }
            });
            buttons.addView(cancel);
        }
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        buttons.addView(ok);
        root.addView(buttons);
        setContentView(root);
    }
}
