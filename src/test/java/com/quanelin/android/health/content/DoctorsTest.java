package com.quanelin.android.health.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.BeOpenedHealthConsultantActivity;
import com.quanelin.android.health.activity.DoctorOrderDetailActivity;
import com.quanelin.android.health.activity.MyHealthConsultantActivity;
import com.quanelin.android.health.activity.EmptyActivity;
import com.quanelin.android.health.activity.PayDoctorActivity;
import com.quanelin.android.health.activity.ZxingScanActivity;
import com.quanelin.android.health.activity.ZxingSearchDoctorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Jobs;
import host.Screens;

/** My consultant: an opened VIP service accepted; without VIP, the doctor search (or a scanned doctor card), a doctor's profile and buying his service, which stays unpaid until WeChat answers paid. */
@RunWith(RobolectricTestRunner.class)
public class DoctorsTest {

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
    }

    /**
     * Walks a non-VIP user from the person tab through the doctor search to the first doctor's pay
     * screen, and returns that screen.
     */
    private static Activity payScreen() throws Exception {
        Activity empty = Jobs.open(R.id.btn_main_person, R.id.rlayout_person_center_my_consultant);
        assertTrue(empty instanceof EmptyActivity); // not VIP: the consultant screens stay closed
        Activity search = Jobs.tap(empty, R.id.btn_empty_go_see);
        Screens.closeHeaderAtOnce(search, R.id.ptr_frame_search_doctor);
        Screens.settle(1);
        ListView doctors = (ListView) search.findViewById(R.id.listview_search_doctor_display);
        doctors.performItemClick(null, 0, 0);
        Activity detail = Screens.next(2);
        assertTrue(detail instanceof DoctorOrderDetailActivity);
        assertEquals("王医生", Jobs.text(detail, R.id.tv_doctor_order_detail_name));
        return Jobs.tap(detail, R.id.rlayout_doctor_order_detail_pay);
    }

    @Test
    public void boughtServiceStaysUnpaidUntilWeChatAnswersPaid() throws Exception {
        Activity pay = payScreen();
        assertTrue(pay instanceof PayDoctorActivity);
        Screens.settle(1);
        ListView serves = (ListView) pay.findViewById(R.id.lv_pay_doctor_serve);
        assertEquals(2, serves.getAdapter().getCount());
        View row = serves.getAdapter().getView(1, null, serves);
        // The select image on row 1 chooses the second service; the pay button refuses when no
        // service is chosen.
        row.findViewById(R.id.imgView_pay_doctor_serve_select).performClick();
        // Waits past the toast spacing so the pay toast is shown.
        Thread.sleep(1600);
        pay.findViewById(R.id.btn_pay_doctor_pay).performClick();
        assertEquals("支付未完成", Jobs.toast(1)); // no WeChat on this phone
        // An unfinished payment keeps the pay screen open.
        assertTrue(!pay.isFinishing());

        // WeChat's answer, as its pay entry screen passes it on
        pay.sendBroadcast(new Intent(PayDoctorActivity.ACTION_PAY_RESULT).putExtra("errCode", "0"));
        Screens.settle(0.5);
        // errCode "0" means paid: the screen closes and returns payStatus "1".
        assertTrue(pay.isFinishing());
        assertEquals("1", shadowOf(pay).getResultIntent().getStringExtra("payStatus"));
    }

    @Test
    public void scannedDoctorCardFindsThatDoctor() throws Exception {
        Activity empty = Jobs.open(R.id.btn_main_person, R.id.rlayout_person_center_my_consultant);
        Activity scan = Jobs.tap(empty, R.id.actionbar_plus);
        assertTrue(scan instanceof ZxingScanActivity);
        scan.findViewById(R.id.actionbar_edit).performClick();
        // The gallery request is kept so it can be answered with the card picture.
        Intent pick = shadowOf(scan).getNextStartedActivity();
        // the user picks a photo of the doctor's card
        java.io.File card = new java.io.File(scan.getCacheDir(), "card.png");
        // A 240 x 240 QR code holding the scan link for doctor 102.
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter()
                .encode("http://127.0.0.1/rest/qrCode/scanQr?doctorId=102", com.google.zxing.BarcodeFormat.QR_CODE, 240, 240);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(240, 240, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                // Set bits are drawn black (0) and clear bits white, so the image decodes as the
                // same code.
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
            }
        }
        javax.imageio.ImageIO.write(image, "png", card);
        // The picked picture comes back as a file URI, as a gallery pick would return it.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(card)));
        Activity search = Screens.next(3);
        assertTrue(search instanceof ZxingSearchDoctorActivity);
        Screens.closeHeaderAtOnce(search, R.id.ptr_frame_search_doctor);
        Screens.settle(1);
        ListView doctors = (ListView) search.findViewById(R.id.listview_search_doctor_display);
        doctors.performItemClick(null, 0, 0);
        assertEquals("李医生", Jobs.text(Screens.next(2), R.id.tv_doctor_order_detail_name));
    }

    @Test
    public void openedVipServiceIsAcceptedIntoMyConsultant() throws Exception {
        server.HealthServer.setVip("1", "1"); // the organisation opened the service for the user
        Activity opened = Jobs.open(R.id.btn_main_person, R.id.rlayout_person_center_my_consultant);
        assertTrue(opened instanceof BeOpenedHealthConsultantActivity);
        assertEquals("市第一人民医院健康管理中心", Jobs.text(opened, R.id.tv_be_opened_ha_title));
        assertEquals("6个月", Jobs.text(opened, R.id.tv_be_opened_ha_start_time));
        Activity mine = Jobs.tap(opened, R.id.btn_be_opened_ha_confirm);
        assertTrue(mine instanceof MyHealthConsultantActivity);
        // Once accepted, the consultant row opens my consultant directly.
        assertTrue(Jobs.open(R.id.btn_main_person, R.id.rlayout_person_center_my_consultant) instanceof MyHealthConsultantActivity);
        // the VIP icon shows the service's dates: from today, six months
        Activity dates = Jobs.open(R.id.btn_main_person, R.id.imgView_person_center_vip);
        java.util.Calendar c = java.util.Calendar.getInstance();
        // Locale.US keeps the digits ASCII whatever the default locale is.
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        assertEquals(f.format(c.getTime()), Jobs.text(dates, R.id.tv_be_opened_ha_start_time));
        // Calendar.add clamps the day, so a 31st six months on becomes the last day of a shorter
        // month.
        c.add(java.util.Calendar.MONTH, 6);
        assertEquals(f.format(c.getTime()), Jobs.text(dates, R.id.tv_be_opened_ha_end_time));
    }

    @Test
    public void myConsultantsGuidanceIsListed() throws Exception {
        server.HealthServer.setVip("1", "2"); // the user has a consultant
        Activity mine = Jobs.open(R.id.btn_main_person, R.id.rlayout_person_center_my_consultant);
        Activity guidance = Jobs.tap(mine, R.id.tv_my_health_consultant_guidence);
        Screens.settle(1);
        ListView list = (ListView) guidance.findViewById(R.id.listview_guidence_fragment);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("低盐低脂", Jobs.text(list.getAdapter().getView(0, null, list), R.id.tv_listitem_guidence_value));
    }

    @Test
    public void payingWithoutAServiceChosenIsRefused() throws Exception {
        Activity pay = payScreen();
        Screens.settle(1);
        Thread.sleep(1600);
        pay.findViewById(R.id.btn_pay_doctor_pay).performClick();
        // The refusal comes at once, so a short wait is enough.
        assertEquals("请选择服务项目", Jobs.toast(0.1));
        pay.finish();
        // Leaving without paying returns an empty payStatus, not "1".
        assertEquals("", shadowOf(pay).getResultIntent().getStringExtra("payStatus"));
    }
}
