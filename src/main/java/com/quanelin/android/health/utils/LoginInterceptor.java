/*
 * Gates navigation to a target screen on the login state held by the application object. When a
 * login id is present, a LoginCarrier built from the path and arguments starts the target at once.
 * Otherwise the user sees a toast and a login screen is started with that carrier attached as an
 * intent extra under interceptorInvokerKey.
 */
package com.quanelin.android.health.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.activity.LoginActivity;

public class LoginInterceptor {

    /**
     * Intent中保存拦截器执行命令的key。
     */
    public static final String interceptorInvokerKey = "INTERCEPTOR_INVOKER";


    /**
     * 当用户未登陆的情况下，将强制转到登录界面，并携带待执行的跳转命令。
     *
     * @param context      能开启activity的上下文就可以
     * @param targetPath   目标界面路径
     * @param fragmentArgs 需要传入的参数
     * @param example      用于开启登录界面的Intent，为空时使用LoginActivity
     */
    public static void navigateWithLoginCheck(Context context, String targetPath, Bundle fragmentArgs, Intent example) {
        // An empty or null path only shows a toast; no carrier is built and nothing is started.
        boolean valid = !TextUtils.isEmpty(targetPath);
        if (!valid) {
            ToastUtil.showToast(context, "没有界面可以跳转！");
            return;
        }
        LoginCarrier command = new LoginCarrier(targetPath, fragmentArgs);
        if(isLoggedIn()) {
            command.startTargetActivity(context);
        } else {
            ToastUtil.showToast(context,"请登录后操作！");
            // A caller-supplied Intent replaces the default LoginActivity intent, and
            // startLoginActivity adds the extra and flags to that same object.
            startLoginActivity(context, command, example == null
                    ? new Intent(context, LoginActivity.class)
                    : example);
        }
    }

    /**
     * 使用默认登录界面的跳转
     */
    public static void navigate(Context context, String route, Bundle fragmentArgs) {
        navigateWithLoginCheck(context, route, fragmentArgs, null);
    }

    private static boolean isLoggedIn() {    //判断登录状态
        // A null or empty login id counts as logged out.
        if (TextUtils.isEmpty(KYunHealthApplication.getInstance().getLoginId())) {
            return false;
        } else {
            return true;
        }

    }

    private static void startLoginActivity(Context context, LoginCarrier interceptorInvoker, Intent example) {
        example.putExtra(interceptorInvokerKey, interceptorInvoker);
        // NEW_TASK lets a non-Activity context start the screen. CLEAR_TOP removes the activities
        // above an existing instance of the target in the task.
        example.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        example.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(example);
    }
}
