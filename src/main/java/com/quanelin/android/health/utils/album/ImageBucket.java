package com.quanelin.android.health.utils.album;

import java.util.List;

/**
 * 一个相册（同一目录的图片）
 */
public class ImageBucket {
    /**
     * ImageHelper keeps this equal to the number of images. selected holds UI state only.
     */
    public int count = 0;
    public String bucketName;
    public List<ImageItem> images;
    public boolean selected = false;
}
