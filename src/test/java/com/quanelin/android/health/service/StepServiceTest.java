package com.quanelin.android.health.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

/**
 * The step service reports today's steps as the difference from its first step-counter reading.
 */
@RunWith(RobolectricTestRunner.class)
public class StepServiceTest {

    @Test
    public void countsTodaysStepsFromTheStepCounterAndAnswersTheSportScreen() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The sensor must exist before the service is created for the service to find it.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        final List<Integer> steps = new ArrayList<Integer>();
        // The receiver is registered before the service starts, so its first broadcast is not
        // missed.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                steps.add(intent.getExtras().getInt("step"));
            }
        }, new IntentFilter("com.kaiyun.step.StepActivity"));

        Robolectric.setupService(StepService.class);
        // The step counter reports a running total. 1000 gives 0, and 1250 gives 1250 - 1000 =
        // 250.
        shadowOf(sensorManager).sendSensorEventToListeners(counter(1000));
        // Idling delivers each broadcast before the next sensor event.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(sensorManager).sendSensorEventToListeners(counter(1250));
        shadowOf(Looper.getMainLooper()).idle();
        // SportActivity.startStepService
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.kaiyun.step.StepService").putExtra("cmd", 1));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[0, 250, 250]", steps.toString());
    }

    private static SensorEvent counter(float total) {
        return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER))
                .setValues(new float[]{total}).build();
    }
}
