package com.quanelin.android.health.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 手机计步服务：用计步传感器统计今天的步数。
 * 收到本地广播 "com.kaiyun.step.StepService"（cmd 1）或步数变化时，以 "com.kaiyun.step.StepActivity" 广播 step
 */
public class StepService extends Service implements SensorEventListener {

    public static final String ACTION_COMMAND = "com.kaiyun.step.StepService";
    public static final String ACTION_STEP = "com.kaiyun.step.StepActivity";

    private static final String PREFS = "step_service";
    private static final String KEY_DAY = "day";
    private static final String KEY_BASE = "base";

    private SensorManager sensorManager;
    private SharedPreferences prefs;
    private int steps;

    /**
     * Lets other components ask for the current count without waiting for a sensor event.
     */
    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("cmd", 0) == 1) {
                sendSteps();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Without a step-counter sensor nothing is registered, and steps stays 0. A cmd 1 request
        // still answers with that 0.
        Sensor counter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (counter != null) {
            sensorManager.registerListener(this, counter, SensorManager.SENSOR_DELAY_NORMAL);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, new IntentFilter(ACTION_COMMAND));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // 计步传感器给的是开机以来的总步数，今天的步数 = 总步数 - 今天第一次读到的总步数
        int total = (int) event.values[0];
        // The day key is compared with the stored one, so the base changes at local midnight.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        int base = prefs.getInt(KEY_BASE, -1);
        // The base is reset on a new day, on first run (base -1), or when total falls below base,
        // which happens when the since-boot counter restarts. The first reading after a reset
        // counts as 0 steps.
        if (!today.equals(prefs.getString(KEY_DAY, "")) || base < 0 || total < base) {
            base = total;
            prefs.edit().putString(KEY_DAY, today).putInt(KEY_BASE, base).apply();
        }
        // Example: base 5000 and total 5230 give 230 steps.
        steps = total - base;
        sendSteps();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void sendSteps() {
        Intent intent = new Intent(ACTION_STEP);
        intent.putExtra("step", steps);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
