/*
 * Wraps the Umeng share library. Each public share method stores the activity, text, link, image
 * and points type in static fields. It then either opens a share board limited to SHARE_PLATFORMS
 * or shares straight to one platform, building a UMWeb link or sending the image depending on the
 * platform. Every share reports to the single static shareListener, which shows a progress dialog
 * on start and dismisses it on any outcome. On success the listener posts the stored points type
 * to the server, then shows the awarded points or a toast.
 */
package com.quanelin.android.health.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.SimpleBaseEntity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * <code>UmengShareUtil</code>
 */
public class UmengShareUtil {
    /**
     * Created anew in the listener's onStart for the current activity; closed by the result, error
     * and cancel callbacks or by dismissProgressDialog.
     */
    public static ProgressDialog progressDialog;
    private static String shareContent;
    private static String shareTargetUrl;
    private static String shareTitle;
    private static com.umeng.socialize.media.UMImage shareImage;
    /**
     * Points type that is posted to /point/share once a share succeeds; each share method
     * overwrites it.
     */
    private static String shareType;
    /**
     * Activity of the latest share call; the board callbacks, listener and handler read it when
     * they fire, so they act on whichever activity called last.
     */
    private static Activity shareActivity;
    /**
     * Message code that messageHandler turns into a failure toast.
     */
    private static final int MSG_SHARE_FAILED = 1;
    private static final String LOG_TAG = "UmengShareUtil";

    //don't instantiate me
    public UmengShareUtil() {
        // Throws so the class is used only through its static members.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     *
     * 分享到所有平台
     *
     * @param activity 跳转Activity
     * @param content 分享内容
     * @param targetUrl 分享网址
     * @param share_title 分享标题
     * @param image 分享图片
     * @param type 上传积分类型
     * @param shareCode 分享标识
     */

    public static void shareWithBoard(Activity activity, final String content, String share_title, final String targetUrl, com.umeng.socialize.media.UMImage image, String type, final String shareCode) {
        // The board callback reads these fields when a platform is tapped, so a later share call
        // made before the tap changes what gets shared.
        UmengShareUtil.shareActivity = activity;
        UmengShareUtil.shareContent = content;
        UmengShareUtil.shareTargetUrl = targetUrl;
        UmengShareUtil.shareTitle = share_title;
        UmengShareUtil.shareImage = image;
        UmengShareUtil.shareType = type;

        // Sharing starts only when a platform on the opened board is tapped; the board lists just
        // the SHARE_PLATFORMS entries.
        new ShareAction(shareActivity).setDisplayList(SHARE_PLATFORMS).setShareboardclickCallback(new ShareBoardlistener() {//setDisplayList设置分享面板上的内容
            @Override
            public void onclick(com.umeng.socialize.shareboard.SnsPlatform config, com.umeng.socialize.bean.SHARE_MEDIA platform) {
                switch (platform) {
                    case WEIXIN_CIRCLE:
                        DebugLog.logDebugWithTag("dev","umeng"+shareTitle);
                        //朋友圈分享文本和图片自动去掉文本显示标题
                        if(CODE_3.equals(shareCode) || CODE_4.equals(shareCode)) {
                            // 网页分享: b(String) 描述, a(图片) 缩略图, a(String) 标题
                            com.umeng.socialize.media.UMWeb circleWeb = new com.umeng.socialize.media.UMWeb(shareTargetUrl);
                            // For share codes CODE_3 and CODE_4 the description is the stored
                            // content; any other code takes the else branch.
                            circleWeb.setDescription(shareContent);
                            circleWeb.setThumb(shareImage);
                            circleWeb.setTitle(shareTitle);
                            new ShareAction(shareActivity).setPlatform(platform).setCallback(shareListener).withMedia(circleWeb).share();
                        } else {
                            com.umeng.socialize.media.UMWeb web = new com.umeng.socialize.media.UMWeb(shareTargetUrl);
                            // The title doubles as the description here, e.g. code "1" with title
                            // T shares title T and description T.
                            web.setDescription(shareTitle);
                            web.setThumb(shareImage);
                            web.setTitle(shareTitle);
                            new ShareAction(shareActivity).setPlatform(platform).setCallback(shareListener).withMedia(web).share();
                        }
                        break;
                    case SINA:
                        com.umeng.socialize.media.UMWeb sinaWeb = new com.umeng.socialize.media.UMWeb(shareTargetUrl);
                        sinaWeb.setThumb(shareImage);
                        // Uses the content parameter captured by the anonymous class, not
                        // shareContent, so this call's text is kept even if another share
                        // overwrote the field.
                        sinaWeb.setDescription(content);
                        sinaWeb.setTitle(shareTitle);
                        new ShareAction(shareActivity).setPlatform(platform).setCallback(shareListener).withMedia(sinaWeb).share();
                        break;
                    default:
                        // The board offers only SHARE_PLATFORMS, so this branch handles WEIXIN and
                        // QQ, with the stored content as the description.
                        com.umeng.socialize.media.UMWeb defaultWeb = new com.umeng.socialize.media.UMWeb(shareTargetUrl);
                        defaultWeb.setDescription(shareContent);
                        defaultWeb.setThumb(shareImage);
                        defaultWeb.setTitle(shareTitle);
                        new ShareAction(shareActivity).setPlatform(platform).setCallback(shareListener).withMedia(defaultWeb).share();
                        break;
                }
            }
        }).open();
    }

    /**
     * 关闭等待进度条
     */
    public static void dismissProgressDialog(){
        // Does nothing when no dialog was ever created or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 分享成功后提交后台
     * @param shareType 上传积分类型
     */
    private static void submitSharePoints(String shareType) {
        // Sends the logged-in user id and the points type; a failed request shows nothing because
        // onError is empty.
        HttpUtils.post("/point/share")
                .addParams("userId", KYunHealthApplication.getInstance().getLoginId())
                .addParams("shareType", shareType)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        parseResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    public void parseResponse(String response, int id) {
                        // The parsed entity may be null, which the checks below guard before use.
                        BaseEntity<SimpleBaseEntity> entity = HttpUtils.parse(response, new TypeToken<BaseEntity<SimpleBaseEntity>>() {
                        }.getType());
                        // isDestroyed exists only from API 17, so below that level this check is
                        // skipped; from 17 on, the activity must be neither finishing nor
                        // destroyed.
                        if (Build.VERSION.SDK_INT < 17 || (shareActivity != null && !shareActivity.isFinishing() && !shareActivity.isDestroyed())) {
                            if (shareActivity != null && !shareActivity.isFinishing() && entity != null) {
                                // A "200" code with point "0" gives a plain success toast, and any
                                // other point value goes to DialogUtils.showPointAlert; any other
                                // code toasts the server's description.
                                if ("200".equals(entity.getCode())) {
                                    // 获取积分成功
                                    if("0".equals(entity.getDetail().getPoint())) {
                                        ToastUtil.showToast(shareActivity.getApplicationContext(), "分享成功！");
                                    } else {
                                        // 获得多少个积分，显示
                                        DialogUtils.showPointAlert(entity.getDetail().getPoint(), shareActivity);
                                    }
                                    DebugLog.logDebugWithTag("getMyScorePoint", "获取了" + entity.getDetail().getPoint() + "个积分！");
                                } else {
                                    ToastUtil.showToast(shareActivity.getApplicationContext(), entity.getDescription());
                                }
                            }
                        }
                    }
                });
    }
    /**
     * The boards show only these four platforms, which is why each board switch's default branch
     * covers WEIXIN and QQ.
     */
    static final com.umeng.socialize.bean.SHARE_MEDIA[] SHARE_PLATFORMS = new com.umeng.socialize.bean.SHARE_MEDIA[]
            {
                    com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN,
                    com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE,
                    com.umeng.socialize.bean.SHARE_MEDIA.QQ,
                    com.umeng.socialize.bean.SHARE_MEDIA.SINA
            };
    /**
     * One listener is shared by every share method, so its callbacks always use the static fields
     * of the most recent call.
     */
    private static UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(com.umeng.socialize.bean.SHARE_MEDIA platform) {
            DebugLog.logLongError(LOG_TAG, "onstart分享");
            // Each start builds a new dialog on shareActivity and replaces the earlier reference.
            progressDialog = new ProgressDialog(shareActivity);
            progressDialog.setMessage("分享中...");
            progressDialog.show();
        }

        @Override
        public void onResult(com.umeng.socialize.bean.SHARE_MEDIA platform) {
            DebugLog.logDebugWithTag(LOG_TAG, "platform" + platform + " 分享成功啦");
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Reads shareType when the result arrives, not when the share began.
            submitSharePoints(shareType);
        }

        @Override
        public void onError(com.umeng.socialize.bean.SHARE_MEDIA platform, Throwable t) {
            DebugLog.logLongError(LOG_TAG, "onError");
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The failure text goes through messageHandler, which shows it on the looper the
            // handler was created on.
            Message message = messageHandler.obtainMessage();
            message.what = MSG_SHARE_FAILED;
            message.obj = "分享失败啦";
            messageHandler.sendMessage(message);
            DebugLog.logDebugWithTag("dev","分享失败啦");
        }

        @Override
        public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA platform) {
            DebugLog.logLongError(LOG_TAG, "onCancel");
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            DebugLog.logDebugWithTag("dev","分享取消了");
            // A cancel shows its toast directly and submits no points.
            ToastUtil.showToast(shareActivity,"分享取消了");

        }
    };

    /**
     * Share codes passed to shareWithBoard; in this class only CODE_3 and CODE_4 change behaviour.
     */
    public static final String CODE_0 = "0";
    public static final String CODE_1 = "1";
    public static final String CODE_2 = "2";
    public static final String CODE_3 = "3";
    public static final String CODE_4 = "4";
    public static final String CODE_5 = "5";
    public static final String CODE_6 = "6";
    public static final String CODE_7 = "7";

    public static final String CODE_10 = "10";
    public static final String CODE_11 = "11";
    public static final String CODE_12 = "12";
    public static final String CODE_13 = "13";
    public static final String CODE_14 = "14";
    public static final String CODE_15 = "15";
    public static final String CODE_16 = "16";

    public static final String CODE_20 = "20";
    public static final String CODE_21 = "21";
    public static final String CODE_22 = "22";

    public static final String CODE_30 = "30";
    public static final String CODE_31 = "31";
    public static final String CODE_32 = "32";
    public static final String CODE_33 = "33";

    public static final String CODE_40 = "40";
    public static final String CODE_41 = "41";
    public static final String CODE_42 = "42";
    public static final String CODE_43 = "43";
    public static final String CODE_44 = "44";

    /**
     * 通过分享面板分享图片
     *
     * @param activity 跳转Activity
     * @param mediaImage 分享图片
     * @param type 上传积分类型
     */

    public static void shareMediaWithBoard(Activity activity, com.umeng.socialize.media.UMImage mediaImage, String type) {
        // Only the image and type are set; the link fields keep earlier values, which the image
        // branches below do not read.
        UmengShareUtil.shareActivity = activity;
        UmengShareUtil.shareImage = mediaImage;
        UmengShareUtil.shareType = type;

        new ShareAction(shareActivity).setDisplayList(SHARE_PLATFORMS).setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(com.umeng.socialize.shareboard.SnsPlatform config, com.umeng.socialize.bean.SHARE_MEDIA platform) {
                switch (platform) {
                    case SINA:
                        // SINA also gets a text line made of a prefix and the app name; every
                        // other platform receives the image alone.
                        new ShareAction(shareActivity).withText("来自" + shareActivity.getString(R.string.app_name)).setPlatform(platform).setCallback(shareListener).withMedia(shareImage).share();
                        break;
                    default:

                        new ShareAction(shareActivity).setPlatform(platform).setCallback(shareListener).withMedia(shareImage).share();
                        break;
                }
            }
        }).open();
    }
    /**
     * Shares an image straight to one platform without a board, using the same SINA rule as
     * shareMediaWithBoard.
     */
    public static void shareMediaToPlatform(Activity activity, com.umeng.socialize.media.UMImage mediaImage, String type, com.umeng.socialize.bean.SHARE_MEDIA platform) {
        UmengShareUtil.shareActivity = activity;
        UmengShareUtil.shareImage = mediaImage;
        UmengShareUtil.shareType = type;
         if(platform==com.umeng.socialize.bean.SHARE_MEDIA.SINA) {
             new ShareAction(shareActivity).withText("来自" + shareActivity.getString(R.string.app_name)).setPlatform(platform).setCallback(shareListener).withMedia(mediaImage).share();
         } else {
             new ShareAction(shareActivity).setPlatform(platform).setCallback(shareListener).withMedia(shareImage).share();
         }

    }

    /**
     * 通过分享面板分享链接
     * @param activity 要跳转的Activity
     * @param content 分享的内容
     * @param share_title 分享标题
     * @param targetUrl 分享的目标url
     * @param type 分享的类型
     */
    public static void shareLinkWithBoard(Activity activity, final String content, String share_title, final String targetUrl, String type) {
        shareActivity = activity;
        shareContent = content;
        shareTargetUrl = targetUrl;
        shareTitle = share_title;
        // The thumbnail is always the ic_launcher01 drawable, decoded again on every call.
        shareImage = new com.umeng.socialize.media.UMImage(shareActivity, BitmapFactory.decodeResource(shareActivity.getResources(), R.drawable.ic_launcher01));
        shareType = type;

        new ShareAction(shareActivity).setDisplayList(SHARE_PLATFORMS).setShareboardclickCallback(new ShareBoardlistener() {//setDisplayList设置分享面板上的内容
            @Override
            public void onclick(com.umeng.socialize.shareboard.SnsPlatform config, com.umeng.socialize.bean.SHARE_MEDIA platform) {
                switch (platform) {
                    case SINA:
                        // SINA gets no description here, only the link, thumbnail and title.
                        com.umeng.socialize.media.UMWeb sinaWeb = new com.umeng.socialize.media.UMWeb(shareTargetUrl);
                        sinaWeb.setThumb(shareImage);
                        sinaWeb.setTitle(shareTitle);
                        new ShareAction(shareActivity).setPlatform(platform).setCallback(shareListener).withMedia(sinaWeb).share();
                        break;
                    default:
                        com.umeng.socialize.media.UMWeb defaultWeb = new com.umeng.socialize.media.UMWeb(shareTargetUrl);
                        defaultWeb.setDescription(shareContent);
                        defaultWeb.setThumb(shareImage);
                        defaultWeb.setTitle(shareTitle);
                        new ShareAction(shareActivity).setPlatform(platform).setCallback(shareListener).withMedia(defaultWeb).share();
                        break;
                }
            }
        }).open();
    }

    /**
     * 分享连接到指定平台
     * @param activity 跳转Activity
     * @param platform 分享平台
     * @param content 分享内容
     * @param shareTitle 分享标题
     * @param targetUrl 分享网址
     * @param type 上传积分的类型
     */
    public static void shareLinkToPlatform(Activity activity, com.umeng.socialize.bean.SHARE_MEDIA platform, String content, String shareTitle, String targetUrl, String type) {
        shareActivity = activity;
        shareContent = content;
        shareTargetUrl = targetUrl;
        // The parameter shareTitle hides the field, so the field is named through the class.
        UmengShareUtil.shareTitle = shareTitle;
        // Uses the mipmap ic_launcher as the thumbnail, a different resource from the one in
        // shareLinkWithBoard.
        shareImage = new com.umeng.socialize.media.UMImage(shareActivity, BitmapFactory.decodeResource(shareActivity.getResources(), R.mipmap.ic_launcher));
        shareType = type;
        if (platform == com.umeng.socialize.bean.SHARE_MEDIA.SINA) {
            com.umeng.socialize.media.UMWeb sinaWeb = new com.umeng.socialize.media.UMWeb(shareTargetUrl);
            sinaWeb.setThumb(shareImage);
            sinaWeb.setTitle(UmengShareUtil.shareTitle);
            new ShareAction(shareActivity).setPlatform(platform).setCallback(shareListener).withMedia(sinaWeb).share();
        } else {
            com.umeng.socialize.media.UMWeb web = new com.umeng.socialize.media.UMWeb(shareTargetUrl);
            web.setDescription(shareContent);
            web.setTitle(UmengShareUtil.shareTitle);
            web.setThumb(shareImage);
            new ShareAction(shareActivity).setPlatform(platform).setCallback(shareListener).withMedia(web).share();
        }
    }

    /**
     * Handles only MSG_SHARE_FAILED, toasting msg.obj through ToastUtil, so the 1.5-second
     * throttle applies to failure messages too.
     */
    @SuppressLint("HandlerLeak")
    private static Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_SHARE_FAILED:
                    ToastUtil.showToast(shareActivity,""+msg.obj);
                    break;

            }
        }
    };

    /**
     * Inflates the point dialog, puts the point text into its number view, and lets the button
     * close it. A Timer also closes it one second after showing, so it stays up for about a second
     * unless the button is pressed first.
     */
    private static void showPointDialog(String point) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(shareActivity);
        LayoutInflater inflater = shareActivity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.kyun_point_alert_dialog, null);
        TextView textView = (TextView) layout.findViewById(R.id.tv_point_dialog_num);
        textView.setText(point);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        Button comfirm_button = (Button) layout.findViewById(R.id.confirm_button);
        comfirm_button.setText("我知道了");
        comfirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 1000);
    }
}
