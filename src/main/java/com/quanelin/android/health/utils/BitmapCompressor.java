/*
 * Shrinks a bitmap whose in-memory size exceeds MAX_BYTES, in two stages. downsample re-encodes it
 * as JPEG and decodes it at a reduced sampling rate, aiming at about 480 by 800.
 * compressToSizeLimit then lowers JPEG quality until the encoded bytes fit and decodes the result
 * again. Bitmaps under the limit are returned as they are, and oversized ones come back as new
 * JPEG-derived bitmaps with no alpha channel.
 */
package com.quanelin.android.health.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 图片超过MAX_BYTES时进行压缩
 */

public class BitmapCompressor {

    /**
     * 30 * 1024 = 30720 bytes; compressIfOversized compares it with the bitmap's memory size, and
     * compressToSizeLimit with the encoded JPEG length.
     */
    private static int MAX_BYTES = 30 * 1024;


    public static Bitmap compressIfOversized(Bitmap bitmap) {
        int bytes = 0;
        // getByteCount exists only from API 12; before that, rowBytes times height gives the same
        // figure. A 100x100 ARGB_8888 bitmap is 40000 bytes, which is over the limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            bytes = bitmap.getByteCount();
            if (bytes > MAX_BYTES) {
                bitmap = downsample(bitmap);
            }
        } else {
            bytes = bitmap.getRowBytes() * bitmap.getHeight();
            if (bytes > MAX_BYTES) {
                bitmap = downsample(bitmap);
            }
        }
        return bitmap;
    }


    private static Bitmap downsample(Bitmap bitmap) {
        Bitmap revolvedBitmap = null;
        Bitmap bitmapToCompress = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if ((baos.toByteArray().length / 1024) > 1024) {//判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出

            baos.reset();//重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);//这里压缩50%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeStream returns no bitmap and only fills in outWidth
        // and outHeight.
        bitmapToCompress = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 800f;
        float ww = 480f;
        int be = 1;
        // A landscape image wider than 480 is sampled by width and a portrait image taller than
        // 800 by height, e.g. 1920x1080 gives 1920 / 480 = 4; square images keep 1.
        if (w > h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0) {
            be = 1;
        }
        newOpts.inSampleSize = be;//设置采样率

        // The bounds pass used up the first stream, so a new stream over the same bytes is needed.
        isBm = new ByteArrayInputStream(baos.toByteArray());
        bitmapToCompress = BitmapFactory.decodeStream(isBm, null, newOpts);
        try {
            baos.flush();
            baos.close();
            isBm.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        revolvedBitmap = compressToSizeLimit(bitmapToCompress);
        return revolvedBitmap;
    }


    private static Bitmap compressToSizeLimit(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int quality = 100;
        // Quality 100 is tried again first, then 90, 80 and so on down to 0; if even quality 0 is
        // over the limit, the loop ends and those bytes are kept.
        while (baos.toByteArray().length > MAX_BYTES && quality >= 0) {

            baos.reset();//重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里压缩quality%，把压缩后的数据存放到baos中
            quality = quality - 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // Only the JPEG byte count was limited, so the decoded bitmap's memory size can still be
        // larger than MAX_BYTES.
        bitmap = BitmapFactory.decodeStream(isBm, null, null);
        try {
            baos.flush();
            baos.close();
            isBm.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }


}
