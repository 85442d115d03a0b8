/*
 * Singleton that finds the user's paired wristband over BLE, connects to it, buffers the step,
 * sleep and heart-rate packets it sends, and uploads them to the server once the device has gone
 * quiet. Call attach() first: it creates the 30 s idle timer, and without that timer no upload is
 * ever started. startSearch() or connectDevice() then starts the receive service, and
 * receiveCallback sends each packet through handleMeasureData(), which fills the shared buffer
 * fields. When the timer fires, uploadData() converts the buffers into one request, clears them,
 * and reports the result through the attached callback, or through EventBus when none is attached.
 * The uploading and dataReceived flags, together with the two remaining-count fields, carry the
 * sync state between these steps.
 */
package com.quanelin.android.health.ble;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.EveryDayEntity;
import com.quanelin.android.health.entity.LsDaySleepStatus;
import com.quanelin.android.health.entity.LsSleepData;
import com.quanelin.android.health.entity.LsSleepStatus;
import com.quanelin.android.health.entity.PulseEntity;
import com.quanelin.android.health.entity.SleepEntity;
import com.quanelin.android.health.entity.SportEntity;
import com.quanelin.android.health.entity.SportFitbandDataEntity;
import com.quanelin.android.health.utils.AppConstants;
import com.quanelin.android.health.utils.DateUtils2;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.ThreadUtil;
import com.quanelin.android.health.utils.ToastUtil;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.SearchCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerHeartRateStatisticsData;
import com.calrovia.ble.bean.PedometerRunningCalorieData;
import com.calrovia.ble.bean.PedometerRunningStatus;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.WeightData_A3;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.SexType;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyze;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeConfig;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeResult;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeVersion;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Call;

/**
 * 蓝牙手环相关的函数
 */

public class PedometerSyncManager {
    /**
     * Single shared instance, so every caller works on the same buffers, flags and timer.
     */
    private static PedometerSyncManager instance = null;
    private static String TAG = PedometerSyncManager.class.getSimpleName();
    private Context context;
    private KYunHealthApplication app;
    private CountDownTimer countDownTimer;
    private String userId;
    private String heightValue;
    private String birthday;
    private String weightValue;
    private SexType gender;
    /**
     * True from the moment an upload is started until its request completes, or until uploadData()
     * finds nothing to send.
     */
    public boolean uploading;
    /**
     * Set by every measurement packet. It is cleared only when an upload finds empty buffers, or
     * when finishUpload() sees that nothing new arrived during the upload.
     */
    public boolean dataReceived;
    private TextView statusView;
    private BleCallbackAdapter syncCallback;
    private int deviceType;
    /**
     * Values of deviceType that startSearch() maps to a scan filter: 1 searches for fat and weight
     * scales, 2 for pedometers.
     */
    public final int deviceTypeScale = 1;
    public final int deviceTypePedometer = 2;
    private ArrayList<DeviceType> deviceTypes;
    private LsBleManager bleManager;
    /**
     * Height in metres and age in years, as sent in the pedometer user profile. They are
     * recomputed on each connectDevice(context, info, true).
     */
    private float height;
    private int age;

    private PedometerSyncManager(){}

    public static PedometerSyncManager getInstance() {
        if (instance == null) {
            instance = new PedometerSyncManager();
        }
        return instance;
    }


    /**
     * Each call replaces the UI targets and builds a new idle timer. Packets that arrive before
     * the first attach() restart no timer, so they wait in the buffers.
     */
    public void attach(TextView statusView, BleCallbackAdapter syncCallback) {
        this.statusView = statusView;
        this.syncCallback = syncCallback;
        // restarted on every received packet; uploads once no data arrives for 30 s
        countDownTimer = new CountDownTimer(1000 * 30, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time to whole seconds for the log, e.g. 29 960 ms logs as
                // 30s.
                DebugLog.logDebugWithTag(TAG, "倒计时:" + Math.round(millisUntilFinished / 1000.0) + "s");
            }

            @Override
            public void onFinish() {
                DebugLog.logDebugWithTag(TAG, "倒计时结束,上传历史数据>>>>>uploading==" + uploading);
                // The uploading flag blocks a second upload while one is in flight. It is cleared
                // when the upload request completes or by the empty-data path in uploadData().
                if (!uploading) {
                    uploading = true;
                    uploadData();
                }
            }
        };

    }

    /**
     * Only the UI targets are dropped; the BLE service and timer keep running. Results arriving
     * later go to EventBus through notifyResult().
     */
    public void detach() {
        this.statusView = null;
        this.syncCallback = null;
    }

    /**
     * Builds the device-type filter from deviceType and then starts a scan only if the manager is
     * idle. Any deviceType other than 1 or 2 leaves the filter empty.
     */
    public void startSearch(Context context, int deviceType, SyncStatusListener listener) {
        this.context = context;
        this.deviceType = deviceType;
        this.deviceTypes = new ArrayList<>();
        bleManager = LsBleManager.getInstance();
        app = KYunHealthApplication.getInstance();
        switch (deviceType) {
            case deviceTypeScale:
                deviceTypes.add(DeviceType.FAT_SCALE);
                deviceTypes.add(DeviceType.WEIGHT_SCALE);
                break;
            case deviceTypePedometer:
                deviceTypes.add(DeviceType.PEDOMETER);
                break;
        }

        if (ManagerStatus.FREE == bleManager.getLsBleManagerStatus()) {
            // Matches are delivered to searchCallback, which hands them to onDeviceFound() on the
            // main thread.
            boolean searchLsDevice = bleManager.searchLsDevice(searchCallback, deviceTypes,BroadcastType.ALL);
            if (!searchLsDevice) {
                // Reports status 2 when the scan could not start.
                stopSearch2();
                if (listener != null) {
                    listener.onStatusChanged(2);
                }
            }
        } else {
            // When the manager is busy, both the scan and the receive service are stopped and
            // status 1 is reported. No new scan is started, so the caller has to call
            // startSearch() again.
            LsBleManager.getInstance().stopSearch();
            LsBleManager.getInstance().stopDataReceiveService();
            if (listener != null) {
                listener.onStatusChanged(1);
            }
        }
    }

    /**
     * Connects only in pedometer mode, and only to a device whose name has the checked prefix and
     * whose MAC address equals the one saved in the app settings. Every other result is ignored
     * and the scan keeps running.
     */
    private void onDeviceFound(LsDeviceInfo info) {
        DebugLog.logInfoWithTag(TAG,info.getDeviceName() + "----" + "MacAddress=" + info.getMacAddress());
        if (deviceType == deviceTypePedometer && info.getDeviceName().startsWith("ZIVA")) {
            String deviceMacAddress = app.getStringData(AppConstants.LS_ZIVA_MAC_ADDRESS, "");
            if (TextUtils.equals(info.getMacAddress(), deviceMacAddress)) {
                stopSearch2();
                // Passes false, so the user profile is not written to the device on this path.
                connectDevice(context, info, false);
            }
        }
    }

    public void stopSearch2() {
        LsBleManager.getInstance().stopSearch();
    }

    private SearchCallback searchCallback = new SearchCallback() {
        @Override
        public void onSearchResults(final LsDeviceInfo info) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onDeviceFound(info);
                }
            });
        }
    };


    /**
     * Connects to the device and starts the receive service, resetting the per-sync buffers first.
     * With setUserInfo true, it also reads the profile from the application object and sends it to
     * the pedometer before adding the device.
     */
    public void connectDevice(Context context,final LsDeviceInfo info,boolean setUserInfo) {
        this.context = context;
        app = KYunHealthApplication.getInstance();
        userId = app.getLoginId();
        if (setUserInfo) {
            heightValue = app.getShareHeight();
            birthday = app.getUserBirthday();
            // A stored sex value of "0" means female; every other value, including null, is sent
            // as male.
            gender = TextUtils.equals(app.getUserSexValue(), "0") ? SexType.FEMALE : SexType.MALE;
            weightValue = app.getShareWeight();
            try {
                age = DateUtils2.getAge(birthday);
            } catch (Exception e) {
                // An age of 0 is sent when the birthday cannot be turned into an age.
                age = 0;
                e.printStackTrace();
            }
            // Height is stored in centimetres and sent in metres, e.g. "175" becomes 1.75f. If
            // the fallback parse fails too, the previous height is kept.
            try {
                height = new BigDecimal(heightValue).multiply(new BigDecimal(0.01)).floatValue();
            } catch (Exception e) {
                try {
                    height = (float) (0.01 * Float.parseFloat(heightValue));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                e.printStackTrace();
            }
            setPedometerUser(info);
            LsBleManager.getInstance().setMeasureDevice(null);
        }
        // The result is only logged, so a device that could not be added still leads on to the
        // receive-service start.
        boolean addMeasureDevice = LsBleManager.getInstance().addMeasureDevice(info);
        DebugLog.logInfoWithTag(TAG,"addMeasureDevice="+addMeasureDevice);

        // -1 marks that no packet of the multi-packet sleep or heart-rate transfer has been seen
        // yet; handleMeasureData() relies on this reset.
        sleepRemainCount = -1;
        heartRateRemainCount = -1;
        sleepDataList.clear();
        sleepStatuses.clear();
        pulseEntities.clear();
        pedometerDataList.clear();
        sportEntities.clear();
        boolean flag = LsBleManager.getInstance().startDataReceiveService(receiveCallback);
        // When the receive service does not start, the callback is told the data is already
        // synced.
        if (!flag && syncCallback != null) {
            syncCallback.onMessage("数据已同步!");
        }
    }

    /**
     * Applies only to devices whose type code is "04". weightValue goes through Float.parseFloat
     * here, so a weight that is not numeric throws out of connectDevice().
     */
    private void setPedometerUser(LsDeviceInfo info) {
        if (info != null && "04".equalsIgnoreCase(info.getDeviceType())) {
            PedometerUserInfo userInfo = new PedometerUserInfo();
            userInfo.setProductUserNumber((byte) 1);
            userInfo.setAge(age);
            userInfo.setHeight(height);
            userInfo.setWeight(Float.parseFloat(weightValue));
            userInfo.setUserGender(gender);
            userInfo.setAthlete(false);
            userInfo.setWeekStart(2);
            userInfo.setMacAddress(info.getMacAddress());
            boolean setUserInfoSuccess = LsBleManager.getInstance().setPedometerUserInfo(userInfo);
            DebugLog.logInfoWithTag("handleScanResuts","setPedometerUserInfo="+setUserInfoSuccess);
        }
    }


    /**
     * Receives BLE events. The connection-state events are moved to the main thread because they
     * show toasts and call the UI callback.
     */
    private ReceiveDataCallback receiveCallback = new ReceiveDataCallback() {
        @Override
        public void onReceiveDeviceInfo(LsDeviceInfo deviceInfo) {
            // Stores the most recent device info in a static field shared across the app.
            AppConstants.LS_DEVICE_INFO = deviceInfo;
        }

        @Override
        public void onDeviceConnectStateChange(final DeviceConnectState state, final String macAddress) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (state.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
                        // Uses the context saved by startSearch() or connectDevice(), so one of
                        // these must have run first.
                        ToastUtil.showToast(context.getApplicationContext(), "手环连接成功");
                    } else if (state.equals(DeviceConnectState.CONNECTED_FAILED)) {
                        ToastUtil.showToast(context.getApplicationContext(), "手环连接失败");
                    } else if (state.equals(DeviceConnectState.CONNECTING)) {
                        ToastUtil.showToast(context.getApplicationContext(), "手环正在连接");
                    } else if (state.equals(DeviceConnectState.DISCONNECTED)) {
                        ToastUtil.showToast(context.getApplicationContext(), "手环连接断开");
                    } else if (state.equals(DeviceConnectState.DISCONNECT_REQUEST)) {
                        ToastUtil.showToast(context.getApplicationContext(), "手环连接断开请求");
                    }
                    if (syncCallback != null) {
                        syncCallback.onConnectStateChanged(state, macAddress);
                    }
                }
            });
        }

        @Override
        public void onReceivePedometerMeasureData(Object data, PacketProfile profile, String macAddress) {
            // Every packet restarts the 30 s countdown, so the upload starts 30 s after the last
            // packet, not the first.
            dataReceived = true;
            if (countDownTimer != null) {
                countDownTimer.cancel();
                DebugLog.logDebugWithTag(TAG, "开始倒计时");
                countDownTimer.start();
            }
            handleMeasureData(data, profile);
        }

        @Override
        public void onReceiveWeightData_A3(WeightData_A3 data) {
            DebugLog.logDebugWithTag(TAG, "WeightData_A3:" + data.toString());
        }
    };

    /**
     * Sorts each packet by its profile. Step packets are appended to pedometerDataList. Sleep and
     * heart-rate packets are collected until the device reports zero remaining, and only then
     * decoded. Running status, calorie, running heart-rate and statistics packets are only logged.
     */
    private void handleMeasureData(Object data, PacketProfile type) {
        switch (type) {
            case RUNNING_STATUS_DATA:
                PedometerRunningStatus runningStatusData = (PedometerRunningStatus) data;
                DebugLog.logDebugWithTag(TAG, "PedometerRunningStatus:" + runningStatusData.toString());
                break;
            case RUNNING_CALORIE_DATA:
                PedometerRunningCalorieData runningCalorieData = (PedometerRunningCalorieData) data;
                DebugLog.logDebugWithTag(TAG, "PedometerRunningCalorieData:" + runningCalorieData.toString());
                break;
            case SLEEP_DATA:
            case PEDOMETER_DATA_83:
            case PEDOMETER_DATA_CE:
                PedometerSleepData sleepData = (PedometerSleepData) data;
                DebugLog.logDebugWithTag(TAG, sleepData.toString());
                DebugLog.logDebugWithTag(TAG, "PedometerSleepData:" + sleepRemainCount);
                // Sleep data comes as a run of packets, each carrying how many are still to come.
                // For a run reporting 3, 2, 1, 0, the first packet sets the counter to 3, all four
                // are stored, and the list is decoded when the 0 arrives.
                int sleepRemain = sleepData.getRemainCount();

                if (sleepRemain != 0 && sleepRemainCount == -1) {
                    sleepRemainCount = sleepRemain;
                }
                // A zero-remaining packet arriving after a run already finished (counter 0) is
                // dropped. A first packet that already reports 0 still counts as a run of one.
                if (sleepRemainCount == 0 && sleepRemain ==0) {
                    DebugLog.logDebugWithTag(TAG, "PedometerSleepData睡眠数据更新完");
                    return;
                }
                sleepDataList.add(new LsSleepData(sleepData));
                sleepRemainCount = sleepRemain;
                if (sleepRemain ==0 ) {
                    DebugLog.logDebugWithTag("PedometerSleepData", "开始解析睡眠数据" + sleepDataList.size());
                    if (sleepDataList.size() == 0) {
                        DebugLog.logDebugWithTag("PedometerSleepData", "没有睡眠数据");
                        return;
                    }
                    // Sleep records are sorted newest first, since value2 − value1 is positive
                    // when value2 is later. The heart-rate list below is sorted oldest first.
                    Collections.sort(sleepDataList, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareData((LsSleepData) o1, (LsSleepData) o2);
                        }

                        public int compareData(LsSleepData value1, LsSleepData value2) {
                            return (int) (value2.getUtc() - value1.getUtc());
                        }
                    });
                    for (LsSleepData item : sleepDataList) {
                        DebugLog.logDebugWithTag("PedometerSleepData", "sleep data >>" + item.toString());
                        // Each record is split into per-interval statuses. All of them are pooled
                        // in sleepStatuses before analyzeSleepData() groups them by day.
                        List<LsSleepStatus> sleepStatusList = SleepDataUtils.decodeSleepData(item);
                        sleepStatuses.addAll(sleepStatusList);
                    }
                    analyzeSleepData();
                }
                break;
            case PEDOMETER_DATA_C9:
            case PEDOMETER_DATA_CA:
                List<PedometerData> pedometerDataList = (List<PedometerData>) data;
                // The explicit this. is needed because the local list has the same name as the
                // field.
                this.pedometerDataList.addAll(pedometerDataList);
                String stepData = "";
                for (PedometerData pedometer : pedometerDataList) {
                    stepData += pedometer.formatStringValue() + ",";
                }
                DebugLog.logDebugWithTag(TAG, "PedometerStepData:" + pedometerDataList.size() + "===" + stepData);
                break;
            case PEDOMETER_DATA_8B:
            case PEDOMETER_DATA_82:
            case DAILY_MEASUREMENT_DATA:
            case PER_HOUR_MEASUREMENT_DATA:
                List<PedometerData> pedometerData = (List<PedometerData>) data;
                this.pedometerDataList.addAll(pedometerData);
                String data82 = "";
                for (PedometerData pedometer : pedometerData) {
                    data82 += pedometer.formatStringValue() + ",";
                }
                DebugLog.logDebugWithTag(TAG, "PedometerStepData:" + pedometerData.size() + "===" + data82);
                break;
            case HEART_RATE_DATA:
                PedometerHeartRateData heartRateData = (PedometerHeartRateData) data;
                DebugLog.logDebugWithTag(TAG, "PedometerHeartRateData:" + heartRateData.toString());
                DebugLog.logDebugWithTag(TAG, "心率:" + heartRateRemainCount);
                // Heart-rate packets follow the same remaining-count run as sleep data, tracked in
                // heartRateRemainCount.
                int remainCount = heartRateData.getRemainCount();
                if (remainCount != 0 && heartRateRemainCount == -1) {
                    heartRateRemainCount = remainCount;
                }
                if (heartRateRemainCount == 0 && remainCount ==0) {
                    DebugLog.logDebugWithTag(TAG, "心率数据更新完");
                    return;
                }
                // Each heart-rate packet is wrapped as a LsSleepData, so the sleep decoder can
                // split its readings into time-stamped values.
                LsSleepData data1 = new LsSleepData();
                data1.setDeviceMac(heartRateData.getBroadcastId());
                data1.setTimeOffset(heartRateData.getDeltaUtc());
                data1.setUtc(heartRateData.getUtc());
                data1.setSrcData(LsSleepData.formatSleepStatus(heartRateData.getHeartRates()));
                heartRateDataList.add(data1);
                heartRateRemainCount = remainCount;
                if (remainCount == 0) {
                    DebugLog.logDebugWithTag(TAG, "开始解析心率数据" + heartRateDataList.size());
                    if (heartRateDataList.size() == 0) {
                        DebugLog.logDebugWithTag(TAG, "没有心率数据");
                        return;
                    }
                    Collections.sort(heartRateDataList, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareData((LsSleepData) o1, (LsSleepData) o2);
                        }

                        public int compareData(LsSleepData value1, LsSleepData value2) {
                            return (int) (value1.getUtc() - value2.getUtc());
                        }
                    });
                    DebugLog.logDebugWithTag(TAG, "心率解析前:" + heartRateDataList.toString());
                    for (LsSleepData item : heartRateDataList) {
                        List<LsSleepStatus> sleepStatusList = SleepDataUtils.decodeSleepData(item);
                        heartRateStatuses.addAll(sleepStatusList);
                    }
                    // Walks backwards so that remove(i) only shifts entries that have already been
                    // visited. Readings of 0 are removed. Of the others, only those whose
                    // formatted local time ends in "9" become PulseEntity values for upload.
                    for (int i = heartRateStatuses.size() - 1; i >= 0; i--) {
                        LsSleepStatus lsSleepStatus = heartRateStatuses.get(i);
                        if (lsSleepStatus.getValue() == 0) {
                            heartRateStatuses.remove(i);
                        } else {
                            String s = SleepDataUtils.formatLocalMinute(lsSleepStatus.getUtc());
                            if (s.endsWith("9")) {
                                pulseEntities.add(new PulseEntity(s, lsSleepStatus.getValue()));
                            }
                        }
                    }
                }
                break;
            case RUNNING_HEART_RATE_DATA:
                PedometerHeartRateData runningHrData = (PedometerHeartRateData) data;
                DebugLog.logDebugWithTag(TAG, "PedometerRunHeartRateData:" + runningHrData.toString());
                break;
            case HEART_RATE_STATISTICS:
                PedometerHeartRateStatisticsData statisticsData = (PedometerHeartRateStatisticsData) data;
                DebugLog.logDebugWithTag(TAG, "PedometerHeartRateStatisticsData:" + statisticsData.toString());
                break;
        }
    }

    /**
     * Per-sync buffers. handleMeasureData() and analyzeSleepData() fill them, postWristbandData()
     * serializes them, and resetState() empties them.
     */
    private ArrayList<LsSleepData> sleepDataList = new ArrayList<>();
    private List<LsSleepStatus> sleepStatuses = new ArrayList<>();
    private List<SleepEntity> sleepEntities = new ArrayList<>();
    private ArrayList<SportEntity> sportEntities = new ArrayList<>();
    private List<PedometerData> pedometerDataList = new ArrayList<>();
    private ArrayList<PulseEntity> pulseEntities = new ArrayList<>();
    private ArrayList<LsSleepData> heartRateDataList = new ArrayList<>();
    private List<LsSleepStatus> heartRateStatuses = new ArrayList<>();
    /**
     * Remaining-count trackers for the current sleep and heart-rate runs; -1 means no run has
     * started.
     */
    private int sleepRemainCount = -1;
    private int heartRateRemainCount = -1;

    /**
     * Runs generated sample sleep packets through the same sort, decode and analysis steps as live
     * data. The resulting SleepEntity rows join sleepEntities and go out with the next upload.
     */
    public void loadCachedSleepData() {
        // mock data:
        for (PedometerSleepData sleepData : SampleSleepData.createSampleSleepData("DC3A017AAB88")) {
            sleepDataList.add(new LsSleepData(sleepData));
        }
        Collections.sort(sleepDataList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareData((LsSleepData) o1, (LsSleepData) o2);
            }

            public int compareData(LsSleepData value1, LsSleepData value2) {
                return (int) (value2.getUtc() - value1.getUtc());
            }
        });
        for (LsSleepData item : sleepDataList) {
            DebugLog.logDebugWithTag("LS-BLE", "sleep data >> " + item.toString());
            List<LsSleepStatus> sleepStatusList = SleepDataUtils.decodeSleepData(item);
            sleepStatuses.addAll(sleepStatusList);
        }
        analyzeSleepData();
    }

    /**
     * Captured once when the class loads, so a later change of the device time zone is not seen
     * here.
     */
    private static final TimeZone timeZone = TimeZone.getDefault();

    /**
     * Groups the decoded statuses into days and runs the native analyzer on each day. A day that
     * returns null is reported through the callback and skipped. Each result becomes one
     * SleepEntity in sleepEntities.
     */
    private void analyzeSleepData() {
        // The raw offset in seconds, without daylight saving, e.g. UTC+8 gives 28800.
        int timeZoneOffset = timeZone.getRawOffset() / 1000;
        List<LsDaySleepStatus> daySleepStatuses = SleepDataUtils.buildDaySleepStatuses(sleepStatuses);
        for (LsDaySleepStatus daySleepStatus : daySleepStatuses) {
            ArrayList<LSSleepAnalyzeResult> resultList = analyzeDaySleep(daySleepStatus, timeZoneOffset);
            if (resultList == null) {
                DebugLog.logDebug("failed!!!!" + "dataUtc=" + daySleepStatus.getEndUtc() + "\n" + "srcData=" + daySleepStatus.getHexSleepData());
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (syncCallback != null) {
                            syncCallback.onMessage("手环数据读取失败");
                        }
                    }
                });
                continue;
            }
            DebugLog.logDebug("day:" + SleepDataUtils.dayFormat.format(daySleepStatus.getDayDate()));
            for (LSSleepAnalyzeResult analyzeResult : resultList) {
                // Sleep length in seconds, e.g. 23:00 to 07:00 is 28800, which setGtime stores as
                // 480 minutes. The phase times come in minutes, hence the 60L factor in the log.
                long asleep = analyzeResult.getupTimeUTC - analyzeResult.sleepTimeUTC;
                DebugLog.logDebug("From:" + SleepDataUtils.formatUtc(timeZone, analyzeResult.sleepTimeUTC) + "\n" +
                        "To:" + SleepDataUtils.formatUtc(timeZone, analyzeResult.getupTimeUTC) + "\n" +
                        "Asleep:" + DurationFormatter.format(asleep) + "\n" +
                        "Deep:" + DurationFormatter.format(60L * analyzeResult.deepSleepTime, asleep) + "\n" +
                        "Light:" + DurationFormatter.format(60L * analyzeResult.lightSleepTime, asleep) + "\n" +
                        "Awake:" + DurationFormatter.format(60L * analyzeResult.awakeSleepTime, asleep));
                SleepEntity sleepEntity = new SleepEntity();
                sleepEntity.setGdate(SleepDataUtils.dayFormat.format(daySleepStatus.getDayDate()));
                sleepEntity.setSleepTime(SleepDataUtils.formatUtc(timeZone, analyzeResult.sleepTimeUTC));
                sleepEntity.setWakeupTime(SleepDataUtils.formatUtc(timeZone, analyzeResult.getupTimeUTC));
                sleepEntity.setGtime((int) asleep / 60);
                sleepEntity.setAwakeTime(analyzeResult.awakeSleepTime);
                sleepEntity.setDeepSleepTime(analyzeResult.deepSleepTime);
                sleepEntity.setLightSleepTime(analyzeResult.lightSleepTime);
                sleepEntity.setWakeup(analyzeResult.awakeCount);
                // The analyzer gives no dream, fall-asleep or quality values, so these are sent as
                // zero.
                sleepEntity.setDreamTime(0);
                sleepEntity.setFallAsleepTime(0);
                sleepEntity.setQuantity(0.0F);
                sleepEntity.setTime(DateUtils2.getCurrentTime());
                sleepEntities.add(sleepEntity);
            }
        }
    }

    private void uploadData() {
        // The Runnable runs later on the main thread, so it only updates the UI. The emptiness
        // is taken here on the calling thread, and the check below decides whether to post.
        final boolean noData = sleepEntities.size() == 0 &&
                pedometerDataList.size() == 0 &&
                pulseEntities.size() == 0;
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (noData) {
                    if (syncCallback != null) {
                        syncCallback.onMessage("没有新的数据!");
                    }
                    return;
                }
                if (statusView != null) {
                    statusView.setText("正在上传数据中...");
                }
            }
        });
        if (noData) {
            uploading = false;
            dataReceived = false;
            return;
        }
        SportFitbandDataEntity wristbandDataEntity = new SportFitbandDataEntity();
        // Sorted oldest first, so the last SportEntity is the most recent one; postWristbandData()
        // reads it for realTimeSteps.
        Collections.sort(pedometerDataList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareData((PedometerData) o1, (PedometerData) o2);
            }

            public int compareData(PedometerData value1, PedometerData value2) {
                return (int) (value1.getUtc() - value2.getUtc());
            }
        });
        for (PedometerData data : pedometerDataList) {
            SportEntity sportEntity = new SportEntity();
            // Calories are floored and distance is truncated to whole units, e.g. 12.9 becomes 12.
            sportEntity.setCalories((int) Math.floor(data.getCalories()));
            sportEntity.setDateTime(SleepDataUtils.formatLocalMinute(data.getUtc()));
            sportEntity.setDistance((int) data.getDistance());
            sportEntity.setSteps(data.getWalkSteps());
            sportEntity.setTime(DateUtils2.getCurrentTime());
            sportEntities.add(sportEntity);
        }
        wristbandDataEntity.setSport(sportEntities);
        wristbandDataEntity.setSleep(sleepEntities);
        wristbandDataEntity.setFullDayHeartRateData(pulseEntities);
        postWristbandData(wristbandDataEntity);
        // The request body is already serialized, so the buffers are emptied now and packets
        // arriving during the upload are kept for the next one. The sync still counts as
        // running until the upload completes.
        resetState();
        uploading = true;
        dataReceived = true;
    }

    /**
     * Runs after both a successful and a failed request. If packets filled the buffers during the
     * upload, the timer is restarted so they go out 30 s later; otherwise the sync is marked idle.
     */
    private void finishUpload() {
        uploading = false;
        // packets that arrived during the upload are sent after the next idle period
        if (sleepEntities.size() == 0 &&
                pedometerDataList.size() == 0 &&
                pulseEntities.size() == 0) {
            dataReceived = false;
        } else if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.start();
        }
    }

    /**
     * The form fields and the JSON are built from the buffers when this is called. It must
     * therefore run before resetState() clears them in uploadData().
     */
    private void postWristbandData(SportFitbandDataEntity wristbandDataEntity) {
        HttpUtils.post("/device/wristband")
                .addParams("userId", userId)
                .addParams("model", AppConstants.LS_ZIVA_NAME)
                .addParams("version", "5.3.6")
                .addParams("realTimeSteps", sportEntities.size() > 0 ? (sportEntities.get(sportEntities.size() - 1).getSteps() + "") : "0")
                .addParams("data", toJson2(wristbandDataEntity))
                .build()
                .writeTimeOut(60000)
                .readTimeOut(600000)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request leaves the data unsent, because the buffers were
                        // already cleared after the request was built.
                        DebugLog.logDebugWithTag(TAG, "异常:" + e.toString());
                        finishUpload();
                        if (syncCallback != null) {
                            syncCallback.onMessage("同步数据失败!");
                        }
                    }

                    public void handleResponse(String response, int id) {
                        DebugLog.logDebugWithTag(TAG, "手环数据上传成功" + response);
                        // The flag is cleared before parsing, so the next sync can start whatever
                        // the body holds.
                        finishUpload();
                        BaseEntity<EveryDayEntity> entity = HttpUtils.parse(response, new TypeToken<BaseEntity<EveryDayEntity>>() {
                        }.getType());
                        if (entity != null) {
                            // Only a response code of "200" counts as success. Its detail object
                            // goes to onEvent; any other code sends the description text to
                            // onMessage.
                            if ("200".equals(entity.getCode())) {
                                notifyResult(true, entity.getDetail());
                            } else {
                                notifyResult(false, entity.getDescription());
                            }
                        } else {
                            notifyResult(false, "同步失败!");
                        }
                    }
                });
    }

    /**
     * Sends a success result to onEvent and a failure message to onMessage. With no callback
     * attached, either one is posted to EventBus; on failure that is a String.
     */
    private void notifyResult(boolean success, Object obj) {
        if (syncCallback != null) {
            if (success)
                syncCallback.onEvent(obj);
            else
                syncCallback.onMessage((String) obj);
        } else {
            EventBus.getDefault().post(obj);
        }
    }

    /**
     * Returns every buffer and both remaining counters to the empty state and clears both flags.
     */
    private void resetState() {
        uploading = false;
        dataReceived = false;
        heartRateRemainCount = -1;
        sleepRemainCount = -1;
        sleepDataList.clear();
        sleepStatuses.clear();
        sleepEntities.clear();
        sportEntities.clear();
        pedometerDataList.clear();
        pulseEntities.clear();
        heartRateStatuses.clear();
        heartRateDataList.clear();
    }

    /**
     * Serializes the upload entity with Gson and logs the JSON that is sent as the "data" field.
     */
    private String toJson2(Object wristbandData) {
        Gson gson = new Gson();
        String json = gson.toJson(wristbandData);
        DebugLog.logDebug("B2手环上传时的数据:" + json);
        return json;
    }

    /**
     * Runs the native V3 analyzer on one day's hex data, with heart rate, naps and multiple sleep
     * periods enabled. analyzeSleepData() treats a null return as a failure.
     */
    private ArrayList<LSSleepAnalyzeResult> analyzeDaySleep(LsDaySleepStatus daySleepStatus, int timeZoneOffset) {
        String srcData = daySleepStatus.getHexSleepData();
        long dataUTC = daySleepStatus.getStartUtc();
        int currentTime = 300;
        LSSleepAnalyzeConfig config = new LSSleepAnalyzeConfig();
        config.setEnableHR(true);
        config.setEnableNap(true);
        config.setEnableMulti(true);
        LSSleepAnalyzeVersion version = LSSleepAnalyzeVersion.LSSleepAnalyzeVersion_V3;

        return LSSleepAnalyze.dataAnalysis(srcData, dataUTC, currentTime, timeZoneOffset, config, version);
    }

    /**
     * Only CONNECTED_SUCCESS counts as connected; CONNECTING and every other state return false.
     */
    public boolean isDeviceConnected(String macAddress) {
        DeviceConnectState state = LsBleManager.getInstance().checkDeviceConnectState(macAddress);
        return state == DeviceConnectState.CONNECTED_SUCCESS;
    }

    /**
     * Gets 1 from startSearch() when a busy manager was stopped instead of searching, and 2 when
     * the scan could not start.
     */
    public interface SyncStatusListener {
        public void onStatusChanged(int status);
    }

}
