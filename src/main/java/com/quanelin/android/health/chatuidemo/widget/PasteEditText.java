package com.quanelin.android.health.chatuidemo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 聊天输入框
 */
public class PasteEditText extends EditText {

    /**
     * Only the XML constructor exists, so this view is made by inflating a layout.
     */
    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
