package com.quanelin.android.health.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.EveryDayManagerActivity;
import com.quanelin.android.health.activity.ExchangePointActivity;
import com.quanelin.android.health.activity.MyPointActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Jobs;
import host.Screens;

/** Daily use: sign-in and its points, my points with the day's tasks, the points mall and its gate, the every-day manager. */
@RunWith(RobolectricTestRunner.class)
public class DailyTest {

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
    }

    @Test
    public void signingInEarnsPointsThatShowInMyPointsAndGateTheMall() throws Exception {
        Activity sign = Jobs.open(R.id.btn_main_person, R.id.go_sign);
        Screens.settle(1);
        assertEquals("签到", Jobs.text(sign, R.id.btn_sign_statue));
        sign.findViewById(R.id.btn_sign_statue).performClick();
        Screens.settle(1);
        assertEquals("5", Jobs.text(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_point_dialog_num));
        assertEquals("已签到", Jobs.text(sign, R.id.btn_sign_statue));
        assertEquals("1", Jobs.text(sign, R.id.day_num));

        Activity mall = Jobs.tap(sign, R.id.ll_exchange);
        assertTrue(mall instanceof ExchangePointActivity);
        Screens.settle(1);
        assertEquals("7", Jobs.text(mall, R.id.user_point)); // 2 for the day's login, 5 for signing in
        GridView gifts = (GridView) mall.findViewById(R.id.girdView);
        View gift = gifts.getAdapter().getView(0, null, gifts);
        assertEquals("500", Jobs.text(gift, R.id.item_num));
        assertFalse(gift.findViewById(R.id.item_exchange).isClickable()); // 500 points needed, 7 held
        gift.findViewById(R.id.item_exchange).performClick();
        assertNull(Screens.await(0.5));
    }

    @Test
    public void myPointsListTheDaysTasksDone() throws Exception {
        Activity points = Jobs.open(R.id.btn_main_person, R.id.llayout_person_center_point);
        assertTrue(points instanceof MyPointActivity);
        Screens.settle(1);
        assertEquals("2", Jobs.text(points, R.id.tv_my_point));
        ListView daily = (ListView) points.findViewById(R.id.lv_my_point_daily);
        View login = daily.getAdapter().getView(0, null, daily), sign = daily.getAdapter().getView(1, null, daily);
        assertEquals("每日登录", Jobs.text(login, R.id.item_title));
        assertEquals(R.drawable.personal_btn_collect_pressed, shadowOf(login.findViewById(R.id.item_is_done).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.personal_btn_collect_normal, shadowOf(sign.findViewById(R.id.item_is_done).getBackground()).getCreatedFromResId());
        assertEquals(2, ((ListView) points.findViewById(R.id.lv_my_point_extra)).getAdapter().getCount());
    }

    @Test
    public void signingTwiceADayIsRefused() throws Exception {
        Activity sign = Jobs.open(R.id.btn_main_person, R.id.go_sign);
        sign.findViewById(R.id.btn_sign_statue).performClick();
        Thread.sleep(1600);
        sign.findViewById(R.id.btn_sign_statue).performClick();
        assertEquals("今日已签到", Jobs.toast(1));
    }

    @Test
    public void everyDayManagerKeepsTheCardsChosen() throws Exception {
        Activity manager = Jobs.open(R.id.btn_main_record, R.id.actionbar_plus);
        assertTrue(manager instanceof EveryDayManagerActivity);
        CheckBox sleep = (CheckBox) manager.findViewById(R.id.cb_sleep);
        assertTrue(sleep.isChecked());
        sleep.performClick();
        manager.finish();
        String items = manager.getSharedPreferences("EveryDay", Context.MODE_PRIVATE).getString("item", "");
        assertEquals(11, items.length());
        assertEquals('1', items.charAt(1));
        assertEquals('0', items.charAt(0));
    }
}
