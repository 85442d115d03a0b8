/*
 * Lets the user view and edit a wristband's sedentary reminder (on/off switch, reminder interval
 * in hours, start and end time, repeat weekdays) and sends it both to the band over BLE and to the
 * server. loadData fetches the stored settings and fills the labels, the switch and the weekday
 * tags. The picker, popup and tag callbacks then update the shared fields startTime, endTime,
 * frequency, daysText and repeatDays, which saveSettings reads. Saving needs a connected band:
 * saveSettings writes to the band first and posts the same values to the server only after the
 * band reports success. It finishes with RESULT_OK and the switch state when the server answers
 * code 200; without a connection, the save icon offers a connect dialog instead.
 */
package com.quanelin.android.health.activity;

import android.content.Intent;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.ArraySet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.ble.PedometerSyncManager;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.LsWristbandEntity;
import com.quanelin.android.health.utils.AppConstants;
import com.quanelin.android.health.utils.DateUtils2;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.view.OptionPopupWindow;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.bean.PedometerSedentaryInfo;
import com.calrovia.ble.bean.constant.VibrationMode;
import com.calrovia.ble.bean.constant.WeekDay;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import okhttp3.Call;

/**
 * Limited to API 23 and above, the level at which the platform class android.util.ArraySet, used
 * for selectedDays, became available.
 */
@RequiresApi(api = 23)
public class LSSedentaryActivity extends BaseActivity {
    @BindView(R.id.action_bar)
    ActionBar actionBar;
    @BindView(R.id.sb_ls_sedentary_off_on)
    Switch sb_OffOn;
    @BindView(R.id.tv_ls_sedentary_frequency)
    TextView tv_Frequency;
    @BindView(R.id.tv_ls_sedentary_start_time)
    TextView tv_StartTime;
    @BindView(R.id.tv_ls_sedentary_end_time)
    TextView tv_EndTime;
    @BindView(R.id.tfl_ls_sedentary)
    TagFlowLayout tfl_Sedentary;
    private OptionPopupWindow frequencyPopup;
    private TimePickerView timePicker;
    /**
     * Tag labels for the weekday flow layout; index 0 is Monday through index 6 Sunday, the same
     * position-to-WeekDay mapping used in initViews and loadData.
     */
    private String[] weekDayNames = new String[]{"一", "二", "三", "四", "五", "六", "日"};
    /**
     * Filled on the first tap of the frequency row with three hour options; each label begins with
     * a single digit that onViewClicked parses back into frequency.
     */
    private List<String> frequencyOptions = new ArrayList<>();
    /**
     * Tag positions (0 to 6) rebuilt by loadData and handed to the tag adapter to show the stored
     * days as selected.
     */
    private Set<Integer> selectedDays = new ArraySet<>();
    /**
     * Start of the reminder window as time text; it seeds the picker, is checked against endTime
     * and frequency, and is sent to both band and server.
     */
    private String startTime = "8:00";
    private String endTime = "18:00";
    /**
     * Comma-separated selected positions, either built from the tag set's text or taken as-is from
     * the server's days value; posted as the days parameter.
     */
    private String daysText = "";
    /**
     * Server record id filled by loadData; stays empty until a record is loaded and is posted as
     * id when saving.
     */
    private String wristbandId = "";
    /**
     * Initial switch state applied in initViews; loadData later sets the switch directly from the
     * server status.
     */
    private boolean enabled = false;
    /**
     * Reminder interval in hours; saveSettings turns it into minutes for the band, and
     * showTimePicker uses it to validate the start/end window.
     */
    private int frequency = 1;
    /**
     * Obtained in setListeners; used to test the connection before saving and to start a search
     * when the band is not connected.
     */
    private PedometerSyncManager bleHelper;
    /**
     * Band address read from app storage in setupViews, defaulting to an empty string; it
     * identifies the device in every BLE call and server request here.
     */
    private String deviceMac;
    private TagAdapter<String> tagAdapter;
    private KYunHealthApplication app;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_lssedentary;
    }

    /**
     * WeekDay values sent to the band; the tag listener and loadData each clear and rebuild it, so
     * it mirrors the latest selection rather than accumulating days.
     */
    private List<WeekDay> repeatDays = new ArrayList<>();

    /**
     * Binds the views, reads the stored band address and wires the action bar: back finishes the
     * screen, and the save icon either saves or offers to connect.
     */
    @Override
    protected void setupViews() {
        // Must run before any bound field is used; it assigns actionBar and the other @BindView
        // fields.
        ButterKnife.bind(this);
        app = KYunHealthApplication.getInstance();
        deviceMac = app.getStringData(AppConstants.LS_ZIVA_MAC_ADDRESS, "");
        actionBar.setTitle(getString(R.string.str_alarm_sedentary));
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View v) {
                finish();
            }
        });
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return R.drawable.personal_info_ok_save_selector;
            }

            @Override
            public void onAction(View v) {
                // Saving proceeds only with a live connection; after connecting through the dialog
                // the user has to tap save again, since connectWristband does not call
                // saveSettings.
                if (bleHelper.isDeviceConnected(deviceMac)) {
                    if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
                        ToastUtil.showToast(app, "请选择开始和结束时间");
                        return;
                    }
                    // The progress dialog is dismissed by the BLE failure callback or by the
                    // server response or error callback that ends the save.
                    DialogUtils.showProgress(LSSedentaryActivity.this, true, "正在设置...");
                    saveSettings();
                } else {
                    connectWristband();
                }
            }
        });
    }

    //保存久坐设置
    private void saveSettings() {
        // Captured once so the band and the server's status field receive the same on/off value
        // even if the switch changes while the request is pending.
        final boolean switchOn = sb_OffOn.isChecked();
        // The minute threshold is frequency * 60, e.g. a 2-hour choice gives 120; the record's own
        // reminder flag is set to true, and the on/off choice travels as the separate switchOn
        // argument of updatePedometerSedentary.
        final PedometerSedentaryInfo pedometerSedentaryInfo = new PedometerSedentaryInfo();
        //久坐报警提醒开关。true表示打开，false表示关闭
        pedometerSedentaryInfo.setEnableSedentaryReminder(true);
        //久坐报警提醒的起始时间
        pedometerSedentaryInfo.setReminderStartTime(startTime);
        //久坐报警提醒的结束时间
        pedometerSedentaryInfo.setReminderEndTime(endTime);
        //设置久坐多少分钟时提醒
        pedometerSedentaryInfo.setEnableSedentaryTime(frequency * 60);
        //设置久坐的振动时间
        pedometerSedentaryInfo.setVibrationDuration(15);
        //久坐提醒的振动模式
        pedometerSedentaryInfo.setVibrationMode(VibrationMode.INTERMITTENT_VIBRATION2);
        //间歇模式2的振动强度
        pedometerSedentaryInfo.setVibrationIntensity2(7);
        //间歇模式1的振动强度
        pedometerSedentaryInfo.setVibrationIntensity1(5);
        // Uses repeatDays, the WeekDay list kept by the tag listener or loadData, not the daysText
        // string that goes to the server.
        pedometerSedentaryInfo.setRepeatDay(repeatDays);
        // The band API takes a list of records; a single record is sent.
        List<PedometerSedentaryInfo> sedentary = new ArrayList<PedometerSedentaryInfo>();
        sedentary.add(pedometerSedentaryInfo);

        // The server is updated only inside onSuccess, so a band-side failure leaves the server
        // record unchanged.
        LsBleManager.getInstance().updatePedometerSedentary(deviceMac, switchOn, sedentary, new OnSettingListener() {
            @Override
            public void onSuccess(String value) {
                // status is "1" or "0" from the captured switch, quantity is the hour count as
                // text, and days is the comma-separated position string from daysText.
                HttpUtils.post("/device/sitRemind")
                        .addParams("userId", app.getLoginId())
                        .addParams("id", wristbandId)
                        .addParams("deviceId", deviceMac)
                        .addParams("days", daysText)
                        .addParams("status", switchOn ? "1" : "0")
                        .addParams("quantity", frequency + "")
                        .addParams("startTime", startTime)
                        .addParams("endTime", endTime)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onResponse(String response,int id) {
                                DialogUtils.dismissProgress();
                                // A null result from parse is treated as an unreadable server
                                // reply.
                                BaseEntity entity = HttpUtils.parse(response, BaseEntity.class);
                                if (entity == null) {
                                    ToastUtil.showToastResource(app, R.string.default_toast_server_back_error);
                                } else {
                                    String code = entity.getCode();
                                    // Only code 200 returns a result and closes the screen; with
                                    // any other code the screen stays open once the progress
                                    // dialog is gone.
                                    if ("200".equals(code)) {
                                        ToastUtil.showToast(LSSedentaryActivity.this, "久坐提醒设置成功");
                                        Intent data = new Intent();
                                        //返回设置成功的开关状态。
                                        data.putExtra("isOpen", sb_OffOn.isChecked());
                                        // setResult comes before finish so the result and the
                                        // isOpen extra reach the calling screen.
                                        setResult(RESULT_OK, data);
                                        finish();
                                    }
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtil.showToastResource(app, R.string.default_toast_net_request_failed);
                                DialogUtils.dismissProgress();
                            }
                        });

            }

            @Override
            public void onFailure(int errorCode) {
                DialogUtils.dismissProgress();
                ToastUtil.showToast(LSSedentaryActivity.this, "久坐提醒设置失败" + errorCode);
            }

            @Override
            public void onConfigInfo(Object infoObject) {
                // Only logs the reported info; it does not end the progress dialog.
                DebugLog.logDebugWithTag("LSSedentaryActivity", "久坐提醒设置:" + infoObject.toString());
            }
        });
    }

    /**
     * Builds one tag per weekday label and keeps daysText and repeatDays in step with the tags the
     * user selects.
     */
    @Override
    protected void initViews() {
        tagAdapter = new TagAdapter<String>(Arrays.asList(weekDayNames)) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // Each tag is inflated from item_max_select with attachToRoot false, because the
                // flow layout adds the returned view itself.
                TextView tv = (TextView) LayoutInflater.from(LSSedentaryActivity.this).inflate(R.layout.item_max_select,
                        tfl_Sedentary, false);
                tv.setText(s);
                return tv;
            }
        };
        tfl_Sedentary.setAdapter(tagAdapter);
        tfl_Sedentary.setOnSelectListener(new TagFlowLayout.OnSelectListener() {

            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // The set's text has its brackets stripped, e.g. positions 0, 2 and 4 give "0, 2,
                // 4", which later goes to the server as days.
                daysText = selectPosSet.toString().replace("[", "").replace("]", "");
                DebugLog.logDebugWithTag("LSSedentaryActivity", "已选中:" + daysText);
                // Cleared first so deselected days drop out; the checks below then add days in
                // Monday-to-Sunday order whatever order the set holds.
                repeatDays.clear();
                if (selectPosSet.contains(0)) {
                    repeatDays.add(WeekDay.MONDAY);
                }
                if (selectPosSet.contains(1)) {
                    repeatDays.add(WeekDay.TUESDAY);
                }
                if (selectPosSet.contains(2)) {
                    repeatDays.add(WeekDay.WEDNESDAY);
                }
                if (selectPosSet.contains(3)) {
                    repeatDays.add(WeekDay.THURSDAY);
                }
                if (selectPosSet.contains(4)) {
                    repeatDays.add(WeekDay.FRIDAY);
                }
                if (selectPosSet.contains(5)) {
                    repeatDays.add(WeekDay.SATURDAY);
                }
                if (selectPosSet.contains(6)) {
                    repeatDays.add(WeekDay.SUNDAY);
                }
            }
        });
        // Applies the default off state; loadData overwrites the switch once the server replies.
        sb_OffOn.setChecked(enabled);
    }

    /**
     * Only fetches the sync manager singleton; the save and connect paths depend on bleHelper
     * being set here.
     */
    @Override
    protected void setListeners() {
        bleHelper = PedometerSyncManager.getInstance();
    }

    /**
     * Fetches the stored settings for this user and device and copies them into the fields, labels
     * and selected tags.
     */
    @Override
    protected void loadData() {
        HttpUtils.get("/device/sitData")
                .addParams("userId", app.getLoginId())
                .addParams("deviceId", deviceMac)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response,int id) {
                        DebugLog.logDebug("b2手环久坐信息: " + response);
                        // An empty reply and a JSON parse error both end in the same retry toast;
                        // a parse error is routed through onError with a null call.
                        if (!StringValidator.isEmptyOrNull(response)) {
                            BaseEntity<LsWristbandEntity> entity;
                            try {
                                entity = new Gson()
                                        .fromJson(response, new TypeToken<BaseEntity<LsWristbandEntity>>() {
                                        }.getType());
                            } catch (JsonParseException e) {
                                onError(null, e, id);
                                return;
                            }
                            String code = entity.getCode();
                            if ("200".equals(code)) {
                                // Both day collections are cleared before refilling so a repeated
                                // load does not accumulate days.
                                repeatDays.clear();
                                selectedDays.clear();
                                LsWristbandEntity wristband = entity.getDetail();
                                if (wristband != null) {
                                    wristbandId = wristband.getId();
                                    sb_OffOn.setChecked(TextUtils.equals("1", wristband.getStatus()));
                                    // quantity must be whole hours as text; a non-numeric value
                                    // makes Integer.parseInt throw NumberFormatException here.
                                    frequency = Integer.parseInt(wristband.getQuantity());
                                    tv_Frequency.setText(frequency + "小时");
                                    startTime = wristband.getStartTime();
                                    tv_StartTime.setText(startTime);
                                    endTime = wristband.getEndTime();
                                    tv_EndTime.setText(endTime);
                                    //days 中的 0-6 依次对应周一到周日
                                    String days = wristband.getDays();
                                    daysText = days;
                                    // Each digit is matched with contains, so the separator does
                                    // not matter: "0,2,4" and "0, 2, 4" both select Monday,
                                    // Wednesday and Friday.
                                    if (days.contains("0")) {
                                        repeatDays.add(WeekDay.MONDAY);
                                        selectedDays.add(0);
                                    }
                                    if (days.contains("1")) {
                                        repeatDays.add(WeekDay.TUESDAY);
                                        selectedDays.add(1);
                                    }
                                    if (days.contains("2")) {
                                        repeatDays.add(WeekDay.WEDNESDAY);
                                        selectedDays.add(2);
                                    }
                                    if (days.contains("3")) {
                                        repeatDays.add(WeekDay.THURSDAY);
                                        selectedDays.add(3);
                                    }
                                    if (days.contains("4")) {
                                        repeatDays.add(WeekDay.FRIDAY);
                                        selectedDays.add(4);
                                    }
                                    if (days.contains("5")) {
                                        repeatDays.add(WeekDay.SATURDAY);
                                        selectedDays.add(5);
                                    }
                                    if (days.contains("6")) {
                                        repeatDays.add(WeekDay.SUNDAY);
                                        selectedDays.add(6);
                                    }
                                    // Pushes the loaded positions into the tag layout so those
                                    // weekdays show as selected.
                                    tagAdapter.setSelectedList(selectedDays);
                                }
                            } else {
                                // Any code other than 200 shows the server's description text.
                                ToastUtil.showToast(app, entity.getDescription());
                            }
                        } else {
                            ToastUtil.showToastResource(app, R.string.ky_toast_net_failed_again);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToastResource(app, R.string.ky_toast_net_failed_again);
                    }
                });
    }

    /**
     * Left empty; the setting rows are handled by onViewClicked through the view binding.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Routes taps on the three setting rows: frequency opens a bottom popup of hour choices, and
     * the two time rows open the picker for the start or end time.
     */
    @OnClick({R.id.ll_ls_sedentary_frequency, R.id.ll_ls_sedentary_start_time, R.id.ll_ls_sedentary_end_time})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_ls_sedentary_frequency:
                // The option list and the popup are created once and reused on later taps.
                if (frequencyOptions.size() == 0) {
                    frequencyOptions.add("1小时");
                    frequencyOptions.add("2小时");
                    frequencyOptions.add("4小时");
                }
                if (frequencyPopup == null) {
                    frequencyPopup = new OptionPopupWindow(this, frequencyOptions, new OptionPopupWindow.OnOptionSelectListener() {
                        @Override
                        public void onOptionSelected(String option, int optionsPos) {
                            tv_Frequency.setText(option);
                            // Only the first character is parsed, e.g. "4小时" gives 4; this holds
                            // because every option begins with one digit.
                            frequency = Integer.parseInt(option.substring(0, 1));
                            frequencyPopup.dismiss();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
                // Shown at the bottom centre of the screen, using the root container as the anchor
                // view.
                frequencyPopup.showAtLocation((View) findViewById(R.id.ll_ls_sedentary), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.ll_ls_sedentary_start_time:
                showTimePicker(true);
                break;
            case R.id.ll_ls_sedentary_end_time:
                showTimePicker(false);
                break;
        }
    }

    /**
     * Opens an hour/minute picker seeded with the current start or end time; a pick is kept only
     * when DateUtils2.isValidTimeRange accepts the window for the current frequency, otherwise a
     * toast appears and the old value stays.
     */
    private void showTimePicker(final boolean isStart) {
        // The type flags enable only the fourth and fifth wheels, hours and minutes, and setDate
        // seeds them from parseTime of the current value.
        timePicker = new com.bigkoo.pickerview.builder.TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                DebugLog.logDebug(new StringBuilder()
                        .append("isStart==")
                        .append(isStart)
                        .append(">>>频次:")
                        .append(frequency).toString());
                if (isStart) {
                    String selectedTime = DateUtils2.formatTime(date);
                    // Checks the new start against the current end; the end branch below checks
                    // the current start against the new end.
                    if (!DateUtils2.isValidTimeRange(frequency, selectedTime, endTime)) {
                        ToastUtil.showToast(LSSedentaryActivity.this, "请确保开始时间比结束时间大一个频次");
                    } else {
                        startTime = selectedTime;
                        tv_StartTime.setText(startTime);
                    }

                } else {
                    String selectedTime = DateUtils2.formatTime(date);
                    if (!DateUtils2.isValidTimeRange(frequency, startTime, selectedTime)) {
                        ToastUtil.showToast(LSSedentaryActivity.this, "请确保开始时间比结束时间大一个频次");
                    } else {
                        endTime = selectedTime;
                        tv_EndTime.setText(endTime);
                    }
                }
            }
        }).setTitleText(isStart ? "开始时间" : "结束时间").isCyclic(false).setType(new boolean[]{false, false, false, true, true, false})
                .setSubmitColor(ContextCompat.getColor(this, R.color.text_color_555555))
                .setCancelColor(ContextCompat.getColor(this, R.color.text_color_555555)).setLineSpacingMultiplier(3.0f)
                .setDate(parseTime(isStart ? startTime : endTime)).setLabel("", "", "", "", "", "")
                .setTextColorCenter(ContextCompat.getColor(this, R.color.login_btn_color_normal)).isCenterLabel(false)
                .isDialog(true).build();
        // A new picker is built on every tap; the field keeps the latest one so onBackPressed can
        // close it.
        timePicker.show();
    }

    /**
     * Turns "HH:mm" text into a Calendar for the picker; text that does not parse falls back to
     * the current time instead of failing.
     */
    private Calendar parseTime(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            // Only the hour and minute come from the text; the date part of the result carries no
            // meaning for the picker.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            calendar.setTime(sdf.parse(time));
        } catch (ParseException e) {
            calendar.setTime(new Date());
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * Asks the user to confirm, then starts a band search with a progress dialog; cancelling only
     * closes the dialog.
     */
    private void connectWristband() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitleText("提示");
        confirmDialog.setMessage("连接" + getResources().getString(R.string.str_ky_wristband_b2));
        confirmDialog.setCancelText(getString(R.string.ky_str_dialog_cancle));
        confirmDialog.setConfirmText(getString(R.string.ky_str_dialog_confirm));
        confirmDialog.setCancelButtonVisible(true);
        confirmDialog.setCancelListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog dialog) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog dialog) {
                confirmDialog.dismiss();
                DialogUtils.showProgress(LSSedentaryActivity.this, true, "正在连接手环...");
                // Every status reported to this listener, whatever its value, dismisses the
                // progress dialog and shows the Bluetooth-unavailable toast.
                bleHelper.startSearch(app, 1 << 1, new PedometerSyncManager.SyncStatusListener() {
                    @Override
                    public void onStatusChanged(int status) {
                        DialogUtils.dismissProgress();
                        ToastUtil.showToast(app, "当前蓝牙不可用");
                    }

                });
            }
        });

        confirmDialog.show();
    }

    /**
     * Back first closes an open time picker; only when none is showing does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (timePicker != null && timePicker.isShowing()) {
            timePicker.dismiss();
        } else {
            super.onBackPressed();
        }
    }
}
