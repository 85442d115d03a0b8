package com.quanelin.android.health.utils;

import android.content.Context;
import android.content.Intent;

import com.quanelin.android.health.ApiConfig;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.db.DataBaseManager;

import java.math.BigDecimal;

/**
 * 数字换算，以及未读消息数和退出登录时的清理
 */
public class NumberUtils {

    private NumberUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 输入的文字转为整数，空或不是整数时为 0
     */
    public static int toInt(String text) {
        // Catching Exception covers a null text as well as bad input. For example, " 12 " gives
        // 12, while "3.5" and "3000000000" give 0.
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 输入的文字转为小数，空或不是数字时为 0
     */
    public static double toDouble(String text) {
        // A null text or bad input gives 0. For example, "1e3" gives 1000.0.
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 四舍五入保留一位小数
     */
    public static double round(double value) {
        // Going through String keeps the decimal as written. For example, 0.15 gives 0.2, while
        // new BigDecimal(0.15) would round to 0.1.
        return new BigDecimal(String.valueOf(value)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 从本地消息表重新统计当前用户的未读消息数
     */
    public static void update(Context context) {
        KYunHealthApplication app = KYunHealthApplication.getInstance();
        int count = DataBaseManager.getInstance().getUnreadNotiMessageCount(app.getLoginId());
        app.setNewNotiMessageCount(count);
    }

    /**
     * 退出登录：清掉内存中的登录凭证和未读数
     */
    public static void clear(Context context) {
        ApiConfig.HEADERS.remove(ApiConfig.KEY_AUTH_CODE);
        KYunHealthApplication.getInstance().setNewNotiMessageCount(0);
    }

    /**
     * 读卡登录页已声明时才可用
     */
    public static boolean isCardLoginSupported(Context context) {
        // The page is looked up by class name, and resolveActivity returns null when no such
        // activity is declared.
        Intent intent = new Intent().setClassName(context,
                "com.quanelin.android.health.activity.IdentityCardActivity");
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean isLogoutEnabled(Context context) {
        return true;
    }
}
