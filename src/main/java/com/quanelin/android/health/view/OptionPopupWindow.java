package com.quanelin.android.health.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quanelin.android.health.R;

import java.util.List;

/**
 * 底部弹出的单选列表，选中一项或取消时回调
 */
public class OptionPopupWindow extends PopupWindow {

    public OptionPopupWindow(Activity context, final List<String> options, final OnOptionSelectListener listener) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_option, null);
        ListView listView = (ListView) contentView.findViewById(R.id.lv_popup_option);
        // Each row is R.layout.popup_option_item, and the text goes into tv_popup_option_item.
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.popup_option_item, R.id.tv_popup_option_item, options));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing an item does not close the popup; the listener must dismiss it.
                listener.onOptionSelected(options.get(position), position);
            }
        });
        contentView.findViewById(R.id.btn_popup_option_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes before calling back. Closing with back or an outside touch does
                // not call onCancel.
                dismiss();
                listener.onCancel();
            }
        });
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        setBackgroundDrawable(new ColorDrawable(0xB0000000));
    }

    public interface OnOptionSelectListener {
        void onOptionSelected(String option, int optionsPos);

        void onCancel();
    }
}
