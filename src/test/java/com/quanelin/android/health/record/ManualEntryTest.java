/*
 * Drives the record tab under Robolectric against a local HealthServer. Each test taps from the
 * tab to a measurement's entry form, fills its fields, submits, and checks the rating text, the
 * history listing, or the toast or dialog that refuses or questions the input. Screens.settle runs
 * after every submit and history open so that queued work and server replies finish before the
 * texts are read. Toast checks sleep 1600 ms first, since a toast within 1.5 s of the last one
 * would not be shown. HealthServer.outage, stop and start switch the server off for the failure
 * tests and must always be undone.
 */
package com.quanelin.android.health.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.BloodLipidRecordActivity;
import com.quanelin.android.health.activity.ZxingSearchDoctorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import host.Screens;
import server.HealthServer;

/** Each measurement typed by hand from the record tab is rated by the server and listed in its history. */
@RunWith(RobolectricTestRunner.class)
public class ManualEntryTest {

    /**
     * The record tab fragment, rebuilt before each test by Records.recordTab, so every test starts
     * from a fresh tab.
     */
    private Fragment tab;

    @Before
    public void setUp() throws Exception {
        tab = Records.recordTab();
    }

    /** Types the values into the fields, taps the button and lets the server answer; the screen's texts. */
    static List<String> submit(Activity screen, int button, Object... fieldsAndValues) {
        // fieldsAndValues alternates view id and text, so its length must be even. For example,
        // (R.id.a, "150", R.id.b, "95") sets two fields. An odd count throws
        // ArrayIndexOutOfBoundsException on the last id, and mixed-up types throw
        // ClassCastException. Fields not named keep their earlier text.
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            ((EditText) screen.findViewById((Integer) fieldsAndValues[i])).setText((String) fieldsAndValues[i + 1]);
        }
        // The click runs the screen's own validation and request. The 1.5 s settle lets the reply
        // arrive and the result be drawn before every text on the screen is collected.
        screen.findViewById(button).performClick();
        Screens.settle(1.5);
        return Screens.texts(screen);
    }

    /**
     * Opens the history screen through the given link on the entry form and returns its texts once
     * its list has had 1.5 s to load.
     */
    private static List<String> history(Activity screen, int link) {
        Activity history = Records.tap(screen, link);
        Screens.settle(1.5);
        return Screens.texts(history);
    }

    @Test
    public void bloodPressure() {
        // Blood pressure needs two taps: the tab item opens the record screen, and rl_enter_data
        // on that screen opens the hand entry form.
        Activity hand = Records.tap(Records.tap(tab, R.id.ky_home_list_item_blood_pressure_content_layout), R.id.rl_enter_data);
        // 150 over 95 with pulse 70 must be rated high. submit returns every text on the form, so
        // contains looks for the exact rating line.
        assertTrue(submit(hand, R.id.btn_complete, R.id.edt_blood_press_num, "150", R.id.edt_blood_press_num_low, "95",
                R.id.edt_blood_press_num_pulse, "70").contains("您的血压:偏高"));
        // Here the history is checked through the high and low views by id, so each value is
        // matched to its own field rather than found anywhere on screen.
        Activity history = Records.tap(hand, R.id.rl_left_bottom);
        Screens.settle(1.5);
        assertEquals("150", ((TextView) history.findViewById(R.id.tv_bp_history_high)).getText().toString());
        assertEquals("95", ((TextView) history.findViewById(R.id.tv_bp_history_low)).getText().toString());
    }

    @Test
    public void bloodSugar() {
        Activity hand = Records.tap(Records.tap(tab, R.id.ky_home_list_item_blood_sugar_layout), R.id.rl_enter_data);
        assertTrue(submit(hand, R.id.ky_blood_sugar_enter_submit_btn, R.id.ky_blood_sugar_enter_blood_sugar_edit, "7.2")
                .contains("血糖整体情况偏高"));
        List<String> listed = history(hand, R.id.ky_weight_history_record_btn_iv);
        // The listing must carry both the value and the period label it was saved under; the whole
        // list is the failure message.
        assertTrue(listed.toString(), listed.contains("7.2") && listed.contains("空腹"));
    }

    @Test
    public void hbA1c() {
        // HbA1c opens its form straight from the tab, with no record screen between, and the same
        // form is then submitted twice.
        Activity hand = Records.tap(tab, R.id.ky_home_list_item_cruorin_layout);
        assertTrue(submit(hand, R.id.btn_register_complete, R.id.edt_blood_red_num, "7").contains("血红蛋白整体情况偏高"));
        // A second value of 9.5 on the same form brings the high-risk advice instead of the plain
        // high rating.
        assertTrue(submit(hand, R.id.btn_register_complete, R.id.edt_blood_red_num, "9.5")
                .contains("您目前的糖化血红蛋白处于糖尿病的高危阶段,建议您到正规医院进行糖尿病的全面检查。"));
        // The history writes the value with a space and a percent sign, so the first entry of 7 is
        // found as "7 %".
        assertTrue(history(hand, R.id.rl_left).contains("7 %"));
    }

    @Test
    public void bloodLipidIsListedAndHandedBackToTheMeter() {
        Activity meter = Records.tap(tab, R.id.ky_home_list_item_blood_lipid_layout);
        // The meter screen is kept because it started the form for a result, which is handed back
        // to it below.
        Activity hand = Records.tap(meter, R.id.weight_write_data);
        assertTrue(submit(hand, R.id.ky_blood_lipid_enter_submit_btn, R.id.ky_blood_lipid_tc_edit, "6.1",
                R.id.ky_blood_lipid_tg_edit, "1.2").contains("您的血脂：异常"));
        // Robolectric does not deliver the form's result by itself, so receiveResult passes the
        // form's result intent to the meter with request code 101. The meter then shows the total
        // cholesterol, 6.1, in weight_num.
        shadowOf(meter).receiveResult(new Intent(meter, BloodLipidRecordActivity.class), 101, shadowOf(hand).getResultIntent());
        assertEquals("6.1", ((TextView) meter.findViewById(R.id.weight_num)).getText().toString());
        List<String> listed = history(hand, R.id.history);
        assertTrue(listed.toString(), listed.contains("6.1") && listed.contains("1.2") && listed.contains("异常"));
    }

    @Test
    public void theDelayedLipidAlertStillComesAfterTheScreenWasLeftAndShownAgain() {
        Activity hand = Records.tap(Records.tap(tab, R.id.ky_home_list_item_blood_lipid_layout), R.id.weight_write_data);
        // Pausing and resuming the form before the submit checks that the alert scheduled after
        // saving still appears after such a lifecycle round trip.
        Instrumentation system = new Instrumentation();
        system.callActivityOnPause(hand); // e.g. the history was opened and closed
        system.callActivityOnResume(hand);
        submit(hand, R.id.ky_blood_lipid_enter_submit_btn, R.id.ky_blood_lipid_tc_edit, "6.1", R.id.ky_blood_lipid_tg_edit, "1.2");
        Screens.settle(2.5); // the day's first lipid earns points: the alert follows the point dialog after 2 s
        TextView alert = ShadowDialog.getLatestDialog().findViewById(R.id.content_text);
        // Only the latest dialog is read. A missing content view gives null as the actual value,
        // so the assertion fails with both texts shown rather than with a NullPointerException.
        assertEquals("您可能患有偏高，建议您可向专家咨询或去医院就医！", alert == null ? null : alert.getText().toString());
    }

    /** Lipid values typed by hand and saved, then the saved result tapped; the result screen. */
    private Activity lipidResult(String tc, String tg) {
        // Saves a reading through the form, then taps the completeness view on the same form to
        // open the result screen for that reading.
        Activity hand = Records.tap(Records.tap(tab, R.id.ky_home_list_item_blood_lipid_layout), R.id.weight_write_data);
        submit(hand, R.id.ky_blood_lipid_enter_submit_btn, R.id.ky_blood_lipid_tc_edit, tc, R.id.ky_blood_lipid_tg_edit, tg);
        return Records.tap(hand, R.id.ky_blood_lipid_goal_completeness);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theLipidResultShowsTheSavedValuesAndItsRatingAndLeadsToADoctor() {
        Activity result = lipidResult("6.1", "1.2");
        // The three fields are joined with spaces, so an empty LDL field leaves a trailing space:
        // 6.1, 1.2 and "" give "6.1 1.2 ".
        assertEquals("6.1 1.2 ", text(result, R.id.ky_blood_lipid_tc_data) + " " + text(result, R.id.ky_blood_lipid_tg_data)
                + " " + text(result, R.id.ky_blood_lipid_ldl_data));
        assertEquals("您可能患有偏高，需要及时调整，建议您可向专家咨询或去医院就医！", text(result, R.id.ky_blood_lipid_introduce));
        // Tapping each_index starts the VIP check. This account is not VIP, so the app opens the
        // doctor search screen, whose intent Screens.await(3) returns.
        result.findViewById(R.id.ky_blood_lipid_each_index).performClick();
        assertEquals(ZxingSearchDoctorActivity.class.getName(), Screens.await(3).getComponent().getClassName()); // not VIP
    }

    @Test
    public void aNormalLipidResultSaysSoAndAFailedVipCheckSaysTheRequestFailed() throws Exception {
        // Sleeps first so the later failure toast is not dropped by the 1.5 s toast limit.
        Thread.sleep(1600);
        Activity result = lipidResult("4.5", "1.2");
        assertEquals("您的血脂指标正常，请继续保持！", text(result, R.id.ky_blood_lipid_introduce));
        // The outage is lifted in finally, so a click that throws cannot leave the server failing
        // for later tests.
        HealthServer.outage(true);
        try {
            result.findViewById(R.id.ky_blood_lipid_each_index).performClick();
            Screens.settle(1);
        } finally {
            HealthServer.outage(false);
        }
        // The expected text is read from the app's resources, so it follows any change to the
        // string.
        assertEquals(result.getString(R.string.default_toast_net_request_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uricAcid() {
        Activity hand = Records.tap(Records.tap(tab, R.id.ky_home_list_item_uric_acid_layout), R.id.rl_enter_data);
        // Uric acid, waist, temperature and weight forms share the post_data and weight_record
        // ids, so one submit pattern serves all four.
        assertTrue(submit(hand, R.id.post_data, R.id.weight_record, "500").contains("您的尿酸:偏高"));
        assertTrue(history(hand, R.id.history_weight).contains("500"));
    }

    @Test
    public void waist() {
        // Waist and temperature open their forms directly from the tab, with no record screen
        // between.
        Activity hand = Records.tap(tab, R.id.ky_home_list_item_waist_layout);
        assertTrue(submit(hand, R.id.post_data, R.id.weight_record, "95").contains("您的腰围：偏高"));
        assertTrue(history(hand, R.id.history_weight).contains("95"));
    }

    @Test
    public void temperature() {
        Activity hand = Records.tap(tab, R.id.ky_home_list_item_temperature_layout);
        assertTrue(submit(hand, R.id.post_data, R.id.weight_record, "36.5").contains("您的体温：正常"));
        assertTrue(history(hand, R.id.history_weight).contains("36.5"));
    }

    @Test
    public void weightWithNoEarlierWeight() {
        // An empty stored weight means there is no earlier weight to compare with, so 70 is
        // uploaded without the difference dialog.
        KYunHealthApplication.getInstance().setShareWeight("");
        Activity hand = Records.tap(Records.tap(tab, R.id.ky_home_list_item_weight_content_layout), R.id.weight_write_data);
        assertTrue(submit(hand, R.id.post_data, R.id.weight_record, "70").contains("您的体重：正常"));
        assertTrue(history(hand, R.id.history_weight).contains("70kg"));
    }

    @Test
    public void aPastedWeightLosesItsLeadingZeroAndExtraDecimals() {
        Activity hand = Records.tap(Records.tap(tab, R.id.ky_home_list_item_weight_content_layout), R.id.weight_write_data);
        EditText weight = hand.findViewById(R.id.weight_record);
        // setText runs the field's input handling: "070.55" loses its leading zero and its second
        // decimal, giving "70.5".
        weight.setText("070.55");
        assertEquals("70.5", weight.getText().toString());
    }

    @Test
    public void weightFarFromTheLastIsUploadedOnlyOnConfirm() {
        // With 60 stored, 70 differs by 10/60 ≈ 0.167, which triggers the confirm dialog instead
        // of an upload.
        KYunHealthApplication.getInstance().setShareWeight("60");
        Activity hand = Records.tap(Records.tap(tab, R.id.ky_home_list_item_weight_content_layout), R.id.weight_write_data);
        // The rating must not be shown yet, because the upload waits for the user's confirm.
        assertTrue(!submit(hand, R.id.post_data, R.id.weight_record, "70").contains("您的体重：正常"));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您本次体重测量结果和上次相差>16.7%！", ((TextView) ask.findViewById(R.id.tv_confirm_dialog_message)).getText().toString());
        // Confirming sends the held-back value; after the 1.5 s settle the normal rating appears
        // on the same form.
        ask.findViewById(R.id.btn_confirm_dialog_confirm).performClick();
        Screens.settle(1.5);
        assertTrue(Screens.texts(hand).contains("您的体重：正常"));
    }

    @Test
    public void wrongValuesAreRefusedWithTheScreensMessage() throws InterruptedException {
        Activity waist = Records.tap(tab, R.id.ky_home_list_item_waist_layout);
        Thread.sleep(1600); // ToastUtil shows at most one toast each 1.5 s
        // An empty field gets the same range message as a value outside 10 to 200.
        submit(waist, R.id.post_data, R.id.weight_record, "");
        assertEquals("腰围输入应在10-200之间", ShadowToast.getTextOfLatestToast());
        Activity temperature = Records.tap(tab, R.id.ky_home_list_item_temperature_layout);
        Thread.sleep(1600);
        // 45.5 is just above the 35 to 45 range for temperature.
        submit(temperature, R.id.post_data, R.id.weight_record, "45.5");
        assertEquals("体温输入应在35-45之间", ShadowToast.getTextOfLatestToast());
        Activity pressure = Records.tap(Records.tap(tab, R.id.ky_home_list_item_blood_pressure_content_layout), R.id.rl_enter_data);
        Thread.sleep(1600);
        // High 80 below low 95 is refused before any range or pulse check is reported.
        submit(pressure, R.id.btn_complete, R.id.edt_blood_press_num, "80", R.id.edt_blood_press_num_low, "95",
                R.id.edt_blood_press_num_pulse, "70");
        assertEquals("高压值应大于低压值", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1600);
        // Only high and pulse are set, so low still holds 95. With 120 over 95 the order check
        // passes, and the empty pulse is what gets refused.
        submit(pressure, R.id.btn_complete, R.id.edt_blood_press_num, "120", R.id.edt_blood_press_num_pulse, "");
        assertEquals("请输入脉搏", ShadowToast.getTextOfLatestToast());
        Activity sugar = Records.tap(Records.tap(tab, R.id.ky_home_list_item_blood_sugar_layout), R.id.rl_enter_data);
        Thread.sleep(1600);
        // 27 is outside the accepted blood sugar range.
        submit(sugar, R.id.ky_blood_sugar_enter_submit_btn, R.id.ky_blood_sugar_enter_blood_sugar_edit, "27");
        assertEquals("血糖值超出范围", ShadowToast.getTextOfLatestToast());
        // The refused 45.5 must never reach the temperature history. The history is opened twice,
        // once for the failure message and once for the check.
        assertTrue(history(temperature, R.id.history_weight).toString(), !history(temperature, R.id.history_weight).contains("45.5"));
    }

    @Test
    public void failedRequestShowsTheNetworkMessage() throws Exception {
        Activity hand = Records.tap(tab, R.id.ky_home_list_item_cruorin_layout);
        // With the server stopped the request cannot connect. The server is started again on
        // Records.port right after the submit, before the asserts, so later tests find it running.
        HealthServer.stop();
        Thread.sleep(1600);
        List<String> shown = submit(hand, R.id.btn_register_complete, R.id.edt_blood_red_num, "7");
        HealthServer.start(Records.port);
        assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        // The texts were captured while the server was down, so the high rating must be absent
        // from them.
        assertTrue(!shown.contains("血红蛋白整体情况偏高"));
    }
}
