package com.quanelin.android.health.chatuidemo.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 头像加载，加载中和失败时显示默认头像
 */
public class AvatarLoader {

    public static void load(Context context, String url, ImageView imageView, int placeholderRes) {
        // The same drawable is used while loading and on failure, so a broken url still shows the
        // default avatar.
        Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes).into(imageView);
    }
}
