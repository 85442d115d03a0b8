/*
 * Static helpers that report the external storage state and path, and free space on the external
 * or data partition. The byte counts are free blocks minus a 4-block margin, times the block size.
 */
package com.quanelin.android.health.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {


    private StorageUtils() {
        // Blocks instantiation even through reflection.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }


    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }


    public static long getAvailableExternalBytes() {
        long n = 0;

        if (isExternalStorageMounted()) {
            StatFs stat = new StatFs(getExternalStoragePath());
            // With 1000 free blocks of 4096 bytes this gives 996 * 4096 = 4,079,616; with fewer
            // than 4 free blocks the result is negative, and 0 is returned when storage is not
            // mounted.
            n = stat.getAvailableBlocks() - 4L;
            n = stat.getBlockSize() * n;
        }

        return n;
    }

    public static long getAvailableBytesAt(String path) {
        String parentPath = null;
        // A path under the external root is measured there, and every other path is measured on
        // the data partition; path must not be null.
        if (path.startsWith(getExternalStoragePath())) {
            parentPath = getExternalStoragePath();
        } else {
            parentPath = Environment.getDataDirectory().getAbsolutePath();
        }
        StatFs stat = new StatFs(parentPath);
        long n = stat.getAvailableBlocks() - 4L;
        return stat.getBlockSize() * n;
    }


    public static String getRootDirectoryPath() {
        return Environment.getRootDirectory().getAbsolutePath();
    }

}
