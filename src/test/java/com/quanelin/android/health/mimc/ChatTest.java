package com.quanelin.android.health.mimc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.LoginActivity;
import com.quanelin.android.health.activity.MainActivity;
import com.quanelin.android.health.activity.MyHealthConsultantActivity;
import com.quanelin.android.health.mimc.db.MIMCDBManager;
import com.quanelin.android.health.mimc.ui.ChatActivity;
import com.quanelin.android.health.mimc.db.MIMCContactsDao;
import com.quanelin.android.health.mimc.user.MimcSessionManager;
import com.quanelin.android.health.mimc.user.UserManager;
import com.quanelin.android.health.activity.ChattingSettingActivity;
import com.quanelin.android.health.activity.SettingActivity;
import com.quanelin.android.health.activity.ZxingSearchDoctorActivity;
import com.xiaomi.mimc.common.MIMCConstant;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import host.Screens;
import server.HealthServer;

/** Chat with the private doctor, reached from the login through Home's consultant entry and the doctor's chat icon. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private static final String DOCTOR = "101";
    private KYunHealthApplication app;
    private String userId;

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
        app = KYunHealthApplication.getInstance();
        userId = Screens.serverLogin("13800000000", "123456")[0];
        // process-wide singletons: the session manager works for this test's application, no chat screen of an earlier test is open
        MimcSessionManager.getInstance().init(app);
        ChatActivity.INSTANCE = null;
        UserManager.getInstance().setCallback(null);
        if (UserManager.getInstance().getUser() != null) {
            UserManager.getInstance().getUser().logout();
        }
    }

    @After
    public void tearDown() {
        MIMCDBManager.getInstance().closeDB();
    }

    private Activity loginToMain() throws Exception {
        Activity main = host.Jobs.main("13800000000", "123456");
        assertTrue(main instanceof MainActivity);
        main.findViewById(R.id.btn_main_discover).performClick(); // the Home tab
        Screens.settle(0.5);
        return main;
    }

    /** Home's consultant entry (VIP with a consultant), then the doctor's chat icon. */
    private ChatActivity openChat(Activity main) {
        HealthServer.setVip(userId, "2");
        main.findViewById(R.id.rl_right).performClick();
        Activity consultant = Screens.next(10);
        assertTrue(consultant instanceof MyHealthConsultantActivity);
        Screens.settle(1);
        RecyclerView doctors = (RecyclerView) consultant.findViewById(R.id.rv_my_health_consultant);
        doctors.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_to_chat).performClick();
        Activity chat = Screens.next(5);
        assertTrue(chat instanceof ChatActivity);
        Screens.settle(1);
        return (ChatActivity) chat;
    }

    private static ListView rows(Activity chat) {
        return (ListView) chat.findViewById(R.id.list);
    }

    private static CharSequence rowText(Activity chat, int position, int textId) {
        ListView list = rows(chat);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(textId)).getText();
    }

    private static void send(Activity chat, CharSequence text) {
        EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
        input.setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        Screens.settle(1);
    }

    @Test
    public void historyLoadsTheNewestPageAndPullingLoadsTheOlderOnes() throws Exception {
        for (int i = 1; i <= 25; i++) {
            HealthServer.sendFromDoctor(DOCTOR, userId, "消息" + i);
        }
        ChatActivity chat = openChat(loginToMain());
        assertEquals(20, rows(chat).getAdapter().getCount());
        assertEquals("消息6", rowText(chat, 0, R.id.tv_content_receive).toString());

        rows(chat).setSelection(0);
        Screens.settle(0.2);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener"); // the pull-down gesture's listener
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(chat.findViewById(R.id.chat_swipe_layout))).onRefresh();
        Screens.settle(2);
        assertEquals(25, rows(chat).getAdapter().getCount());
        assertEquals("消息1", rowText(chat, 0, R.id.tv_content_receive).toString());
    }

    @Test
    public void pullingTwiceBeforeTheOlderPageArrivesLoadsItOnce() throws Exception {
        for (int i = 1; i <= 25; i++) {
            HealthServer.sendFromDoctor(DOCTOR, userId, "消息" + i);
        }
        ChatActivity chat = openChat(loginToMain());
        rows(chat).setSelection(0);
        Screens.settle(0.2);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) listener.get(chat.findViewById(R.id.chat_swipe_layout));
        pull.onRefresh();
        pull.onRefresh();
        Screens.settle(2);
        assertEquals(25, rows(chat).getAdapter().getCount());
    }

    @Test
    public void aTextWithASmileyReachesTheDoctorAndTheDoctorsReplyShows() throws Exception {
        ChatActivity chat = openChat(loginToMain());
        chat.findViewById(R.id.iv_emoticons_normal).performClick();
        GridView smileys = (GridView) ((View) chat.findViewById(R.id.vPager)).findViewById(R.id.gridview);
        smileys.performItemClick(null, 0, 0);
        String smiley = "[" + smileys.getAdapter().getItem(0) + "]";
        EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
        assertEquals(smiley, input.getText().toString());
        send(chat, "您好" + input.getText());

        CharSequence sent = rowText(chat, 0, R.id.tv_content_send);
        assertEquals("您好" + smiley, sent.toString());
        assertEquals(1, ((Spanned) sent).getSpans(0, sent.length(), ImageSpan.class).length);

        HealthServer.sendFromDoctor(DOCTOR, userId, "收到[ee_2]");
        Screens.settle(1);
        assertEquals(2, rows(chat).getAdapter().getCount());
        CharSequence reply = rowText(chat, 1, R.id.tv_content_receive);
        assertEquals("收到[ee_2]", reply.toString());
        assertEquals(1, ((Spanned) reply).getSpans(0, reply.length(), ImageSpan.class).length);

        // the server keeps both: the chat opened again loads them as history
        chat.finish();
        Activity again = Screens.launch(chat.getIntent());
        Screens.settle(1);
        assertEquals(2, rows(again).getAdapter().getCount());
        assertEquals("您好" + smiley, rowText(again, 0, R.id.tv_content_send).toString());
    }

    @Test
    public void theChatStillTakesMessagesAfterAnotherScreenCoveredIt() throws Exception {
        ChatActivity chat = openChat(loginToMain());
        android.app.Instrumentation system = new android.app.Instrumentation();
        system.callActivityOnPause(chat); // a picker covers the chat
        system.callActivityOnStop(chat);
        HealthServer.sendFromDoctor(DOCTOR, userId, "图片收到了吗");
        Screens.settle(1);
        assertEquals(1, new MIMCContactsDao(app).getUnreadCount(DOCTOR));

        system.callActivityOnRestart(chat);
        system.callActivityOnResume(chat);
        assertEquals(0, new MIMCContactsDao(app).getUnreadCount(DOCTOR));
        HealthServer.sendFromDoctor(DOCTOR, userId, "请再发一次");
        Screens.settle(1);
        assertEquals("请再发一次", rowText(chat, rows(chat).getAdapter().getCount() - 1, R.id.tv_content_receive).toString());
    }

    @Test
    public void aMessageSentWhileDisconnectedIsRetriedOnceTheConnectionIsBack() throws Exception {
        ChatActivity chat = openChat(loginToMain());
        Thread.sleep(1600); // ToastUtil shows at most one toast each 1.5 s
        HealthServer.outage(true);
        Screens.settle(1);
        assertEquals("您已掉线,请重新登录", ShadowToast.getTextOfLatestToast());

        send(chat, "血压有点高");
        ListView list = rows(chat);
        View retry = list.getAdapter().getView(0, null, list).findViewById(R.id.iv_status_send);
        assertEquals(View.VISIBLE, retry.getVisibility());

        HealthServer.outage(false);
        Screens.settle(1);
        retry.performClick();
        Screens.settle(1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_status_send).getVisibility());

        chat.finish();
        Activity again = Screens.launch(chat.getIntent());
        Screens.settle(1);
        assertEquals("血压有点高", rowText(again, 0, R.id.tv_content_send).toString());
    }

    private static String badge(Activity main) {
        View target = main.findViewById(R.id.ll_two_two);
        return ((q.rorbin.badgeview.Badge) ((android.view.ViewGroup) target.getParent()).getChildAt(1)).getBadgeText();
    }

    @Test
    public void aMessageWhileTheChatIsClosedIsNotifiedAndCountedUntilTheChatIsOpened() throws Exception {
        Activity main = loginToMain();
        HealthServer.sendFromDoctor(DOCTOR, userId, "记得量血压");
        Screens.settle(1);
        assertEquals("1", badge(main));
        assertEquals(1, new MIMCContactsDao(app).getUnreadCount(DOCTOR));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        ChatActivity chat = openChat(main);
        assertEquals("记得量血压", rowText(chat, 0, R.id.tv_content_receive).toString());
        assertEquals(0, new MIMCContactsDao(app).getUnreadCount(DOCTOR));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void loggingOutLeavesTheChatAndMessagesWaitForTheNextLogin() throws Exception {
        Activity main = loginToMain();
        assertEquals(MIMCConstant.OnlineStatus.ONLINE, UserManager.getInstance().getOnlineStatus());
        main.findViewById(R.id.btn_main_person).performClick();
        Screens.settle(0.5);
        main.findViewById(R.id.btn_person_center_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog_confirm).performClick();
        assertTrue(Screens.next(5) instanceof LoginActivity);
        Screens.settle(0.5);
        assertEquals(MIMCConstant.OnlineStatus.OFFLINE, UserManager.getInstance().getOnlineStatus());
        assertTrue(JPushInterface.isPushStopped(app));

        HealthServer.sendFromDoctor(DOCTOR, userId, "复查结果出来了");
        Screens.settle(1);
        main = loginToMain();
        assertEquals("1", badge(main));
        assertFalse(JPushInterface.isPushStopped(app));
    }

    @Test
    public void theVibrateSwitchOfTheChatSettingsDecidesIfAMessageVibrates() throws Exception {
        Activity settings = settings(loginToMain());
        settings.findViewById(R.id.ll_msg).performClick();
        Activity chatSettings = Screens.next(5);
        assertTrue(chatSettings instanceof ChattingSettingActivity);
        chatSettings.findViewById(R.id.rl_switch_vibrate).performClick();
        assertEquals(View.VISIBLE, chatSettings.findViewById(R.id.iv_switch_close_vibrate).getVisibility());

        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        HealthServer.sendFromDoctor(DOCTOR, userId, "一");
        Screens.settle(1.2);
        assertNull(shadowOf(vibrator).getPattern());

        chatSettings.findViewById(R.id.rl_switch_vibrate).performClick();
        HealthServer.sendFromDoctor(DOCTOR, userId, "二");
        Screens.settle(1);
        assertArrayEquals(new long[]{0, 180, 80, 120}, shadowOf(vibrator).getPattern());
    }

    @Test
    public void theMainScreenBindsThePhonesPushIdToTheUser() throws Exception {
        loginToMain();
        assertEquals(JPushInterface.getRegistrationID(app), HealthServer.pushRegistration(userId));
    }

    @Test
    public void theConsultantNeedsVipAndTheChatAConnection() throws Exception {
        Activity main = loginToMain();
        main.findViewById(R.id.rl_right).performClick();
        Activity search = Screens.next(10);
        assertTrue(search instanceof ZxingSearchDoctorActivity);
        Screens.closeHeaderAtOnce(search, R.id.ptr_frame_search_doctor);

        HealthServer.setVip(userId, "2");
        main.findViewById(R.id.rl_right).performClick();
        Activity consultant = Screens.next(10);
        Screens.settle(1);
        Thread.sleep(1600); // ToastUtil shows at most one toast each 1.5 s
        HealthServer.outage(true);
        Screens.settle(1);
        RecyclerView doctors = (RecyclerView) consultant.findViewById(R.id.rv_my_health_consultant);
        doctors.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_to_chat).performClick();
        assertNull(Screens.await(1));
        assertEquals("账号异地登录或通讯连接失败!", ShadowToast.getTextOfLatestToast());
    }

    private Activity settings(Activity main) {
        main.findViewById(R.id.btn_main_person).performClick();
        Screens.settle(0.5);
        main.findViewById(R.id.rlayout_person_center_setting).performClick();
        Activity settings = Screens.next(5);
        assertTrue(settings instanceof SettingActivity);
        return settings;
    }

    @Test
    public void switchingAccountsMovesTheChatLoginToTheOtherAccount() throws Exception {
        String otherId = Screens.serverLogin("13900000000", "654321")[0];
        Activity main = loginToMain();
        Activity settings = settings(main);
        settings.findViewById(R.id.ll_account).performClick();
        Activity manage = Screens.next(5);
        manage.findViewById(R.id.actionbar_plus).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_account_manage_add).performClick();
        Activity add = Screens.next(5);
        ((EditText) add.findViewById(R.id.edt_input_username)).setText("13900000000");
        ((EditText) add.findViewById(R.id.edt_input_password)).setText("654321");
        add.findViewById(R.id.btn_login_confirm).performClick();
        Screens.await(10);
        Screens.settle(1);
        assertEquals(otherId, UserManager.getInstance().getAccount());

        settings.findViewById(R.id.ll_account).performClick();
        manage = Screens.next(5);
        ListView accounts = (ListView) manage.findViewById(R.id.ky_health_account_manage_lsitview);
        for (int i = 0; i < accounts.getCount() - 1; i++) {
            if ("13800000000".equals(((com.quanelin.android.health.db.AccountTableItem) accounts.getItemAtPosition(i)).getUserName())) {
                accounts.performItemClick(null, i, i);
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog_confirm).performClick();
        assertTrue(Screens.next(10) instanceof MainActivity);
        Screens.settle(1);
        assertEquals(userId, UserManager.getInstance().getAccount());
        assertEquals(MIMCConstant.OnlineStatus.ONLINE, UserManager.getInstance().getOnlineStatus());
    }

    @Test
    public void aStoredLoginLogsTheChatInAtStart() throws Exception {
        app.setWelcomed(false);
        app.setBasicInfo("0");
        app.setOauthLogin("0");
        app.setRemindedPrivacy(true);
        app.saveLogin("13800000000", Screens.serverLogin("13800000000", "123456")[1]);
        Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app.getPackageName(), com.quanelin.android.health.activity.SplashActivity.class.getName()));
        assertTrue(Screens.next(10) instanceof MainActivity);
        Screens.settle(1);
        assertEquals(userId, UserManager.getInstance().getAccount());
        assertEquals(MIMCConstant.OnlineStatus.ONLINE, UserManager.getInstance().getOnlineStatus());
    }

    @Test
    public void theHistoryNeedsTheNetwork() throws Exception {
        Activity main = loginToMain();
        HealthServer.setVip(userId, "2");
        main.findViewById(R.id.rl_right).performClick();
        Activity consultant = Screens.next(10);
        Screens.settle(1);
        Thread.sleep(1600); // ToastUtil shows at most one toast each 1.5 s
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        RecyclerView doctors = (RecyclerView) consultant.findViewById(R.id.rv_my_health_consultant);
        doctors.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_to_chat).performClick();
        Activity chat = Screens.next(5);
        assertEquals(0, rows(chat).getAdapter().getCount());
        assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
    }
}
