package com.quanelin.android.health.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quanelin.android.health.R;

/**
 * 底部弹出的选择图片菜单：拍照、从相册选择、取消，点击交给传入的监听处理
 */
public class PhotoPopupWindow extends PopupWindow {

    /**
     * One listener handles all three buttons and must tell them apart by view id. Nothing here
     * closes the popup.
     */
    public PhotoPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_photo, null);
        contentView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
        contentView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(itemsOnClick);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the back key close it.
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        setBackgroundDrawable(new ColorDrawable(0xB0000000));
    }
}
