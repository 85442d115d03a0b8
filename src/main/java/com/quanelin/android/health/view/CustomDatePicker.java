package com.quanelin.android.health.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

/**
 * 基本信息页的生日选择器
 */
public class CustomDatePicker extends DatePicker {

    public CustomDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
