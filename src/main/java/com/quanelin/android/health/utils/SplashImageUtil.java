/*
 * Keeps splash-screen images in a directory on external storage, matched to the rows of the splash
 * image table. saveSplashImages replaces the table contents with the valid items and derives each
 * file name from its URL. downloadSplashImages then asks for storage permissions, fetches any
 * image not already on disk, and deletes files whose names no longer have a row.
 * loadTodaySplashBitmap decodes the file named by the database's current item. The cache checks
 * treat a zero-length file as missing.
 */
package com.quanelin.android.health.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.quanelin.android.health.db.DataBaseManager;
import com.quanelin.android.health.db.SplashImageTableItem;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 开屏图片的保存、下载与读取
 */
public class SplashImageUtil {
    /**
     * The path ends with a separator, so callers append a bare file name directly.
     */
    public static final String splashDirPath = Environment.getExternalStorageDirectory() + File.separator + "kaiyun"
            + File.separator + "health" + File.separator + "splash" + File.separator;

    public static boolean isSplashImageCached(String imageFileName) {
        File file = new File(splashDirPath + imageFileName);
        // A zero-byte file counts as not cached, so it is fetched again on the next download pass.
        return file.exists() && file.isFile() && file.length() > 0;
    }

    /**
     * 判断文件是否存在
     * @param dirPath 文件的路径
     * @param fileName 文件名
     * @return 是否存在
     */
    public static boolean isFileCached(String dirPath, String fileName) {
        File file = new File(dirPath, fileName);
        return file.exists() && file.isFile() && file.length() > 0;
    }

    /**
     * 获取对应的开屏图片
     */
    public static Bitmap loadTodaySplashBitmap(Context context) {
        // The database picks today's item; a null or empty name leaves the bitmap null.
        String todayItem = DataBaseManager.getInstance().getTodaySplashItem();
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(todayItem)) {
            try {
                // decodeFile gives null for a missing or undecodable file, and exceptions are
                // caught, so callers only ever see a bitmap or null.
                bitmap = BitmapFactory.decodeFile(splashDirPath + todayItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    public static void saveSplashImages(Context context, List<SplashImageTableItem> items) {
        DataBaseManager manager = DataBaseManager.getInstance();
        // The whole table is cleared first, so rows from earlier calls that are absent from this
        // list disappear, and the next download pass deletes their files.
        manager.DelTableAllData("SPLASH_IMAGE_TABLE");
        for (SplashImageTableItem item : items) {
            // Items lacking a URL, start date or end date are skipped and never stored.
            if (TextUtils.isEmpty(item.getUrl())
                    || TextUtils.isEmpty(item.getStartDate())
                    || TextUtils.isEmpty(item.getEndDate())) {
                continue;
            }
            // The name is the text after the last slash, e.g. "p/q/a1.png" becomes "a1.png"; with
            // no slash lastIndexOf gives -1 and the whole URL is kept.
            String imageName = item.getUrl().substring(item.getUrl().lastIndexOf("/") + 1);
            item.setImageName(imageName);
            manager.InsertSplashImageDataItem(item);
        }
    }

    public static void downloadSplashImages(Context context) {
        final Context contexts = context;
        // The context is cast to Activity for the permission request, so callers must pass an
        // Activity.
        new com.tbruyelle.rxpermissions2.RxPermissions((Activity)context)
                .request(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .subscribe((io.reactivex.functions.Consumer<Boolean>) granted -> {
                        // granted is true only when both storage permissions were granted.
                        if (granted){
                            DataBaseManager manager = DataBaseManager.getInstance();
                            List<SplashImageTableItem> items =
                                    manager.GetSplashListData();
                            for (SplashImageTableItem item : items) {
                                if (TextUtils.isEmpty(item.getUrl())
                                        || TextUtils.isEmpty(item.getStartDate())
                                        || TextUtils.isEmpty(item.getEndDate())) {
                                    continue;
                                }

                                File dir = new File(splashDirPath);
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                                // Relies on the image name set by saveSplashImages; only missing
                                // or empty files are downloaded, each with 20-second connect, read
                                // and write timeouts.
                                if (!isSplashImageCached(item.getImageName())) {
                                    // 下载开屏图片
                                    OkHttpUtils
                                            .get()
                                            .url(item.getUrl())
                                            .build()
                                            .connTimeOut(20000)
                                            .readTimeOut(20000)
                                            .writeTimeOut(20000)
                                            .execute(new FileCallBack(splashDirPath, item.getImageName())
                                            {

                                                @Override
                                                public void onBefore(Request request, int id) {
                                                    super.onBefore(request, id);
                                                }

                                                @Override
                                                public void inProgress(float progress, long total, int id) {
                                                }

                                                @Override
                                                public void onError(Call call, Exception e, int id) {
                                                    DebugLog.logLongError("downloadSplashImage","onError :" + e.getMessage());
                                                    // Removes the partial file, since any file longer
                                                    // than zero bytes would otherwise pass the cache
                                                    // check and never be downloaded again.
                                                    new File(splashDirPath, item.getImageName()).delete();
                                                }

                                                @Override
                                                public void onResponse(File file, int id) {
                                                    DebugLog.logLongError("downloadSplashImage","onResponse :" + file.getAbsolutePath());
                                                }
                                            });
                                }

                            }
                            // 删除数据库中已不存在的图片文件
                            File dir = new File(splashDirPath);
                            // A non-directory at that path is deleted; otherwise each plain file
                            // whose name has no row in the table is removed.
                            if (!dir.isDirectory()) {
                                dir.delete();
                            } else {
                                String[] fileList = dir.list();
                                for (int i = 0; i < fileList.length; i++) {
                                    File tmpFile = new File(splashDirPath + fileList[i]);
                                    if (tmpFile.isFile()
                                            && !manager.isSplashImageItemExists(fileList[i])) {
                                        tmpFile.delete();
                                    }
                                }
                            }
                        }else{
                            // Without permission only a toast is shown; nothing is downloaded or
                            // cleaned up.
                            ToastUtil.showToast(contexts, "请开启存储权限以下载最新版本!");
                        }
                });

    }

    public static boolean isExternalStorageMounted() {
        // True only for the exact MEDIA_MOUNTED state; a read-only mount reports a different
        // state.
        return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }
}
