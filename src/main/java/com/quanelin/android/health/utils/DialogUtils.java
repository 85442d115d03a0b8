/*
 * Shared dialog helpers: a single progress dialog held through a weak reference, a points popup
 * that closes itself, a blood-lipid warning, and a VIP check that chooses which consultant screen
 * to open. The warning's confirm button calls checkVipAndOpen, which posts the user id and routes
 * on the server's status values.
 */
package com.quanelin.android.health.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.BeOpenedHealthConsultantActivity;
import com.quanelin.android.health.activity.MyHealthConsultantActivity;
import com.quanelin.android.health.activity.ZxingSearchDoctorActivity;
import com.quanelin.android.health.entity.IsVipEntity;
import com.quanelin.android.health.entity.ServerBaseEntity;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class DialogUtils {

    /**
     * Holds the current progress dialog weakly, so this static field does not keep the dialog or
     * its context reachable by itself.
     */
    private static WeakReference<ProgressDialog> progressDialogRef;

    /**
     * The overloads resolve a string resource if needed and default cancelable to true, then all
     * delegate to the four-argument version.
     */
    public static void showProgress(final Context context, boolean cancelTouch, int resId) {
        Resources resources = context.getResources();
        String message = resources.getString(resId);
        showProgress(context, cancelTouch, message);
    }

    public static void showProgress(final Context context, boolean cancelTouch, String text) {
        showProgress(context, cancelTouch, text, true);
    }

    public static void showProgress(final Context context, boolean cancelTouch, int resId,
                                    boolean cancelable) {
        Resources resources = context.getResources();
        String message = resources.getString(resId);
        showProgress(context, cancelTouch, message, cancelable);
    }

    public static void showProgress(final Context context, boolean cancelTouch, String text,
                                    boolean cancelable) {
        // Closes any earlier dialog first, so at most one progress dialog started here stays on
        // screen.
        dismissProgress();
        progressDialogRef = new WeakReference<>(new ProgressDialog(context));
        ProgressDialog progressDialog = progressDialogRef.get();
        progressDialog.setCanceledOnTouchOutside(cancelTouch);
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(text);
        progressDialog.show();
    }

    public static void dismissProgress() {
        // Does nothing when no dialog was ever shown or the referent has already been collected.
        if (progressDialogRef != null && progressDialogRef.get() != null) {
            progressDialogRef.get().dismiss();
        }
    }

    public static void showPointAlert(String count, Activity activity) {
        // Shows nothing for a count of "0", empty, null, or the literal text "null".
        if ("0".equals(count) || TextUtils.isEmpty(count) || "null".equals(count)) {
            return;
        }
        // Skips a finishing or absent activity so that no dialog is attached to a window that is
        // going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder mDialog = new AlertDialog.Builder(activity);
        final AlertDialog alertDialog;
        View view = activity.getLayoutInflater().inflate(R.layout.kyun_point_alert_dialog, null);
        TextView mTextView = (TextView) view.findViewById(R.id.tv_point_dialog_num);
        mTextView.setText(count);
        mDialog.setView(view);
        alertDialog = mDialog.create();
        alertDialog.show();
        Timer mTimer = new Timer();
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                alertDialog.dismiss();
            }
        };
        // Dismisses the popup after 2 * 500 = 1000 ms. The task runs on the Timer's own background
        // thread.
        mTimer.schedule(mTimerTask, 2 * 500);
    }

    /**
     * Uses the same guards as showPointAlert, here applied to the type text.
     */
    public static void showBloodLipidAlert(String type, final Activity activity, final String userId) {
        if ("0".equals(type) || TextUtils.isEmpty(type) || "null".equals(type)) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder mDialog = new AlertDialog.Builder(activity);
        final AlertDialog alertDialog;
        View view = activity.getLayoutInflater().inflate(R.layout.simple_alert_dialog_blood_lipid, null);
        final TextView tv_content = (TextView) view.findViewById(R.id.content_text);
        TextView cancel_button = (TextView) view.findViewById(R.id.cancel_button);
        TextView confirm_button = (TextView) view.findViewById(R.id.confirm_button);
        String source = "您可能患有" + type + "，" + "建议您可向专家咨询或去医院就医！";
        SpannableStringBuilder style = new SpannableStringBuilder(source);
        // Colors only the type: the span runs from index 5, the end of the fixed prefix, to the
        // first full-width comma. For a three-character type it covers indices 5 to 8.
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#f95f46")), 5, source.indexOf("，"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_content.setText(style);
        tv_content.setGravity(Gravity.NO_GRAVITY);
        mDialog.setView(view);
        confirm_button.setText("去咨询");
        cancel_button.setText("取消");
        alertDialog = mDialog.create();
        alertDialog.show();
        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the VIP check before closing the dialog. The check reports its own errors
                // through toasts.
                checkVipAndOpen(activity, userId);
                alertDialog.dismiss();
            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Stops with a toast when there is no network. Otherwise it posts the user id and, on success,
     * opens one of three screens depending on the returned status.
     */
    public static void checkVipAndOpen(final Activity activity,String userId) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtil.showToastResource(activity, R.string.connect_failuer_toast);
            return;
        }
        HttpUtils.post("/rest/vip/isVipNew").addParams("userId", userId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToastResource(activity, R.string.default_toast_net_request_failed);
            }

            @Override
            public void onResponse(String response, int id) {
                DebugLog.logInfoWithTag("isVip", response);
                ServerBaseEntity<IsVipEntity> serverBaseEntity = HttpUtils.parse(response,
                        new TypeToken<ServerBaseEntity<IsVipEntity>>() {
                        }.getType());
                Intent intent = new Intent();
                // A response that cannot be parsed yields null and gets a server-error toast.
                if (serverBaseEntity == null) {
                    ToastUtil.showToastResource(activity, R.string.default_toast_server_back_error);
                    return;
                }
                if ("success".equals(serverBaseEntity.getStatus())) {
                    // Data status "1" opens the opened-consultant screen and passes the entity
                    // along as a Serializable extra. Status "2" opens the user's consultant
                    // screen; any other value opens the doctor search screen.
                    if ("1".equals(serverBaseEntity.getData().getStatus())) {
                        intent.setClass(activity, BeOpenedHealthConsultantActivity.class);
                        intent.putExtra("isVipEntity", (Serializable) serverBaseEntity.getData());
                        activity.startActivity(intent);
                    } else if ("2".equals(serverBaseEntity.getData().getStatus())) {
                        activity.startActivity(new Intent(activity, MyHealthConsultantActivity
                                .class));
                    } else {
                        activity.startActivity(new Intent(activity, ZxingSearchDoctorActivity.class));
                    }
                } else {
                    // A non-success status shows the server's own error message.
                    ToastUtil.showToast(activity, serverBaseEntity.getErrorMsg());
                }
            }
        });
    }

}
