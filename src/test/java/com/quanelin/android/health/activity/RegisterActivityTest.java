/*
 * Checks under Robolectric that the register screen, opened with isRegister set to true, refuses a
 * seven-digit mobile number with a toast when the captcha button is tapped, and that the button
 * stays enabled because no request was sent.
 */
package com.quanelin.android.health.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.quanelin.android.health.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void aWrongMobileIsRefusedBeforeAnyCodeIsAskedFor() throws InterruptedException {
        Thread.sleep(1600); // ToastUtil shows at most one toast each 1.5 s, and the test before may have shown one
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and accept clicks.
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("isRegister", true)).setup().get();
        ((EditText) activity.findViewById(R.id.et_register_mobile)).setText("1380000");
        Button captcha = (Button) activity.findViewById(R.id.btn_register_captcha);

        captcha.performClick();

        // The shortened number fails the format check, so the latest toast must be that message
        // and not a request result.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // 发出请求时按钮会变灰
        assertTrue(captcha.isEnabled());
    }
}
