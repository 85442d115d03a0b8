package com.quanelin.android.health.chatuidemo;

import android.content.Context;

import com.easemob.EMCallBack;
import com.quanelin.android.health.mimc.user.UserManager;

/**
 * 聊天帮助类：用户资料、提醒设置和退出聊天
 */
public class ChatHelper {

    private Context context;
    private ChatSettings chatSettings;
    private String chatUser;
    private String chatPassword;

    /**
     * The instance is created when getInstance first loads this holder class; the JVM's class
     * initialization makes that thread-safe.
     */
    public static class ChatHelperHolder {
        private static final ChatHelper INSTANCE = new ChatHelper();

        public static ChatHelper getInstance() {
            return INSTANCE;
        }
    }

    public void init(Context context) {
        // The application context is kept so the singleton holds no activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Reset so the next getChatSettings builds settings with this context.
        chatSettings = null;
    }

    public String getNickName() {
        return context.getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE)
                .getString("shared_login_nick_name", "");
    }

    public String getUserSex() {
        return context.getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .getString("shared_user_sex", "0");
    }

    public void setChatUser(String chatUser) {
        this.chatUser = chatUser;
    }

    public void setChatPassword(String chatPassword) {
        this.chatPassword = chatPassword;
    }

    /**
     * logout 为 true 时退出聊天账号，完成后回调 onSuccess
     */
    public void loginChat(boolean logout, EMCallBack callBack) {
        // With logout false nothing is undone; onSuccess is called at once on the caller's thread
        // either way.
        if (logout && UserManager.getInstance().getUser() != null) {
            UserManager.getInstance().getUser().logout();
        }
        if (callBack != null) {
            callBack.onSuccess();
        }
    }

    /**
     * Synchronized so two first callers cannot build two settings objects.
     */
    public synchronized ChatSettings getChatSettings() {
        if (chatSettings == null) {
            chatSettings = new ChatSettings(context);
        }
        return chatSettings;
    }
}
