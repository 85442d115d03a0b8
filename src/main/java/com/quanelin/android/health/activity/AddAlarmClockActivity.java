/*
 * Edits one alarm slot on a paired wristband. The user picks hour and minute on wheels, repeat
 * days through SetClockRepeatActivity, and a vibration length from a popup. Saving writes a
 * PedometerEventReminder to the band and, only after the band accepts it, posts the same values to
 * /device/clock. Deleting follows the same pattern with /device/removeClock. Both actions need a
 * connected device and otherwise offer a connect dialog. setupViews reads the "title", "index" and
 * "clock" extras; initViews copies an existing ClockEntity into the fields and sets up the wheels;
 * setListeners obtains the PedometerSyncManager that every save, delete and connect path uses.
 * clockTime ("HH:mm") and the four repeat fields are the shared state that the wheel listeners,
 * the repeat result and both band writes read and update.
 */
package com.quanelin.android.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.adapter.NumericWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.google.gson.Gson;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.ble.BleCallbackAdapter;
import com.quanelin.android.health.ble.DurationFormatter;
import com.quanelin.android.health.ble.PedometerReminderSettings;
import com.quanelin.android.health.ble.PedometerSyncManager;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.ClockEntity;
import com.quanelin.android.health.utils.AppConstants;
import com.quanelin.android.health.utils.DateUtils2;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.view.OptionPopupWindow;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.bean.PedometerEventReminder;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.WeekDay;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

public class AddAlarmClockActivity extends BaseActivity {


    @BindView(R.id.actionBar)
    ActionBar actionBar;
    @BindView(R.id.wheel_add_clock_h)
    WheelView wheelAddClockH;
    @BindView(R.id.wheel_add_clock_m)
    WheelView wheelAddClockM;
    @BindView(R.id.tv_add_clock_repeat)
    TextView tvAddClockRepeat;
    @BindView(R.id.tv_add_clock_vibrate)
    TextView tvAddClockVibrate;

    @BindView(R.id.btn_clock_delete)
    Button btnDelete;
    /**
     * Filled with the three choices on the first tap of the vibrate row and then reused.
     */
    private List<String> vibrateOptions = new ArrayList<>();
    private OptionPopupWindow vibratePopup;
    private String title;
    private PedometerSyncManager bleManager;
    private String deviceId;
    /**
     * Seconds the band vibrates: 15 by default, 15, 30 or 60 from the popup, or the stored clock's
     * "space" value.
     */
    private int vibrateSeconds=15;
    private int repeatType=0;   //提醒重复的类型：0是不重复，1是部分天数，2是工作日（周一到周五），3是周末（周六周天），4是每天
    /**
     * WeekDay list sent to the band. It is always rebuilt from repeatDayIds by buildRepeatDays.
     */
    private List<WeekDay> repeatDays = new ArrayList<>();   //提醒重复天
    /**
     * Slot number kept as a string and turned into a number with Integer.parseInt at save and
     * delete, so a non-numeric value throws NumberFormatException there.
     */
    private String clockIndex="1";
    private KYunHealthApplication app;
    private ClockEntity clockEntity;
    /**
     * Empty for a new clock; otherwise it is the stored clock's id, and it is sent as "id" on save
     * and delete.
     */
    private String clockId="";
    /**
     * Day digits where 0 is Monday and 6 is Sunday. They are matched with contains(), so any
     * separator is ignored; "0,2,4" gives Monday, Wednesday and Friday.
     */
    private String repeatDayIds="";
    private String repeatText="不重复";
    /**
     * Kept as "HH:mm" by the wheel listener. Saving is refused with a toast while it is empty.
     */
    private String clockTime="";
    /**
     * Only "1" enables the reminder on the band; any other value writes it as disabled.
     */
    private String clockStatus="1";
    /**
     * Any state other than CONNECTING closes the progress dialog opened by the connect dialog,
     * whether the connection worked or failed.
     */
    private BleCallbackAdapter connectListener=new BleCallbackAdapter(){

        @Override
        public void onConnectStateChanged(DeviceConnectState state, String mac) {
            DebugLog.logDebugWithTag(AddAlarmClockActivity.class.getSimpleName(),"手环连接状态:" + state.toString());
            if (!state.equals(DeviceConnectState.CONNECTING))
            {
                DialogUtils.dismissProgress();
            }
        }
    };
    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_alarm_clock;
    }

    @Override
    protected void setupViews() {
        ButterKnife.bind(this);
        app=KYunHealthApplication.getInstance();
        deviceId=app.getStringData(AppConstants.LS_ZIVA_MAC_ADDRESS,"");
        Bundle bundle=getIntent().getExtras();
        // With no extras at all, each value falls back to its default. The two-argument getString
        // also covers a missing key.
        title=bundle==null?"添加闹钟":bundle.getString("title","添加闹钟");
        clockIndex=bundle==null?"1":bundle.getString("index","1");
        clockEntity=bundle==null?null:(ClockEntity)bundle.getSerializable("clock");
        actionBar.setTitle(title);
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return R.drawable.actionbar_item_action_2btn_selector;
            }

            @Override
            public void onAction(View v) {
                AddAlarmClockActivity.this.finish();
            }
        });
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return R.drawable.personal_info_ok_save_selector;
            }

            @Override
            public void onAction(View v) {
                // The device check comes first; the time check runs only when the band is
                // connected.
                if (bleManager.isDeviceConnected(deviceId)) {
                    if (TextUtils.isEmpty(clockTime)) {
                        ToastUtil.showToast(app, "请设置闹钟时间");
                    } else {
                        saveClock();
                    }
                } else {
                    showConnectDialog();
                }
            }
        });
    }

    private void saveClock() {
        // This progress dialog is closed in onFailure, in onError, or first thing in
        // handleResponse.
        DialogUtils.showProgress(this, true, "正在设置闹钟...");
        PedometerEventReminder reminder = new PedometerEventReminder();
        reminder.setIndex(Integer.parseInt(clockIndex));
        reminder.setEnable(TextUtils.equals("1", clockStatus));
        int hour=DurationFormatter.parseHour(clockTime);
        int min=DurationFormatter.parseMinute(clockTime);
        reminder.setTime(hour, min);
        reminder.setRepeatDay(repeatDays);
        reminder.setVibrationDuration(vibrateSeconds);
        // The band is written before the server. The post runs only in onSuccess, so a band
        // failure leaves the server record untouched.
        PedometerReminderSettings.setEventReminder(deviceId, reminder, new OnSettingListener() {
            @Override
            public void onSuccess(String mac) {
                // type and space are sent as decimal strings, and typeName sends the repeat label
                // the user saw.
                HttpUtils.post("/device/clock")
                        .addParams("id", clockId)
                        .addParams("deviceId", deviceId)
                        .addParams("clockIndex", clockIndex)
                        .addParams("userId",app.getLoginId())
                        .addParams("days", repeatDayIds)
                        .addParams("status", clockStatus)
                        .addParams("type", repeatType+"")
                        .addParams("typeName", repeatText)
                        .addParams("space", vibrateSeconds+"")
                        .addParams("clockTime", clockTime)
                        .build()
                        .execute(new StringCallback() {

                            @Override
                            public void onResponse(String response, int id) {
                                handleResponse(response, id);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtil.showToastResource(app,R.string.default_toast_net_request_failed);
                                DialogUtils.dismissProgress();
                            }

                            public void handleResponse(String body, int id) {
                                DialogUtils.dismissProgress();
                                // Gson returns null for an empty body, and a malformed body is mapped
                                // to null too; both are reported as a server error.
                                BaseEntity entity = HttpUtils.parse(body, BaseEntity.class);
                                if (entity == null) {
                                    ToastUtil.showToastResource(app,R.string.default_toast_server_back_error);
                                    return;
                                }
                                // Only code "200" returns RESULT_OK and closes the screen. Any
                                // other code leaves the screen open with the progress dialog
                                // already closed.
                                if ("200".equals(entity.getCode())) {
                                    ToastUtil.showToast(app, "闹钟设置成功");
                                    setResult(RESULT_OK);
                                    AddAlarmClockActivity.this.finish();
                                }
                            }
                        });
            }

            @Override
            public void onFailure(int code) {
                DialogUtils.dismissProgress();
                ToastUtil.showToast(app, "闹钟设置失败" + code);
            }

            @Override
            public void onConfigInfo(Object info) {
            }
        }) ;

    }

    /**
     * 删除闹钟：先关闭手环上该位置的闹钟，再从服务器删除
     */
    private void deleteClock() {
        // Writes the same slot with enable false and the current time, days and vibration, so the
        // slot stays filled but silent.
        PedometerEventReminder reminder = new PedometerEventReminder();
        reminder.setIndex(Integer.parseInt(clockIndex));
        reminder.setEnable(false);
        reminder.setTime(DurationFormatter.parseHour(clockTime), DurationFormatter.parseMinute(clockTime));
        reminder.setRepeatDay(repeatDays);
        reminder.setVibrationDuration(vibrateSeconds);
        PedometerReminderSettings.setEventReminder(deviceId, reminder, new OnSettingListener() {
            @Override
            public void onSuccess(String mac) {
                HttpUtils.post("/device/removeClock")
                        .addParams("id", clockId)
                        .addParams("deviceId", deviceId)
                        .addParams("userId", app.getLoginId())
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onResponse(String response, int id) {
                                BaseEntity entity = HttpUtils.parse(response, BaseEntity.class);
                                if (entity == null) {
                                    ToastUtil.showToastResource(app, R.string.default_toast_server_back_error);
                                } else if ("200".equals(entity.getCode())) {
                                    ToastUtil.showToast(app, "闹钟已删除");
                                    setResult(RESULT_OK);
                                    AddAlarmClockActivity.this.finish();
                                } else {
                                    // A non-200 reply shows the server's own description text.
                                    ToastUtil.showToast(app, entity.getDescription());
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtil.showToastResource(app, R.string.default_toast_net_request_failed);
                            }
                        });
            }

            @Override
            public void onFailure(int code) {
                ToastUtil.showToast(app, "闹钟删除失败" + code);
            }
        });
    }

    @Override
    protected void initViews() {
        // An existing clock overrides the defaults. type and space go through Integer.parseInt, so
        // non-numeric values throw here.
        if (clockEntity!=null){
            clockId=clockEntity.getId();
            clockTime=clockEntity.getClockTime();
            // A stored clock with an empty index falls back to slot "1".
            clockIndex=TextUtils.isEmpty(clockEntity.getClockIndex())?"1":clockEntity.getClockIndex();
            repeatText=clockEntity.getTypeName();
            repeatDayIds=clockEntity.getDays();
            repeatType=Integer.parseInt(clockEntity.getType());
            vibrateSeconds=Integer.parseInt(clockEntity.getSpace());
            clockStatus=clockEntity.getStatus();
            // isAdd true only maps day digits to WeekDay values, so the stored type and label are
            // kept as they are.
            repeatDays=buildRepeatDays(true);
        } else {
            // A new clock starts at the current time, formatted by DateUtils2.formatTime.
            clockTime=DateUtils2.formatTime(Calendar.getInstance().getTime());
        }
        // Cyclic wheels wrap around, so scrolling past 23 returns to 0 and past 59 returns to 0.
        wheelAddClockH.setCyclic(true);
        wheelAddClockM.setCyclic(true);
        wheelAddClockH.setAdapter(new NumericWheelAdapter(0,23));
        // Both ranges start at 0, so the item index equals the value; for "07:30", items 7 and 30
        // are selected.
        wheelAddClockH.setCurrentItem(DurationFormatter.parseHour(clockTime));
        wheelAddClockM.setAdapter(new NumericWheelAdapter(0,59));
        wheelAddClockM.setCurrentItem(DurationFormatter.parseMinute(clockTime));
        wheelAddClockH.setLineSpacingMultiplier(2.0f);
        wheelAddClockM.setLineSpacingMultiplier(2.0f);
        setWheelListener(wheelAddClockH);
        setWheelListener(wheelAddClockM);
        tvAddClockRepeat.setText(repeatText);
        tvAddClockVibrate.setText(vibrateSeconds+"秒");
    }

    private void setWheelListener(WheelView wheel) {
        wheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Both wheels are read whatever wheel fired, and single digits are padded; hour 7
                // and minute 5 give "07:05".
                String h=wheelAddClockH.getAdapter().getItem(wheelAddClockH.getCurrentItem()).toString();
                String m=wheelAddClockM.getAdapter().getItem(wheelAddClockM.getCurrentItem()).toString();
                h=h.length()==1?"0"+h:h;
                m=m.length()==1?"0"+m:m;
                clockTime=h+":"+m;
            }
        });
    }

    private void showConnectDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(AddAlarmClockActivity.this);
        dialog.setTitleText("提示");
        dialog.setMessage("连接" + getResources().getString(R.string.str_ky_wristband_b2));
        dialog.setCancelText(getString(R.string.ky_str_dialog_cancle));
        dialog.setConfirmText(getString(R.string.ky_str_dialog_confirm));
        dialog.setCancelButtonVisible(true);
        dialog.setCancelListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog confirmDialog) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog confirmDialog) {
                dialog.dismiss();
                DialogUtils.showProgress(AddAlarmClockActivity.this, true, "正在连接手环...");
                // Every status reported to this listener, whatever its value, closes the progress
                // dialog and shows the Bluetooth-unavailable toast.
                bleManager.startSearch(app, 2, new PedometerSyncManager.SyncStatusListener() {
                    @Override
                    public void onStatusChanged(int status) {
                        DialogUtils.dismissProgress();
                        ToastUtil.showToast(app, "当前蓝牙不可用");
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    protected void setListeners() {
        // Every band call in this screen goes through this instance, so it must be set before any
        // save, delete or connect click.
        bleManager = PedometerSyncManager.getInstance();
        // Registers connectListener so connection changes can close the progress dialog.
        bleManager.attach(null,connectListener);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {

    }

    @OnClick({R.id.ll_add_clock_repeat, R.id.ll_add_clock_vibrate, R.id.tv_add_clock_repeat, R.id.btn_clock_delete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_add_clock_repeat:
                Bundle bundle = new Bundle();
                bundle.putString("repeatDayId",repeatDayIds);
                bundle.putInt("mRepeat",repeatType);
                // Request code 5454 is matched in onActivityResult. The current ids and type are
                // passed to the repeat screen.
                openActivityForResult(SetClockRepeatActivity.class,5454,bundle);
                break;
            case R.id.btn_clock_delete:
                if (bleManager.isDeviceConnected(deviceId)) {
                    deleteClock();
                } else {
                    showConnectDialog();
                }
                break;
            case R.id.ll_add_clock_vibrate:
                if(vibrateOptions.size()==0) {
                    vibrateOptions.add("15秒");
                    vibrateOptions.add("30秒");
                    vibrateOptions.add("60秒");
                }
                if (vibratePopup==null)
                    vibratePopup=new OptionPopupWindow(this, vibrateOptions, new OptionPopupWindow.OnOptionSelectListener() {
                        @Override
                        public void onOptionSelected(String option, int position) {
                            tvAddClockVibrate.setText(option);
                            // Drops the trailing unit character: "30秒" becomes "30", so
                            // vibrateSeconds is 30.
                            vibrateSeconds = Integer.parseInt(option.substring(0, option.length() - 1));
                            vibratePopup.dismiss();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                vibratePopup.showAtLocation((View) findViewById(R.id.ll_add_clock), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            default:
                break;
        }
    }
    /**
     * With repeatType 0 the result is an empty list. Otherwise each digit found adds its day in
     * Monday-to-Sunday order. With isAdd false, the counts of weekdays and weekend days can also
     * rewrite repeatType and repeatText; for example "0,1,2,3,4" gives workday 5 and count 0, so
     * type 2 with the label "工作日".
     */
    private List<WeekDay> buildRepeatDays(boolean isAdd) {
        List<WeekDay> days=new ArrayList<>();;
        if (repeatType!=0) {
            int count=0;
            int workday=0;
            if (isAdd) {
                if (repeatDayIds.contains("0"))
                    days.add(WeekDay.MONDAY);
                if (repeatDayIds.contains("1"))
                    days.add(WeekDay.TUESDAY);
                if (repeatDayIds.contains("2"))
                    days.add(WeekDay.WEDNESDAY);
                if (repeatDayIds.contains("3"))
                    days.add(WeekDay.THURSDAY);
                if (repeatDayIds.contains("4"))
                    days.add(WeekDay.FRIDAY);
                if (repeatDayIds.contains("5"))
                    days.add(WeekDay.SATURDAY);
                if (repeatDayIds.contains("6"))
                    days.add(WeekDay.SUNDAY);
            } else {
                if (repeatDayIds.contains("0")) {
                    days.add(WeekDay.MONDAY);
                    workday=workday+1;
                }
                if (repeatDayIds.contains("1")) {
                    days.add(WeekDay.TUESDAY);
                    workday=workday+1;
                }
                if (repeatDayIds.contains("2")) {
                    days.add(WeekDay.WEDNESDAY);
                    workday=workday+1;
                }
                if (repeatDayIds.contains("3")) {
                    days.add(WeekDay.THURSDAY);
                    workday=workday+1;
                }
                if (repeatDayIds.contains("4")) {
                    days.add(WeekDay.FRIDAY);
                    workday=workday+1;
                }
                if (repeatDayIds.contains("5")) {
                    days.add(WeekDay.SATURDAY);
                    count=count+1;
                }
                if (repeatDayIds.contains("6")) {
                    days.add(WeekDay.SUNDAY);
                    count=count+1;
                }
                // The every-day test must come first, because all seven days also meet count==2
                // and workday==5 on their own.
                if (count==2 && workday==5) {
                    repeatType=4;
                    repeatText="每天";
                } else  if (count==2) {
                    repeatText="周末";
                    repeatType=3;
                } else if (workday==5){
                    repeatText="工作日";
                    repeatType=2;
                }
            }
        }
        return days;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An empty or "no" result means no repeat and clears the ids. Any other result sets type
        // 1, takes the text as the label and reads the ids from "resultIds".
        // buildRepeatDays(false) may then promote the type to 2, 3 or 4.
        if (requestCode == 5454 && resultCode == RESULT_OK) {
            Bundle bundle=data.getExtras();
            if (bundle!=null){
                String result=bundle.getString("result");
                repeatDays.clear();
                if (TextUtils.isEmpty(result) || TextUtils.equals("no",result)){
                    repeatText="不重复";
                    repeatType=0;
                    repeatDayIds="";
                }else {
                    repeatType=1;
                    repeatText=result;
                    repeatDayIds = bundle.getString("resultIds");
                }
                repeatDays=buildRepeatDays(false);
                tvAddClockRepeat.setText(repeatText);
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Scanning is stopped both through LsBleManager directly and through the sync manager's
        // stopSearch2.
        LsBleManager.getInstance().stopSearch();//停止蓝牙扫描
        if(connectListener!=null){
            connectListener=null;
        }
        bleManager.stopSearch2();
        super.onDestroy();

    }
}
