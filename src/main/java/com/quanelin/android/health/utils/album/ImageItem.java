package com.quanelin.android.health.utils.album;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class ImageItem implements Serializable {
    /**
     * The class is Serializable so items can be put into an Intent or Bundle.
     */
    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean selected = false;
}
