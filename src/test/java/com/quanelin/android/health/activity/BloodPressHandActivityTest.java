package com.quanelin.android.health.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.history.KYHistoryBloodPressureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.HealthServer;

/** A blood pressure typed by hand is posted to the server, rated, and comes back in the blood pressure history. */
@RunWith(RobolectricTestRunner.class)
public class BloodPressHandActivityTest {
    private String saved;

    @After
    public void restore() {
        if (saved == null) System.clearProperty("health.server"); else System.setProperty("health.server", saved);
        com.squareup.leakcanary.internal.LeakCanaryInternals.installedRefWatcher = null;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void handReadingIsSavedAndListed() throws Exception {
        saved = System.getProperty("health.server");
        HealthServer.start();
        BloodPressHandActivity hand = Robolectric.buildActivity(BloodPressHandActivity.class).setup().get();
        KYunHealthApplication app = (KYunHealthApplication) hand.getApplication();
        app.setLoginId("1");
        ((EditText) hand.findViewById(R.id.edt_blood_press_num)).setText("150");
        ((EditText) hand.findViewById(R.id.edt_blood_press_num_low)).setText("95");
        ((EditText) hand.findViewById(R.id.edt_blood_press_num_pulse)).setText("70");
        hand.findViewById(R.id.btn_complete).performClick();
        waitFor(() -> "150".equals(app.getHighPress()));
        assertEquals("1", app.getType());

        KYHistoryBloodPressureActivity history = Robolectric.buildActivity(KYHistoryBloodPressureActivity.class).setup().get();
        TextView high = history.findViewById(R.id.tv_bp_history_high);
        waitFor(() -> "150".equals(high.getText().toString()));
        assertEquals("150", high.getText().toString());
        assertEquals("95", ((TextView) history.findViewById(R.id.tv_bp_history_low)).getText().toString());
    }
}
