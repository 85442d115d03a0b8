package com.quanelin.android.health.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.quanelin.android.health.R;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.utils.AppConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.HealthServer;

@RunWith(RobolectricTestRunner.class)
public class BindFatDeviceActivityTest {
    private String saved;

    @After
    public void restore() throws InterruptedException {
        // let the next test's toast show
        Thread.sleep(1600);
        // An unset property is cleared instead of set, since System.setProperty rejects a null
        // value.
        if (saved == null) System.clearProperty("health.server"); else System.setProperty("health.server", saved);
    }

    private BindFatDeviceActivity bindLsFit(String userId) throws Exception {
        // Captured before HealthServer.start so restore puts back the value the property had
        // before this test.
        saved = System.getProperty("health.server");
        HealthServer.start();
        KYunHealthApplication.getInstance().setLoginId(userId);
        BindFatDeviceActivity activity = Robolectric.setupActivity(BindFatDeviceActivity.class);
        // ToastUtil shows at most one toast in 1.5 s
        Thread.sleep(1600);
        // Clears earlier toasts so the loop below waits for the toast this click produces.
        ShadowToast.reset();
        activity.findViewById(R.id.ll_bind_device_fat2).performClick();
        // Polls for up to 50 × 100 ms = 5 s, idling the main looper each round so the bind result
        // posted to it runs.
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void lsScaleIsBoundAndMarked() throws Exception {
        BindFatDeviceActivity activity = bindLsFit("1");

        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("LSFit", KYunHealthApplication.getInstance().getStringData(AppConstants.FAT_NAME, ""));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_bind_device_fat2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_bind_device_fat1).getVisibility());
    }

    @Test
    public void refusedBindingLeavesNothingMarked() throws Exception {
        BindFatDeviceActivity activity = bindLsFit("404");

        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        // The "" default also comes back for a key never written, so this holds whether nothing or
        // an empty name was stored.
        assertEquals("", KYunHealthApplication.getInstance().getStringData(AppConstants.FAT_NAME, ""));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_bind_device_fat2).getVisibility());
    }
}
