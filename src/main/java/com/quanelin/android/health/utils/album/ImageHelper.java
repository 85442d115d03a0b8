package com.quanelin.android.health.utils.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从媒体库读出所有图片，按相册分组
 */
public class ImageHelper {

    private static ImageHelper instance;

    /**
     * The singleton holds only the application context's resolver, so it keeps no page alive.
     */
    private final ContentResolver resolver;
    /**
     * A LinkedHashMap keeps albums in the order their first image appears, which with the
     * DATE_ADDED sort means oldest image first.
     */
    private final Map<String, ImageBucket> buckets = new LinkedHashMap<>();
    private boolean loaded = false;

    private ImageHelper(Context context) {
        resolver = context.getContentResolver();
    }

    public static synchronized ImageHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ImageHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * refresh 为 true 时重新读取媒体库
     */
    public synchronized List<ImageBucket> getBuckets(boolean refresh) {
        if (refresh || !loaded) {
            load();
        }
        // The list returned is new, but the bucket objects inside are shared and are refilled by
        // the next load.
        return new ArrayList<>(buckets.values());
    }

    private void load() {
        // The map is cleared first so a refresh replaces the albums instead of adding to them.
        buckets.clear();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED);
        // A null cursor leaves no albums but still marks them loaded, so nothing is re-read until
        // refresh is true.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String bucketId = cursor.getString(2);
                    ImageBucket bucket = buckets.get(bucketId);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        bucket.bucketName = cursor.getString(3);
                        bucket.images = new ArrayList<>();
                        buckets.put(bucketId, bucket);
                    }
                    ImageItem item = new ImageItem();
                    item.imageId = cursor.getString(0);
                    item.imagePath = cursor.getString(1);
                    // No separate thumbnail is read; the full image path is used.
                    item.thumbnailPath = item.imagePath;
                    bucket.images.add(item);
                    // This keeps count equal to images.size().
                    bucket.count++;
                }
            } finally {
                cursor.close();
            }
        }
        loaded = true;
    }
}
