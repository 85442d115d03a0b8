/*
 * Turns views, an activity window, a ScrollView or a WebView into bitmaps and writes them as JPEG
 * files, mostly under saveDir. saveViewCache, saveViewToFile and saveComposedShot share one
 * temporary file, saveDir plus tempImageName: each deletes it, recreates its folder and writes a
 * fresh image. In shareScreenShot, an inflated footer is filled with text and the user's avatar.
 * Once the avatar load finishes or fails, saveAndShare has saveComposedShot write header, captured
 * view and footer into that temporary file, then hands the same path to the share board. Bitmaps
 * returned by the capture methods belong to the caller.
 */
package com.quanelin.android.health.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShotUtils {

    /**
     * Folder under the external storage root; the temporary image and captureScrollView's output
     * are both written here.
     */
    public static final String saveDir = Environment.getExternalStorageDirectory() + File.separator + "kaiyun" + File.separator + "screenImg" + File.separator;
    public static final String defaultImageName = "kyun_share_defult_img.png";
    /**
     * Written by the three save methods and read back by saveAndShare, so each later save
     * overwrites the image from an earlier one.
     */
    public static final String tempImageName = "share_img_temp.cache";

    /**
     * 保存view的内容为图片（采用DrawingCache方式）
     *
     * @param view 需要截图的view
     */
    public static void saveViewCache(View view) {
        String filePath = saveDir + tempImageName;
        File file = new File(filePath);
        // Any earlier temporary image is removed and the folder chain created, because
        // FileOutputStream throws FileNotFoundException when the parent folder is missing.
        if (file.isFile()) {
            if (file.exists()) {
                file.delete();
                DebugLog.logInfo("delete done!");
            }
        }
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // The drawing cache is enabled only for this capture and is destroyed and disabled at the
        // end. A view with no size yields a null cache, which only logs an error.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap != null) {
            DebugLog.logInfo("bitmap got!");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(filePath);
                if (out != null) {
                    // JPEG at quality 70; any transparency in the view is lost in the file.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    DebugLog.logInfo("file " + filePath + "\noutput done.");
                    out.flush();
                    out.close();

                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The bitmap is recycled whether or not the write succeeded, since this runs after the
            // try block.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } else {
            DebugLog.logError("bitmap is null");
        }
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
    }

    /**
     * 保存view的内容为图片
     *
     * @param view 需要截图的view
     */
    public static void saveViewToFile(View view) {
        // Follows the same flow as saveViewCache, but the bitmap comes from captureView, which
        // draws into a new bitmap instead of the view's drawing cache. The view's cache settings
        // are left untouched.
        String filePath = saveDir + tempImageName;
        File file = new File(filePath);
        if (file.isFile()) {
            if (file.exists()) {
                file.delete();
                DebugLog.logInfo("delete done!");
            }
        }
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // captureView needs a laid-out view: a zero width or height makes Bitmap.createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = captureView(view);
        if (bitmap != null) {
            DebugLog.logInfo("bitmap got!");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(filePath);
                if (out != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    DebugLog.logInfo("file " + filePath + "\noutput done.");
                    out.flush();
                    out.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } else {
            DebugLog.logError("bitmap is null");
        }
    }

    /**
     * 保存view的内容为组合图片
     *
     * @param view       需要截图的view
     * @param footerView 需要截图的footer view
     */
    public static void saveComposedShot(Context context, View view, View footerView) {
        String filePath = saveDir + tempImageName;
        File file = new File(filePath);
        if (file.isFile()) {
            if (file.exists()) {
                file.delete();
                DebugLog.logInfo("delete done!");
            }
        }
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Bitmap bitmap = captureView(view);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The header is an empty white LinearLayout. With no children, getViewBitmap measures it
        // to the top plus bottom padding, i.e. twice 10 dp in pixels.
        int padding = DensityUtils.dp2px(context, 10.0F);
        LinearLayout topLayout = new LinearLayout(context);
        topLayout.setBackgroundResource(R.color.default_white);
        topLayout.setLayoutParams(params);
        topLayout.setPadding(0, padding, 0, padding);
        Bitmap headBitmap = getViewBitmap(context, topLayout);
        // getViewBitmap measures and lays out footerView at screen width, which is how an inflated
        // layout that was never attached can still be drawn.
        Bitmap footBitmap = getViewBitmap(context, footerView);

        // The capture is merged with the footer first, then the header is merged with that result;
        // both calls pass true as BitmapMerger's flag.
        Bitmap footer = BitmapMerger.merge(bitmap, footBitmap, true);
        Bitmap resultBitmap = BitmapMerger.merge(headBitmap, footer, true);
        if (resultBitmap != null) {
            DebugLog.logInfo("bitmap got!");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(filePath);
                if (out != null) {
                    // Quality 90 here, against 70 in the single-view saves.
                    resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    DebugLog.logInfo("file " + filePath + "\noutput done.");
                    out.flush();
                    out.close();

                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only the merged result is recycled here; the header and footer bitmaps are the
            // views' own drawing caches.
            if (!resultBitmap.isRecycled()) {
                resultBitmap.recycle();
            }
        } else {
            DebugLog.logError("bitmap is null");
        }
    }

    /**
     * 获得指定view的bitmap
     */
    public static Bitmap getViewBitmap(Context context, View layout) {
        layout.setDrawingCacheEnabled(true);
        // The width is forced to the screen width, and the UNSPECIFIED height lets the view take
        // whatever height its content needs.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY);
        int heitSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        layout.measure(widthSpec, heitSpec);
        // Laying out at the origin with the measured size gives the view real bounds, so the
        // drawing cache built next is non-empty.
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        layout.buildDrawingCache();
        // The returned bitmap is the view's drawing cache, which stays enabled here; it is owned
        // by the view and is replaced when the cache is destroyed or rebuilt.
        Bitmap bitmap = layout.getDrawingCache();

        return bitmap;
    }

    /**
     * 截取View的图片
     *
     * @return bitmap
     */
    public static Bitmap captureView(View view) {
        Bitmap screenshot;
        // Sized from the view's current width and height, so it only works after layout.
        screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(screenshot);
        // The view draws its background and children into the offscreen canvas, so the view need
        // not be visible on screen.
        view.draw(c);
        return screenshot;
    }

    /**
     * 截取View的图片（先绘制背景，无背景时填充白色）
     *
     * @return bitmap
     */
    private static Bitmap captureViewWithBackground(View view) {
        Bitmap screenshot;
        screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(screenshot);
        // The background drawable is painted first; a view without one gets a white fill, so
        // transparent areas do not stay transparent.
        Drawable bg = view.getBackground();
        if (bg != null) {
            bg.draw(c);
        } else {
            c.drawColor(Color.WHITE);
        }
        view.draw(c);
        return screenshot;
    }


    /**
     * 截取Activity的图片
     *
     * @param statusBarHeight 状态栏高度
     * @return bitmap
     */
    private static Bitmap captureActivityScreen(Activity activity, int statusBarHeight) {
        // The decor view covers the whole window, including the area under the status bar.
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap drawingCache = view.getDrawingCache();

        // 计算状态栏高度，防止获取到的图片受影响
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The crop start is the top of the visible frame plus the caller's extra offset. For
        // example, frame.top 60 with statusBarHeight 0 starts the crop at row 60.
        int statusBarHeighttemp = frame.top + statusBarHeight;

        // 获取屏幕长和高
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        // 去掉状态栏
        Bitmap b;
        try {
            // The first attempt crops from the start row to the display height. createBitmap
            // throws IllegalArgumentException when that range runs past the cache. With a display
            // height of 1920, a start of 60 and a cache height of 1800, rows 60 to 1920 fail. In
            // the fallback, 1920 - 100 = 1820 > 1800, so the crop takes 1800 - 60 = 1740 rows.
            b = Bitmap.createBitmap(drawingCache, 0, statusBarHeighttemp, width, height - statusBarHeighttemp);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // This simplifies to height - 100 > drawingCache height; if so the crop goes to
            // the bitmap's bottom, otherwise 100 more pixels are trimmed.
            if ((statusBarHeighttemp + height - statusBarHeighttemp - 100) > drawingCache.getHeight()) {
                b = Bitmap.createBitmap(drawingCache, 0, statusBarHeighttemp, width, drawingCache.getHeight() - statusBarHeighttemp);
            } else {
                b = Bitmap.createBitmap(drawingCache, 0, statusBarHeighttemp, width, height - statusBarHeighttemp - 100);
            }
        }
        // The full cache is recycled after cropping, and the cache is destroyed and disabled so
        // the next capture rebuilds it.
        if (drawingCache != null && !drawingCache.isRecycled()) {
            drawingCache.recycle();
        }
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
        return b;
    }

    /**
     * 压缩图片到指定输出文件
     */
    private static void compressBitmapToFile(Bitmap b, File outStream) {
        // Writes at JPEG quality 100 and leaves b unrecycled; open or write errors only print a
        // stack trace.
        try {
            FileOutputStream fos = new FileOutputStream(outStream);
            if (null != fos) {
                b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存图片
     *
     * @param bitmap bitmap图
     * @param file   输出文件
     */
    public static void saveBitmap(Bitmap bitmap, File file) {
        // The caller must not use the bitmap after this call succeeds, because it is recycled once
        // written.
        if (file.isFile()) {
            if (file.exists()) {
                file.delete();
                DebugLog.logInfo("delete done!");
            }
        }
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            if (out != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            }
            // Reached only when opening and writing succeeded; any exception skips the recycle.
            bitmap.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 截屏并保存为图片
     *
     * @param activity        activity
     * @param fileName        输出文件名
     * @param statusBarHeight 状态栏高度
     */
    public static void saveActivityScreen(Activity activity, File fileName, int statusBarHeight) {
        // A null file does nothing; otherwise the parent folder is created and FileOutputStream
        // replaces any existing file.
        if (fileName != null) {
            if (!fileName.getParentFile().exists()) {
                fileName.getParentFile().mkdirs();
            }
            compressBitmapToFile(captureActivityScreen(activity, statusBarHeight), fileName);
        }
    }

    /**
     * 截取ScrollView的图片
     *
     * @return bitmap
     */
    public static Bitmap captureScrollView(ScrollView scrollView) {
        // Fixed output path, separate from tempImageName. This method does not create the folder,
        // so if it is missing the open fails and only the bitmap is returned.
        String filePath = saveDir + "share_img_temp.jpg";
        int h = 0;
        Bitmap bitmap;
        // The height is the sum of the child heights, i.e. the full scrollable content. A
        // 3000-pixel child inside a 1500-pixel ScrollView gives a 3000-row bitmap.
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
        }
        // create the bitmap
        bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.ARGB_8888);
        // draw the scrollview
        scrollView.draw(new Canvas(bitmap));
        // save the scrollview

        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // When the stream could not be opened, the write is skipped; the bitmap is returned
        // unrecycled either way, and the caller owns it.
        if (null != outStream) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

            try {
                outStream.flush();
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 截取WebView的图片
     *
     * @return bitmap
     */
    public static Bitmap captureWebView(WebView webView) {
        // capturePicture records the whole page content, not just the visible part, and the bitmap
        // is sized to that picture.
        Picture snapShot = webView.capturePicture();
        Bitmap bitmap = Bitmap.createBitmap(snapShot.getWidth(), snapShot.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        snapShot.draw(canvas);
        canvas.save();
        canvas.restore();
        webView.destroyDrawingCache();
        webView.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * 在WebView中截图前调用，开启整页绘制
     */
    public static void enableSlowWebViewDraw() {
        // enableSlowWholeDocumentDraw exists from API 21 on and applies to the whole process. It
        // must run before any WebView is created for captures to include the full page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
    }

    /**
     * 创建截图并分享
     *
     * @param shareView 需要截图的view
     * @param content   截图中显示的提示文字
     * @param title     分享标题
     */
    public static void shareScreenShot(final Activity activity, final View shareView, final String content, final String title, final ScreenShotUtils.ShareCallback callback) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent, so the layout is never attached; getViewBitmap later measures
        // it at screen width.
        final LinearLayout shareLayout = (LinearLayout) inflater.inflate(R.layout.screen_shot_utils_layout, null, false);
        CircleImageView imgViewPhoto = (CircleImageView) shareLayout.findViewById(R.id.imgView_sport_head_photo);
        TextView tvTime = (TextView) shareLayout.findViewById(R.id.tv_sceen_shot_share_time_tv);
        TextView tvContent = (TextView) shareLayout.findViewById(R.id.tv_screen_shot_utils_tips);
        TextView tvNickName = (TextView) shareLayout.findViewById(R.id.tv_screen_shot_nickname);
        tvContent.setText(content);
        tvTime.setText(DateUtils2.getCurrentTime());
        // The chat nickname is shown when it is non-empty; otherwise the share real name is used.
        tvNickName.setText(TextUtils.isEmpty(KYunHealthApplication.getInstance().getChatNickName()) ? KYunHealthApplication.getInstance().getShareRealName() : KYunHealthApplication.getInstance().getChatNickName());
        // With an avatar URL, capture and share wait for Glide's async result, so the image or its
        // error drawable is in place before the footer is drawn. Without one, they run at once. In
        // all three paths callback.onComplete runs after saveAndShare, so callback must not be
        // null.
        if (!TextUtils.isEmpty(KYunHealthApplication.getInstance().getShareAvatar())) {
            com.bumptech.glide.Glide.with(activity).load(KYunHealthApplication.getInstance().getShareAvatar()).placeholder(R.drawable.ic_be_opened_health_consultant).error(R.drawable.ic_be_opened_health_consultant).centerCrop().dontAnimate().into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(imgViewPhoto) {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    DebugLog.logDebug("onLoadFailed");
                    saveAndShare(activity, shareView, shareLayout, title);
                    callback.onComplete();
                }


                @Override
                public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                    super.onResourceReady(bitmap, glideAnimation);
                    setResource(bitmap);
                    DebugLog.logDebug("onResourceReady");
                    saveAndShare(activity, shareView, shareLayout, title);
                    callback.onComplete();
                }
            });
        } else {
            saveAndShare(activity, shareView, shareLayout, title);
            callback.onComplete();
            DebugLog.logDebug("onResourceReady else");
        }

    }


    private static void saveAndShare(Activity activity, View shareView, LinearLayout shareLayout, String title) {
        // The order matters: saveComposedShot must write the temporary file before UMImage is
        // built from the same path.
        saveComposedShot(activity, shareView, shareLayout);
        com.umeng.socialize.media.UMImage umImage = new com.umeng.socialize.media.UMImage(activity, new File(saveDir + tempImageName));
        UmengShareUtil.shareMediaWithBoard(activity, umImage, title);
    }


    /**
     * Notified once saveAndShare has returned in shareScreenShot; when an avatar is loaded, this
     * happens inside the Glide callback rather than during the call.
     */
    public interface ShareCallback {
        void onComplete();
    }

}
