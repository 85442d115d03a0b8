/*
 * Offers an app update through a dialog and downloads either an APK or a firmware file over HTTP,
 * showing a progress dialog while it runs. showUpdateDialog lets the user close, open the store
 * page, or download directly. The direct path checks external storage and storage permissions,
 * then calls downloadApk, which saves the file under the external storage directory and opens the
 * package installer when the download completes. downloadFirmware saves a file named by the
 * version number and announces completion with a broadcast. The static file and notification
 * fields are shared across calls, and each download is tagged so the Cancel button on its progress
 * dialog can abort it.
 */
package com.quanelin.android.health.utils;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.widget.dialog.CustomAlertDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;

public class AppUpdateUtils {
    /**
     * Set by downloadFirmware on each call: the target file is named by the version number inside
     * firmwareDir.
     */
    private static File firmwareFile;
    private static File firmwareDir;

    /**
     * The dialog hides its title and shows a close button. Its text comes from the application's
     * update content, or from the default update string when that content is empty.
     */
    public static void showUpdateDialog(final Context context) {
        final CustomAlertDialog dialog = new CustomAlertDialog(context);
        if (!TextUtils.isEmpty(KYunHealthApplication.getInstance().getContent())) {
            // Html.fromHtml styles the server text, and concatenating it with an empty string
            // turns the result into a plain String, so the markup is stripped and any styling is
            // dropped.
            dialog.setContent("" + Html.fromHtml(KYunHealthApplication.getInstance().getContent()));
            dialog.setContentGravity(Gravity.CENTER);
        } else {
            dialog.setContent(context.getString(R.string.ky_str_update_ver));
        }
        dialog.setLeftButtonText("去应用市场升级");
        dialog.setRightButtonText("直接下载");
        dialog.setCloseVisible(true);
        dialog.hideTitle();
        dialog.setCloseListener(new CustomAlertDialog.DialogClickListener() {
            @Override
            public void onClick(CustomAlertDialog alertDialog) {
                // When the application's force flag is "0", closing the dialog ends the whole
                // process. For any other value, including null, the dialog is only dismissed.
                if ("0".equals(KYunHealthApplication.getInstance().getForce())) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
                dialog.dismiss();
            }
        });
        dialog.setLeftButtonListener(new CustomAlertDialog.DialogClickListener() {
            @Override
            public void onClick(CustomAlertDialog alertDialog) {
                try {
                    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());//跳转到该包名(应用)的应用页面
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // The context may not be an Activity, and starting an activity from a
                    // non-Activity context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(context.getApplicationContext(), "没有安装应用市场！");
                }
                dialog.dismiss();
            }
        });
        dialog.setRightButtonListener(new CustomAlertDialog.DialogClickListener() {
            @Override
            public void onClick(CustomAlertDialog alertDialog) {
                // The APK is written to external storage, so the download only starts when that
                // storage is mounted.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    // The context must be an Activity, or this cast throws. RxPermissions emits a
                    // single true only when both storage permissions are granted.
                    new RxPermissions((Activity) context).request(permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE)
                            .subscribe ( granted -> {
                                if (granted) {// granted
                                    downloadApk(context.getString(R.string.app_name),
                                            KYunHealthApplication.getInstance().getUrl(), context);
                                } else {// not granted
                                    ToastUtil.showToast(context, "请开启存储权限以下载最新版本!");
                                }
                            });
                } else {
                    ToastUtil.showToastResource(context, R.string.ky_str_sdcard_not_found);
                }
                // The dialog closes at once, without waiting for the permission result. Download
                // progress then appears in its own dialog.
                dialog.dismiss();
            }
        })
                .show();
    }

    /**
     * Evaluates to 10, the id used both to post and to cancel the download notification.
     */
    public static final int NOTIFICATION_ID = 0x0001 * 0x000A;
    private static Intent notificationIntent;
    private static PendingIntent pendingIntent;
    private static NotificationCompat.Builder notificationBuilder;
    private static NotificationManager notificationManager;
    public static final String DIR_NAME = "/appupdate/";
    /**
     * Chooses where progress goes: the notification when true, the progress dialog when false.
     * Whenever it is true, notificationBuilder, notificationManager and pendingIntent must already
     * be set.
     */
    private static boolean inBackground = false;

    /**
     * Static, and read again when the download completes, so the installer opens the path set by
     * the most recent downloadApk call.
     */
    private static File apkFile;

    private static File apkDir;

    private static void downloadApk(String appName, String uri,
                                    final Context context) {
        // The APK goes to <external storage>/appupdate/<appName>.apk. FileCallBack below is given
        // the same directory and name, so it writes to the same path as apkFile.
        apkDir = new File(Environment.getExternalStorageDirectory(), DIR_NAME);
        apkFile = new File(apkDir.getPath(), appName + ".apk");
        final ProgressDialog progressDialog;
        // Lollipop and later use the app's update dialog style; older versions use the device
        // default light theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(context,
                    R.style.MyDialog_update);
        } else {
            progressDialog = new ProgressDialog(context,
                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }
        progressDialog.setTitle("正在下载");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        // Aborts the request tagged "newApk", so this string must match the tag set on the request
        // below.
        progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OkHttpUtils.getInstance().cancelTag("newApk");
                    }
                });
        progressDialog.setCanceledOnTouchOutside(false);
        // The back key and outside touches cannot close the dialog. Only the Cancel button or the
        // download callbacks close it.
        progressDialog.setCancelable(false);
        try {
            if (!apkDir.exists()) {
                apkDir.mkdirs();
            }
            if (!apkFile.exists()) {
                apkFile.delete();
                apkFile.createNewFile();
            }
            // The request runs asynchronously. This method returns right away, and the callbacks
            // below drive the dialog.
            OkHttpUtils
                    .get()//
                    .url(uri)//
                    .tag("newApk")//
                    .build()//
                    .execute(
                            new FileCallBack(apkDir.getPath(), appName + ".apk") {

                                @Override
                                public void onResponse(File file, int id) {
                                    onFileDownloaded(file, id);
                                }

                                @Override
                                public void inProgress(float progress, long total, int id) {
                                    // progress is a fraction from 0 to 1. It becomes a truncated
                                    // percentage, for example 0.456 gives 45.
                                    int p = (int) (progress * 100);
                                    if (inBackground) {
                                        //如果在后台就发通知栏通知自己处理
                                        if (p % 5 == 0) {
                                            notificationBuilder
                                                    .setContentIntent(pendingIntent)
                                                    .setContentText((int) (progress * 100) + "%")
                                                    .setContentTitle(
                                                            context.getString(R.string.ky_str_downloading));
                                            notificationManager.notify(NOTIFICATION_ID,
                                                    notificationBuilder.build());
                                        }
                                    } else {
                                        progressDialog.setProgress(p);
                                    }
                                }

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    if (inBackground) {
                                        notificationBuilder.setContentIntent(pendingIntent).setContentText(
                                                context.getString(R.string.ky_str_downloaded_fail));
                                        notificationManager.notify(NOTIFICATION_ID,
                                                notificationBuilder.build());
                                    } else {
                                        // In the foreground the dialog closes on failure. In the
                                        // background the notification is updated instead; in both
                                        // cases the toast below is shown.
                                        progressDialog.dismiss();
                                    }
                                    ToastUtil.showToast(context, "下载失败");

                                }

                                @Override
                                public void onBefore(Request request, int id) {
                                    super.onBefore(request, id);
                                    // The dialog appears in onBefore, just before the request is
                                    // sent, so a setup failure caught below never shows it.
                                    progressDialog.show();
                                }

                                public void onFileDownloaded(File file, int id) {
                                    progressDialog.dismiss();
                                    // Builds the install URI from the static apkFile rather than
                                    // from the callback's file argument.
                                    Uri uri = FileUtils.getUriForFile(context, apkFile);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // 7.0以上在intent页面授权
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                        // From Android 7.0 the installer receives a content URI,
                                        // and it can only open that URI with these grant flags.
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    }
                                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                    // Started from the application context, which is why
                                    // FLAG_ACTIVITY_NEW_TASK is added above.
                                    context.getApplicationContext().startActivity(intent);
                                    if (inBackground) {
                                        notificationManager.cancel(NOTIFICATION_ID);
                                    }
                                }

                            });
        } catch (IOException e) {
            // A failure to create the directory or file is only logged: the user sees no dialog
            // and no toast.
            e.printStackTrace();
        }

    }

    /**
     * Downloads firmware into <storage dir>/download/V/<versionNo> and broadcasts
     * "action_update_firmware" when done. The broadcast carries no extras, so receivers must find
     * the file through that path.
     */
    public static void downloadFirmware(final Context context, String versionNo, String url) {
        firmwareDir = new File(FileUtils.getStorageDir(), "/download/V");
        final ProgressDialog progressDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(context,
                    R.style.MyDialog_update);
        } else {
            progressDialog = new ProgressDialog(context,
                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }
        progressDialog.setTitle("正在下载");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Must match the "newFirmware" tag on the request below for Cancel to
                        // abort it.
                        OkHttpUtils.getInstance().cancelTag("newFirmware");
                    }
                });
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        try {
            firmwareFile = new File(firmwareDir.getPath(), versionNo);
            if (!firmwareDir.exists()) {
                firmwareDir.mkdirs();
            }
            // Removes a file left by an earlier download of the same version, so the new download
            // starts from an empty target.
            if (firmwareFile.exists()) {
                firmwareFile.delete();
            }
            OkHttpUtils
                    .get()//
                    .url(url)//
                    .tag("newFirmware")//
                    .build()//
                    .execute(
                            new FileCallBack(firmwareDir.getPath(), versionNo) {

                                @Override
                                public void onResponse(File file, int id) {
                                    onFileDownloaded(file, id);
                                }

                                @Override
                                public void inProgress(float progress, long total, int id) {
                                    // Converts the 0 to 1 fraction into a truncated percentage for
                                    // the dialog, whose maximum is 100.
                                    int p = (int) (progress * 100);
                                    progressDialog.setProgress(p);
                                }

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    progressDialog.dismiss();
                                    ToastUtil.showToast(context, "下载失败");
                                }

                                @Override
                                public void onBefore(Request request, int id) {
                                    super.onBefore(request, id);
                                    progressDialog.show();
                                }

                                public void onFileDownloaded(File file, int id) {
                                    progressDialog.dismiss();
                                    Intent intent = new Intent();
                                    // Tells listeners that the firmware file is ready.
                                    intent.setAction("action_update_firmware");
                                    context.sendBroadcast(intent);
                                }

                            });
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
            ToastUtil.showToast(context, "下载失败");
        }
    }

}
