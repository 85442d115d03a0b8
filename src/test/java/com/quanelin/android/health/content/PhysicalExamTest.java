package com.quanelin.android.health.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;

import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.AddTJReportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.Jobs;
import host.Screens;

/** My physical exam (person tab), its report page: posting a report needs a date, and a past one. */
@RunWith(RobolectricTestRunner.class)
public class PhysicalExamTest {

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
    }

    private static Activity addReport() throws Exception {
        Activity exam = Jobs.open(R.id.btn_main_person, R.id.rlayout_person_center_my_medical_report);
        ((ViewPager) exam.findViewById(R.id.view_pager_physical_exam)).setCurrentItem(2);
        Screens.settle(1);
        Activity add = Jobs.tap(exam, R.id.rl_post_report);
        assertTrue(add instanceof AddTJReportActivity);
        return add;
    }

    private static void pickDate(Activity add, int year, int month, int day) {
        add.findViewById(R.id.editSelectTime).performClick();
        Screens.settle(0.2);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "确定"
    }

    @Test
    public void reportNeedsAPastDate() throws Exception {
        Activity add = addReport();
        Thread.sleep(1600);
        add.findViewById(R.id.bntUploadReport).performClick();
        assertEquals("请选择日期", Jobs.toast(0.1));

        Thread.sleep(1600);
        pickDate(add, 2099, 0, 15);
        assertEquals("请选择过去日期", Jobs.toast(0.1));

        pickDate(add, 2020, 0, 15);
        Screens.settle(1);
        assertEquals("2020-01-15", Jobs.text(add, R.id.editSelectTime));
    }
}
