package com.quanelin.android.health.chatuidemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * 表情网格：每项是名为 ee_N（或 delete_expression）的图片
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

    public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is; size is set only when a new ImageView is made.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(getContext());
            // Cells are 40dp square, e.g. 80 px at density 2.0.
            int size = (int) (40 * getContext().getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        // An unknown name gives id 0, and setImageResource(0) clears the image, so a recycled cell
        // does not keep the old picture.
        int resId = getContext().getResources().getIdentifier(getItem(position), "drawable",
                getContext().getPackageName());
        imageView.setImageResource(resId);
        return imageView;
    }
}
