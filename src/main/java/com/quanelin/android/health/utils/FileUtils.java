package com.quanelin.android.health.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 删除文件或整个目录；应用在存储卡上的目录，以及拍照
 */
public class FileUtils {

    private FileUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are deleted first because a directory must be empty before it can be deleted.
        // listFiles gives null for a plain file.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * 应用目录
     */
    public static String getStorageDir() {
        return Environment.getExternalStorageDirectory() + File.separator + "kaiyun";
    }

    /**
     * 照片目录
     */
    public static String getPhotoDir() {
        return getStorageDir() + File.separator + "photo";
    }

    /**
     * 建好应用目录和照片目录
     */
    public static void init() {
        // mkdirs also creates the parent app directory.
        new File(getPhotoDir()).mkdirs();
    }

    /**
     * 文件交给其他应用时用的 content uri（FileProvider，authority 为 包名.fileprovider）
     */
    public static Uri getUriForFile(Context context, File file) {
        // The authority must match the FileProvider authority declared for this package.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * 打开相机，照片写入 file
     */
    public static void startCamera(Activity activity, File file, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(activity, file));
        // Grants the camera app access to the content URI it writes the photo into.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
