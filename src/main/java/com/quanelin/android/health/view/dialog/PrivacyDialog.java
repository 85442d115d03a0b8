/*
 * Shows a non-cancelable consent dialog whose text holds two tappable links, each opening an
 * in-app web page, plus agree and refuse buttons. Agreeing, from here or from the follow-up
 * confirm dialog, stores the consent flag on the application object and calls OnAgreeListener if
 * one was given. Refusing closes this dialog and opens a second non-cancelable dialog whose
 * buttons either exit the app or agree. onCreateView builds the views and spans, and
 * setUiBeforShow wires the buttons to the views assigned there, so it must run after onCreateView.
 */
package com.quanelin.android.health.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.WebViewActivity;
import com.quanelin.android.health.utils.SessionManager;

/**
 * 隐私政策弹框
 */
public class PrivacyDialog extends com.flyco.dialog.widget.base.BaseDialog<PrivacyDialog> {

    private Context context;
    /**
     * Optional; both agree paths check it for null.
     */
    private OnAgreeListener listener;
    private TextView refuseView;
    private TextView agreeView;
    private TextView contentView;

    public PrivacyDialog(Context context) {
        super(context);
        this.context = context;
    }

    public PrivacyDialog(Context context, OnAgreeListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public View onCreateView() {
        // 85% of the screen width, zoom-in entry, and neither back nor outside taps close it, so
        // the user must answer.
        widthScale(0.85f);
        showAnim(new com.flyco.animation.ZoomEnter.ZoomInEnter());
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View inflate = View.inflate(context, R.layout.layout_dialog_privacy, null);
        agreeView = (TextView) inflate.findViewById(R.id.tv_privacy_right);
        refuseView = (TextView) inflate.findViewById(R.id.tv_privacy_left);
        contentView = (TextView) inflate.findViewById(R.id.tv_privacy_content);

        //隐私内容字体处理
        int case1Start = 36;
        int case1End = 42;
        int case2Start = 43;
        int case2End = 49;
        // Span ranges are fixed character offsets into the string resource, end exclusive: the
        // first link covers chars 36 to 41 and the second 43 to 48. They must match the resource
        // text and stay within its length, or setSpan throws IndexOutOfBoundsException.
        String content = context.getString(R.string.str_privacy_dialog_content);
        // Text starting with "Please" uses a second set of offsets, e.g. the first link becomes
        // chars 114 to 131.
        if (content.startsWith("Please")) {
            case1Start = 114;
            case1End = 132;
            case2Start = 137;
            case2End = 153;
        }
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new LinkSpan(context, new LinkSpan.OnLinkClickListener() {
            @Override
            public void onLinkClick(View view) {
                // Opens the web activity with the page address under "url" and a title built from
                // the app name under "useSelfTitle"; the second link does the same for its own
                // page.
                Intent intent = new Intent(context, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://www.company.example/pages/user/service_terms.html");
                bundle.putString("useSelfTitle", context.getString(R.string.app_name) + "服务条款");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }), case1Start, case1End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new LinkSpan(context, new LinkSpan.OnLinkClickListener() {
            @Override
            public void onLinkClick(View view) {

                Intent intent = new Intent(context, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://www.company.example/pages/user/privacy_policy.html");
                bundle.putString("useSelfTitle", context.getString(R.string.app_name) + "隐私政策");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }), case2Start, case2End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.setText(spannableString);
        // LinkMovementMethod is what routes taps inside the text to the spans' onClick.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, then stores consent and notifies.
                dismiss();
                //同意隐私政策
                KYunHealthApplication.getInstance().setRemindedPrivacy(true);
                if (listener != null) {
                    listener.onAgree();
                }
            }
        });

        refuseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The consent dialog is closed before the confirm dialog is shown, so only one is
                // visible at a time.
                dismiss();
                showExitConfirm();
            }
        });
    }

    private void showExitConfirm() {
        final com.flyco.dialog.widget.NormalDialog confirmDialog = new com.flyco.dialog.widget.NormalDialog(context);
        confirmDialog.isTitleShow(true)
                .title(context.getString(R.string.str_confirm_exit))
                .titleTextSize(18f)
                .titleTextColor(ContextCompat.getColor(context, R.color.color_333333))
                .style(1)
                .titleLineColor(ContextCompat.getColor(context, R.color.default_white))
                .cornerRadius(10f)
                .content(context.getString(R.string.str_exit_content))
                .contentGravity(Gravity.CENTER)
                .contentTextColor(ContextCompat.getColor(context, R.color.color_333333))
                .dividerColor(ContextCompat.getColor(context, R.color.login_divider))
                .btnTextSize(new float[]{15.5f, 15.5f})
                .btnText(new String[]{context.getString(R.string.str_refuse_exit), context.getString(R.string.str_agree_use)})
                .btnTextColor(new int[]{ContextCompat.getColor(context, R.color.color_333333), ContextCompat.getColor(context, R.color.login_btn_color_pressed)})
                .btnPressColor(ContextCompat.getColor(context, R.color.default_pressed))
                .widthScale(0.85f)
                .show();
        // Applied after show(); with back and outside taps disabled, its two buttons are the only
        // ways out.
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        // Buttons in order: the first exits the app without storing consent, the second repeats
        // the agree path of the main dialog.
        confirmDialog.setOnBtnClickL(new com.flyco.dialog.listener.OnBtnClickL[]{
                () -> {
                    confirmDialog.dismiss();
                    //不同意隐私政策,退出
                    SessionManager.getInstance().exitApp(context);
                },
                () -> {
                    confirmDialog.dismiss();
                    //同意隐私政策
                    KYunHealthApplication.getInstance().setRemindedPrivacy(true);
                    if (listener != null) {
                        listener.onAgree();
                    }
                }
        });
    }

    public interface OnAgreeListener {
        void onAgree();
    }
}
