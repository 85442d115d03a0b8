/*
 * Shows the user's alarm clocks for the bound wristband as a list, and lets each one be switched
 * on or off, edited, or added. setupViews reads the bound MAC address from application storage and
 * registers a connection listener with the shared PedometerSyncManager. initViews builds an
 * adapter with two row types over clockList, and loadData fills that list from the
 * /device/clockList endpoint. Flipping a switch first writes the reminder to the wristband over
 * BLE. Only after the device reports success is the new status posted to /device/clock. A
 * RESULT_OK return with request code 9876 from the add/edit screen reloads the list, and onDestroy
 * stops scanning and detaches from the sync manager.
 */
package com.quanelin.android.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.ble.BleCallbackAdapter;
import com.quanelin.android.health.ble.DurationFormatter;
import com.quanelin.android.health.ble.PedometerReminderSettings;
import com.quanelin.android.health.ble.PedometerSyncManager;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.ClockEntity;
import com.quanelin.android.health.utils.AppConstants;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerEventReminder;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.WeekDay;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.viewinjector.IViewInjector;
import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;

import okhttp3.Call;

public class LSAlarmClockActivity extends BaseActivity {

    @BindView(R.id.actionBar)
    ActionBar actionBar;

    @BindView(R.id.rv_clock)
    RecyclerView rvClock;

    private LsDeviceInfo deviceInfo;
    private PedometerSyncManager deviceManager;

    private LsBleManager bleManager;
    /**
     * MAC of the bound wristband, read once in setupViews and empty when none is stored. It is
     * both the BLE target for reminder writes and the deviceId sent with every server request.
     */
    private String boundMac;
    private KYunHealthApplication application;

    private SlimAdapter adapter;
    /**
     * Holds mixed elements: each ClockEntity renders as a clock row and each String as the
     * add-clock row, because the adapter chooses the layout by element type.
     */
    private ArrayList<Object> clockList = new ArrayList<Object>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lsalarm_clock;
    }

    @Override
    protected void setupViews() {
        ButterKnife.bind(this);
        actionBar.setTitle(R.string.str_set_alarm_clock);
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View view) {
                actionBar.settDisplayBackAsUpEnabled(false);
                finish();
            }
        });
        application = KYunHealthApplication.getInstance();
        // An empty default keeps later string use free of null checks; connection checks and
        // requests then simply run against an empty MAC.
        boundMac = application.getStringData(AppConstants.LS_ZIVA_MAC_ADDRESS, "");
        DebugLog.logDebugWithTag("LSAlarmClockActivity", "绑定的乐心手环Mac:" + boundMac);
        bleManager = LsBleManager.getInstance();
        deviceManager = PedometerSyncManager.getInstance();
        // connectListener only dismisses the progress dialog that showConnectDialog opens, once
        // the connection state leaves CONNECTING.
        deviceManager.attach(null, connectListener);
    }

    @Override
    protected void initViews() {
        rvClock.setLayoutManager(new LinearLayoutManager(this));
        // Registers one injector per element type, ClockEntity and String, so clockList alone
        // decides which rows appear and in what order.
        adapter = SlimAdapter.create().register(R.layout.item_clock, new SlimInjector<ClockEntity>() {
            @Override
            public void onInject(final ClockEntity clock, IViewInjector holder) {
                // Kept final so the change listener and the BLE failure callback can turn this
                // same switch back off.
                final Switch sw = (Switch) holder.findViewById(R.id.sb_item_clock);
                holder.text(R.id.tv_item_clock_repeat, clock.getTypeName())
                        .text(R.id.tv_item_clock_time, clock.getClockTime())
                        .clicked(R.id.rl_item_alarm_clock, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                // Sends the clock entity and an edit title; request code 9876 is
                                // the one onActivityResult checks before reloading the list.
                                bundle.putSerializable("clock", clock);
                                bundle.putString("title", "编辑闹钟");
                                openActivityForResult(AddAlarmClockActivity.class, 9876, bundle);
                            }
                        });

                // Status "1" shows the switch on; any other value, including null, shows it off.
                if (TextUtils.equals("1", clock.getStatus())) {
                    sw.setChecked(true);
                } else {
                    sw.setChecked(false);
                }
                // The listener is set again on every bind, so it always refers to the clock
                // currently shown in this row.
                sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
                        if (compoundButton.isPressed()) {//不用onCheckedChanged事件就是setChecked也会触发这个事件
                            if (!deviceManager.isDeviceConnected(boundMac)) {
                                // Turns the switch back off before prompting to connect; this
                                // programmatic change is not pressed, so the listener skips it.
                                sw.setChecked(false);
                                showConnectDialog();
                            } else {
                                PedometerEventReminder reminder = new PedometerEventReminder();
                                reminder.setEnable(isChecked);
                                // An empty clockIndex falls back to reminder slot 1; otherwise the
                                // string is parsed as an integer.
                                reminder.setIndex(TextUtils.isEmpty(clock.getClockIndex()) ? 1: Integer.parseInt(clock.getClockIndex()));
                                reminder.setTime(DurationFormatter.parseHour(clock.getClockTime()),DurationFormatter.parseMinute(clock.getClockTime()));
                                // The repeat days come from the clock's type and days string; a
                                // one-time clock gets an empty list.
                                reminder.setRepeatDay(toRepeatDays(clock.getType(), clock.getDays()));
                                reminder.setVibrationDuration(Integer.parseInt(clock.getSpace()));
                                // The server is updated only inside onSuccess, so the stored
                                // status changes only after the wristband has accepted the
                                // reminder.
                                PedometerReminderSettings.setEventReminder(boundMac, reminder, new OnSettingListener() {
                                    @Override
                                    public void onSuccess(String response) {
                                        // Status is the new switch position, "1" for on and "0"
                                        // for off; every other field is sent back unchanged from
                                        // the entity.
                                        HttpUtils.post("/device/clock")
                                                .addParams("id", clock.getId())
                                                .addParams("deviceId", boundMac)
                                                .addParams("clockIndex",clock.getClockIndex())
                                                .addParams("userId", application.getLoginId())
                                                .addParams("days", clock.getDays())
                                                .addParams("status", isChecked ? "1" : "0")
                                                .addParams("type", clock.getType())
                                                .addParams("typeName", clock.getTypeName())
                                                .addParams("space", clock.getSpace())
                                                .addParams("clockTime", clock.getClockTime())
                                                .build().execute(new StringCallback() {
                                            @Override
                                            public void onResponse(String response, int id) {
                                                handleResponse(response,id);
                                            }

                                            @Override
                                            public void onError(Call call, Exception e, int id) {
                                                // A network failure only shows a toast; the switch
                                                // and the wristband keep the new state.
                                                ToastUtil.showToastResource(application, R.string.default_toast_net_request_failed);
                                            }

                                            public void handleResponse(String response, int id) {
                                                // The raw BaseEntity class is enough here because
                                                // only the code and description are read; "200"
                                                // means success.
                                                BaseEntity<Object> result = HttpUtils.parse(response, BaseEntity.class);
                                                if (result == null) {
                                                    ToastUtil.showToastResource(application, R.string.default_toast_server_back_error);
                                                } else if ("200".equals(result.getCode())) {
                                                    ToastUtil.showToast(application, "闹钟设置成功");
                                                } else {//服务器报错
                                                    ToastUtil.showToast(application, result.getDescription());
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(int i) {
                                        // When the device rejects the write, the switch is set to
                                        // off whichever way the user flipped it.
                                        sw.setChecked(false);
                                        ToastUtil.showToast(application, "设置失败");
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }).register(R.layout.layout_add_alarm_clock, new SlimInjector<String>() {
            @Override
            public void onInject(String s, IViewInjector holder) {
                // The add row passes no clock, only a title and the next index.
                holder.clicked(R.id.ll_add_alarm_clock, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "添加闹钟");
                        // clockList.size() includes the add-row string, so with two clocks the
                        // list holds three items and the index sent is "3".
                        bundle.putString("index", "" + clockList.size());
                        openActivityForResult(AddAlarmClockActivity.class, 9876, bundle);
                    }
                });
            }
        }).attachTo(new RecyclerView[]{rvClock}).updateData(clockList);
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void loadData() {
        // Requests the clocks for the logged-in user and the bound device; the response handler
        // rebuilds clockList from scratch.
        HttpUtils.get("/device/clockList")
                .addParams("userId", application.getLoginId())
                .addParams("deviceId", boundMac)
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToastResource(application, R.string.default_toast_net_request_failed);
                // On a network error the list is reset to the add row alone, so the user can still
                // create a clock.
                clockList.clear();
                clockList.add("添加闹钟");
                adapter.notifyDataSetChanged();
            }

            public void handleResponse(String response, int id) {
                DebugLog.logDebug("闹钟列表:" + response);
                // Cleared before parsing, so an unparseable or error response also leaves only the
                // add row.
                clockList.clear();
                // The TypeToken keeps the generic type, so the parser builds a List of ClockEntity
                // for the detail field.
                Type type = new TypeToken<BaseEntity<List<ClockEntity>>>() {
                }.getType();
                BaseEntity<List<ClockEntity>> result = HttpUtils.parse(response, type);
                if (result == null) {
                    ToastUtil.showToastResource(application, R.string.default_toast_server_back_error);
                } else if ("200".equals(result.getCode())) {
                    List<ClockEntity> data = result.getDetail();
                    clockList.addAll(data);
                } else {//服务器报错
                    ToastUtil.showToast(application, "" + result.getDescription());
                }
                // The add row is appended only while there are fewer than five entries. With four
                // clocks it becomes the fifth row; with five clocks no add row appears.
                if (clockList.size() < 5) {
                    clockList.add("添加闹钟");
                }
                // Elements are added and removed in place, so a full refresh of the adapter is
                // needed.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Turns the stored type and days string into device weekdays by checking for each digit
     * character 0 to 6 anywhere in days. For example, type "1" with days "024" gives Monday,
     * Wednesday and Friday. The list always follows Monday-to-Sunday order, whatever the order of
     * the digits in the string.
     */
    private List<WeekDay> toRepeatDays(String type, String days) {
        List<WeekDay> repeatDays = new ArrayList<>();
        if (!TextUtils.equals("0", type)) {//0是仅一次
            if (days.contains("0")) repeatDays.add(WeekDay.MONDAY);
            if (days.contains("1")) repeatDays.add(WeekDay.TUESDAY);
            if (days.contains("2")) repeatDays.add(WeekDay.WEDNESDAY);
            if (days.contains("3")) repeatDays.add(WeekDay.THURSDAY);
            if (days.contains("4")) repeatDays.add(WeekDay.FRIDAY);
            if (days.contains("5")) repeatDays.add(WeekDay.SATURDAY);
            if (days.contains("6")) repeatDays.add(WeekDay.SUNDAY);
        }
        return repeatDays;
    }


    /**
     * Receives connection state changes for the attached session; its only effect is closing the
     * progress dialog.
     */
    private BleCallbackAdapter connectListener = new BleCallbackAdapter() {
        @Override
        public void onConnectStateChanged(DeviceConnectState connectState, String macAddress) {
            DebugLog.logDebugWithTag("LSAlarmClockActivity", "手环连接状态:" + connectState.toString());
            // Every state except CONNECTING closes the progress dialog, so both a connected and a
            // failed outcome end the wait.
            if (!connectState.equals(DeviceConnectState.CONNECTING)) {
                DialogUtils.dismissProgress();
            }
        }
    };

    /**
     * Offers to connect the wristband when a switch is flipped while it is disconnected. Cancel
     * only closes the dialog.
     */
    private void showConnectDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(LSAlarmClockActivity.this);
        dialog.setTitleText("提示");
        dialog.setMessage("连接"+getResources().getString(R.string.str_ky_wristband_b2));
        dialog.setCancelText(getString(R.string.ky_str_dialog_cancle));
        dialog.setConfirmText(getString(R.string.ky_str_dialog_confirm));
        dialog.setCancelButtonVisible(true);
        dialog.setCancelListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog clickedDialog) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog clickedDialog) {
                dialog.dismiss();
                // The progress dialog stays open until connectListener or the status callback
                // below dismisses it.
                DialogUtils.showProgress(LSAlarmClockActivity.this, true, "正在连接手环...");
                // Starts a search with the application context and the value 2. Any status
                // callback, whatever its result, closes the progress dialog and shows a
                // Bluetooth-unavailable toast.
                deviceManager.startSearch(application, 2, new PedometerSyncManager.SyncStatusListener() {
                    @Override
                    public void onStatusChanged(int result) {
                        DialogUtils.dismissProgress();
                        ToastUtil.showToast(application, "当前蓝牙不可用");
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Stops any scan started from the connect dialog so it does not outlive the screen.
        LsBleManager.getInstance().stopSearch();
        // Detaches from the shared sync manager, to which setupViews attached connectListener.
        PedometerSyncManager.getInstance().detach();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the add/edit screen returns RESULT_OK for request code 9876; a
        // cancelled edit leaves the list as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == 9876) {
                loadData();
            }
        }
    }
}
