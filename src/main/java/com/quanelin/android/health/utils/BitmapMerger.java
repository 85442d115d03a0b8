package com.quanelin.android.health.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片拼接与压缩
 */
public class BitmapMerger {

    private BitmapMerger() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 两张图拼成一张：vertical 为 true 时 second 在 first 下方，否则在右侧。任一为 null 时返回另一张
     */
    public static Bitmap merge(Bitmap first, Bitmap second, boolean vertical) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        // Example: 100x50 with 80x30 gives 100x80 when vertical and 180x50 when side by side.
        int width = vertical ? Math.max(first.getWidth(), second.getWidth()) : first.getWidth() + second.getWidth();
        int height = vertical ? first.getHeight() + second.getHeight() : Math.max(first.getHeight(), second.getHeight());
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The white fill covers the area the smaller image leaves empty, which would otherwise
        // stay transparent.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(first, 0, 0, null);
        if (vertical) {
            canvas.drawBitmap(second, 0, first.getHeight(), null);
        } else {
            canvas.drawBitmap(second, first.getWidth(), 0, null);
        }
        return result;
    }

    /**
     * 图片缩到长边不超过 1280 像素，以 JPEG 质量 80 写入 dst；读不出图片时不写
     */
    public static void compressToFile(String src, String dst) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        int sample = 1;
        // The sample size doubles until the long side fits. For 4000 px, 2 gives 2000, which is
        // still over 1280, so 4 is used and gives 1000. When the bounds cannot be read, the loop
        // stops at 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > 1280) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            DebugLog.logError("cannot decode " + src);
            return;
        }
        FileOutputStream out = null;
        try {
            new java.io.File(dst).getParentFile().mkdirs();
            out = new FileOutputStream(dst);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Recycled in finally, so the decoded bitmap is freed whether or not writing
            // succeeded.
            bitmap.recycle();
        }
    }
}
