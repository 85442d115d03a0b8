package com.quanelin.android.health.ble;

import com.quanelin.android.health.utils.DebugLog;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.bean.PedometerCallReminderInfo;
import com.calrovia.ble.bean.PedometerEventReminder;
import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.bean.constant.PedometerPage;
import com.calrovia.ble.bean.constant.VibrationMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 计步器消息提醒与事件提醒设置。
 * <p>包含：消息提醒、来电提醒、自定义事件闹钟提醒、页面排序。
 */
public class PedometerReminderSettings {

    /**
     * 消息提醒开关。
     * @param mac      设备 MAC 地址
     * @param enable   true = 开启, false = 关闭
     * @param msgType  消息类型
     * @param listener 设置结果回调
     */
    public static void setMessageRemind(String mac, boolean enable, MessageType msgType, OnSettingListener listener) {
        DebugLog.logDebug("Message Remind >> " + enable + "; msgType=" + msgType);
        // The enable flag and message type go to the device unchanged; the result arrives only
        // through the listener.
        LsBleManager.getInstance().updateMessageRemind(mac, enable, msgType, listener);
    }

    /**
     * 来电提醒。
     * @param mac      设备 MAC 地址
     * @param enable   true = 开启, false = 关闭
     * @param listener 设置结果回调
     */
    public static void setCallRemind(String mac, boolean enable, OnSettingListener listener) {
        // Every call builds the same fixed vibration settings; callers can only choose enable, and
        // the settings are sent even when disabling.
        PedometerCallReminderInfo info = new PedometerCallReminderInfo();
        info.setRemindType(1);
        info.setVibrationDelay(3);
        info.setVibrationIntensity1(6);
        info.setVibrationIntensity2(9);
        info.setVibrationTime(8);
        info.setVibrationMode(VibrationMode.INTERMITTENT_VIBRATION2);
        LsBleManager.getInstance().updatePedometerCallRemind(mac, enable, info, listener);
    }

    /**
     * 自定义事件闹钟提醒。
     * <p>reminder 为 null 时不做任何操作。
     * @param mac      设备 MAC 地址
     * @param reminder 事件提醒信息，提醒内容与震动参数会被覆盖
     * @param listener 设置结果回调
     */
    public static void setEventReminder(String mac, PedometerEventReminder reminder, OnSettingListener listener) {
        // A null reminder returns without calling the listener, so the caller gets neither
        // onSuccess nor onFailure.
        if (reminder == null) return;
        // This overwrites fields on the caller's own object, so the caller's content and vibration
        // settings are replaced before the reminder is sent.
        reminder.setReminderContent("闹钟");
        reminder.setVibrationMode(VibrationMode.INTERMITTENT_VIBRATION1);
        reminder.setVibrationIntensity1(8);
        reminder.setVibrationIntensity2(6);
        LsBleManager.getInstance().updatePedometerEventReminder(mac, reminder, listener);
    }

    /** 记录页面排序是否已设置成功（成功后不再重复设置） */
    private static boolean pageSequenceApplied = false;

    /**
     * 设置设备页面排序。
     * <p>默认顺序：时间 → 电量 → 步数 → 距离 → 卡路里 → 心率 → 跑步。
     * <p>通过 {@link #pageSequenceApplied} 标志，设置成功后不再重复发送命令。
     *
     * @param mac 设备 MAC 地址
     */
    public static void setPageSequence(String mac) {
        // The flag is static and shared by every MAC, so after one device succeeds, calls for any
        // other device send nothing.
        if (!pageSequenceApplied) {
            // The device shows pages in the order they are added here.
            List<PedometerPage> setting = new ArrayList<>();
            setting.add(PedometerPage.TIME);
            setting.add(PedometerPage.BATTERY);
            setting.add(PedometerPage.STEP);
            setting.add(PedometerPage.DISTANCE);
            setting.add(PedometerPage.CALORIE);
            setting.add(PedometerPage.HEARTRATE);
            setting.add(PedometerPage.RUNNING);
            LsBleManager.getInstance().updatePedometerPageSequence(mac, setting, new OnSettingListener() {
                @Override
                public void onSuccess(String mac) {
                    // Set only on success, so after a failure the next call resends the whole
                    // sequence.
                    pageSequenceApplied = true;
                    DebugLog.logDebug("B2手环电量界面设置成功");
                }
                @Override
                public void onFailure(int i) {
                    DebugLog.logDebug("B2手环电量界面设置失败" + i);
                }
            });
        }
    }
}
