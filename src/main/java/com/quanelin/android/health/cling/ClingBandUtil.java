/*
 * Wraps the Cling band SDK behind one shared instance: init starts the SDK and registers two
 * listeners, connectDevice asks the SDK to connect by numeric id, and from then on the listeners
 * drive the work. When device info arrives, the band id and software version are stored; if the
 * app's Cling state is set, a user profile and configuration are also pushed to the band. When the
 * SDK reports that syncing has finished, one of three collectors, chosen by the syncType given to
 * setup, reads the last seven days from the SDK into lists. Those lists are serialized with Gson
 * and posted to the server, and the result goes to the SyncCallback. Binding and unbinding are
 * separate server calls whose outcome goes to the BindCallback and updates the app's stored band
 * state.
 */
package com.quanelin.android.health.cling;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.EveryDayEntity;
import com.quanelin.android.health.entity.PulseEntity;
import com.quanelin.android.health.entity.PulseSleepEntity;
import com.quanelin.android.health.entity.SleepEntity;
import com.quanelin.android.health.entity.SportEntity;
import com.quanelin.android.health.entity.SportFitbandDataEntity;
import com.quanelin.android.health.utils.AppConstants;
import com.quanelin.android.health.utils.DateUtils2;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.ThreadUtil;
import com.quanelin.android.health.utils.ToastUtil;
import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_USER_PROFILE;
import com.tortavia.clingsdk.listener.OnBleListener;
import com.tortavia.clingsdk.listener.OnNetworkListener;
import com.tortavia.clingsdk.model.DayTotalDataModel;
import com.tortavia.clingsdk.model.DeviceConfiguration;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.TimeActivityModel;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import okhttp3.Call;

/**
 * Cling 智能手环工具类，封装 SDK 初始化、设备连接、绑定、数据同步与上传逻辑。
 * <p>
 * 使用单例模式，通过 {@link #init(Context)} 完成 SDK 初始化。
 * 典型用法：
 *   1. 调用 {@link #init(Context)} 初始化 SDK
 *   2. 调用 {@link #setup(int, Activity, TextView, SyncCallback)} 配置同步参数
 *   3. 调用 {@link #connectDevice(String)} 连接手环
 *   4. 通过 {@link #bindDevice(boolean)} 绑定/解绑设备
 * </p>
 */
public class ClingBandUtil {

    private static final String TAG = "ClingBandUtil";

    /**
     * Created lazily by getInstance, so every caller shares one statusView, activity, syncType and
     * pair of callbacks; a later setup call replaces what an earlier caller stored.
     */
    private static volatile ClingBandUtil instance;

    /**
     * Assigned only in init; connectDevice, bindDevice, the upload and the device-info handler all
     * dereference it, so init must run first.
     */
    private KYunHealthApplication app;
    private Context context;
    /**
     * May be null; every write to it checks for null and is posted through
     * ThreadUtil.runOnMainThread.
     */
    private TextView statusView;
    /**
     * Used only to decide whether SyncCallback may be called: a null or finishing activity
     * suppresses the callback.
     */
    private Activity activity;
    private SyncCallback syncCallback;
    private BindCallback bindCallback;

    /** SDK 是否已初始化完成 */
    public static boolean sdkReady = false;
    /** 当前已连接的手环设备信息 */
    private static PERIPHERAL_DEVICE_INFO_CONTEXT connectedDevice = null;
    /**
     * Set and cleared only by connectionListener.
     */
    private boolean connected = false;

    /**
     * Defaults to 0, so without a setup call a finished sync collects day totals.
     */
    private int syncType;           // 同步类型：0=运动，1=睡眠，2=心率
    /**
     * Overwritten by onGetDayTotalData and sent as realTimeSteps; until that event fires it holds
     * 0 or the value from an earlier event.
     */
    int totalSteps = 0;
    private int totalDistance;
    private int totalCalories;
    private String clingId;
    /**
     * Filled from device info and sent as the upload's version parameter; it stays null until
     * device info has arrived.
     */
    private String softwareVersion = null;

    /** 数据同步进度和完成回调 */
    private OnBleListener.OnBleDataListener bleDataListener = new OnBleListener.OnBleDataListener() {
        @Override
        public void onGotSosMessage() {}

        @Override
        public void onDataSyncingProgress(Object object) {
            // The SDK passes progress as a Float fraction; the int cast truncates, so 0.456 shows
            // as 45%.
            final float progress = (Float) object;
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // A truncated value of exactly 100 is skipped, so the text never reads 100%;
                    // the finished-sync handler then sets the upload text.
                    if (statusView != null && (int) (progress * 100) != 100) {
                        statusView.setText("数据已同步" + ((int) (progress * 100)) + "%");
                    }
                }
            });
        }

        @Override
        public void onDataSyncedFromDevice() {
            // 设备数据同步完成，根据 syncType 收集对应类型数据并上传
            long endtime = System.currentTimeMillis() / 1000L;
            // The query window is the past 604800 seconds (7 × 24 × 60 × 60), measured in Unix
            // seconds.
            long startTime = endtime - 7 * 24 * 60 * 60;

            // All four lists are always sent; those the chosen type does not fill go out empty.
            List<SleepEntity> lstSleep = new ArrayList<>();
            List<SportEntity> lstSport = new ArrayList<>();
            List<PulseEntity> lstHeartRate = new ArrayList<>();
            List<PulseSleepEntity> lstHeartRateSleep = new ArrayList<>();

            // Any syncType other than 0, 1 or 2 collects nothing but still uploads a payload of
            // empty lists.
            switch (syncType) {
                case 0:
                    collectDayTotals(startTime, endtime, lstSport);
                    break;
                case 1:
                    collectSleepData(endtime, lstSleep, lstHeartRateSleep);
                    break;
                case 2:
                    collectHeartRateData(endtime, lstHeartRate);
                    break;
                default:
                    break;
            }

            SportFitbandDataEntity dataEntity = new SportFitbandDataEntity();
            dataEntity.setSleep(lstSleep);
            dataEntity.setSport(lstSport);
            dataEntity.setFullDayHeartRateData(lstHeartRate);
            dataEntity.setHeartRateData(lstHeartRateSleep);

            Gson gson = new Gson();
            String dataJson = gson.toJson(dataEntity);

            // totalSteps is whatever onGetDayTotalData last stored, not a sum of the collected
            // days.
            uploadData(dataJson, totalSteps);
        }

        @Override
        public void onDataSyncingMinuteData(Object object) {

        }

        @Override
        public void onGetDayTotalData(DayTotalDataModel dayTotalDataModel) {
            // Keeps the SDK's latest day totals; totalSteps from here becomes the upload's
            // realTimeSteps.
            totalSteps = dayTotalDataModel.mStepTotal;
            totalDistance = dayTotalDataModel.mDistanceTotal;
            totalCalories = dayTotalDataModel.mCaloriesTotal;
        }

    };

    /** 设备连接状态监听 */
    private OnBleListener.OnDeviceConnectedListener connectionListener = new OnBleListener.OnDeviceConnectedListener() {
        @Override
        public void onDeviceConnected() {
            connected = true;
        }

        @Override
        public void onDeviceDisconnected() {
            connected = false;
        }

        @Override
        public void onDeviceInfoReceived(Object object) {
            // The status update is posted to the main thread, while the rest of this handler runs
            // on the listener's calling thread.
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (statusView != null) {
                        statusView.setText("正在接收数据...");
                    }
                }
            });
            // A null payload leaves the previous connectedDevice, id and version untouched.
            if (object != null) {
                connectedDevice = (PERIPHERAL_DEVICE_INFO_CONTEXT) object;
                // This stored id is what bindXPaceDevice later sends as deviceId and what
                // connectDevice passes to the SDK as its second argument.
                app.setClingId(connectedDevice.clingId);
                softwareVersion = connectedDevice.softwareVersion;

                // The profile and configuration are pushed only once the app marks Cling as bound,
                // which bindXPaceDevice does on a successful reply.
                if (app.isClingState()) {
                    PERIPHERAL_USER_PROFILE profile = new PERIPHERAL_USER_PROFILE();
                    // Height and weight come in as strings; Float.parseFloat throws on null or
                    // non-numeric text, and rounding turns 172.6 into 173.
                    profile.height_in_cm = Math.round(Float.parseFloat(app.getShareHeight()));
                    profile.weight_in_kg = Math.round(Float.parseFloat(app.getShareWeight()));
                    profile.clock_orientation = 0;
                    profile.screen_display_option = 0x17;
                    profile.app_setting = 1;
                    profile.caloryDisplayType = 0;
                    profile.age = 20;
                    profile.sex = Integer.parseInt(app.getUserSexValue());
                    // Stride is derived from height: 170 rounds to 170, times 0.45 gives 76.5, and
                    // the int cast makes it 76.
                    profile.stride_length_in_cm = (int) (Math.round(Float.parseFloat(app.getShareHeight())) * 0.45);
                    // 11 equals the length of the nickname string on the next line.
                    profile.nickname_len = 11;
                    profile.nickname = "MyBand Pace";

                    ClingSdk.updateDeviceUserCfg(profile);

                    DeviceConfiguration config = new DeviceConfiguration();
                    config.hrDayInterval = 30;
                    ClingSdk.setPerpheralConfiguration(config);
                }
            }
        }
    };

    /**
     * 同步结果回调接口。
     */
    public interface SyncCallback {
        /** 同步成功回调 */
        void onSuccess(EveryDayEntity everyData);
        /** 同步失败回调 */
        void onFailure(String message);
    }

    /**
     * 设备绑定结果回调接口。
     */
    public interface BindCallback {
        /** 绑定/解绑结果回调 */
        void onBindResult(boolean success);
    }

    private ClingBandUtil() {
    }

    /** 获取单例实例 */
    public static ClingBandUtil getInstance() {
        if (instance == null) {
            instance = new ClingBandUtil();
        }
        return instance;
    }

    /** 设备连接状态 */
    public boolean isConnected() {
        return connected;
    }

    /**
     * 初始化 Cling SDK，注册应用信息和设备监听。
     * <p>sdkReady 为 true 时不再重复初始化。</p>
     *
     * @param context 上下文
     */
    public void init(Context context) {
        // sdkReady turns true only inside the SDK's success callback, so a call made before that
        // callback arrives repeats the whole setup, including listener registration.
        if (sdkReady) return;

        this.context = context;
        app = KYunHealthApplication.getInstance();

        Log.e(TAG, "init: ");
        // On failure nothing is recorded and sdkReady stays false.
        ClingSdk.init(context, "YOUR_CLING_APP_ID", "YOUR_CLING_APP_SECRET", new OnNetworkListener() {
            @Override
            public void onSucceeded(Object o, Object o2) {
                // SDK 初始化回调中更新 ready 标志
                sdkReady = true;
            }

            @Override
            public void onFailed(int errId, String errMessage) {
            }
        });
        ClingSdk.enableDebugMode(false);
        // The SDK is started with the application context, while the context field keeps whatever
        // was passed in; later toasts use that field.
        ClingSdk.start(context.getApplicationContext());
        // Registering both listeners here is what routes connection events and sync results into
        // this instance.
        ClingSdk.setDeviceConnectListener(connectionListener);
        ClingSdk.setBleDataListener(bleDataListener);
    }

    /**
     * 配置数据同步参数。
     *
     * @param syncType  同步类型（0=运动日总计，1=睡眠，2=心率）
     * @param activity  当前 Activity（用于判断是否可以回调）
     * @param statusView 状态显示 TextView（可为 null）
     * @param callback  同步结果回调
     */
    public void setup(int syncType,Activity activity,TextView statusView, SyncCallback callback) {

        // Only stores the values; the next onDataSyncedFromDevice reads them, so call this before
        // the band finishes syncing.
        this.syncType = syncType;
        this.activity = activity;
        this.statusView = statusView;
        this.syncCallback = callback;
    }

    /**
     * 采集最近一周的睡眠数据。
     * <p>
     * 以 sportBubble 中类型 0 的时间段作为睡眠段，统计段内分钟数据的浅睡（状态 2）
     * 与深睡（状态 3）分钟数，并收集段内时间字符串以 "0" 结尾的心率点。
     * </p>
     *
     * @param endtime           当前时间戳（秒），用于计算查询区间
     * @param lstSleep          睡眠数据存储列表
     * @param lstHeartRateSleep 睡眠心率数据存储列表
     */
    private void collectSleepData(long endtime, List<SleepEntity> lstSleep, List<PulseSleepEntity> lstHeartRateSleep) {
        // Stays null when the SDK returns no bubbles, and in that case the method adds nothing.
        Map<Long, Long> mapTime = null;
        TreeSet<TimeActivityModel> setTimeActivity = ClingSdk.getSportBubble(endtime - 7 * 24 * 60 * 60, endtime);

        if (setTimeActivity != null) {
            Iterator<TimeActivityModel> iter = setTimeActivity.iterator();

            mapTime = new HashMap<>();
            while (iter.hasNext()) {
                TimeActivityModel model = iter.next();
                // 仅处理类型 0 的睡眠时间段
                if (model.miSporttype == 0) {
                    long starttime = model.mlStartTime;
                    long endTime = model.mlEndTime;
                    // Keyed by start time, so when two type-0 bubbles share a start, only the end
                    // time of the later one is kept.
                    mapTime.put(starttime, endTime);
                }
            }
        }

        ArrayList<MinuteData> lstAllMinuteData = ClingSdk.getMinuteData(endtime - 7 * 24 * 60 * 60, endtime);
        // Also adds nothing when minute data is null or empty, even if sleep periods exist.
        if (mapTime != null && lstAllMinuteData != null && lstAllMinuteData.size() > 0) {
            // Periods are visited in HashMap order, so the output lists are not ordered by time.
            for (Map.Entry<Long, Long> entry : mapTime.entrySet()) {
                List<PulseEntity> lstHeartRate = new ArrayList<>();
                PulseSleepEntity heartRateSleep = new PulseSleepEntity();
                int dreamTime = 0;    // 深睡时长（分钟）
                int sleeptime = 0;    // 浅睡时长（分钟）
                long starttime = entry.getKey();
                long endtime2 = entry.getValue();
                // Each period scans every minute of the week; both bounds are inclusive, so a
                // minute on a shared boundary counts in both adjacent periods.
                for (int i = 0; i < lstAllMinuteData.size(); i++) {
                    MinuteData data = lstAllMinuteData.get(i);
                    if (data.minuteTimeStamp >= starttime && data.minuteTimeStamp <= endtime2) {
                        // State 2 adds one light minute and state 3 one deep minute; for example,
                        // 30 light and 90 deep minutes give a total of 120.
                        switch (data.sleepState) {
                            case 2:
                                sleeptime++;
                                break;
                            case 3:
                                dreamTime++;
                                break;
                            default:
                                break;
                        }
                        // Unlike collectHeartRateData, zero heart rates are kept here; only the
                        // suffix of the formatted time filters points.
                        String timeStr = DateUtils2.formatTime(String.valueOf(data.minuteTimeStamp));
                        if (timeStr.endsWith("0")) {
                            PulseEntity heartRate = new PulseEntity();
                            heartRate.setGt(timeStr);
                            heartRate.setGv(data.heartRate);
                            lstHeartRate.add(heartRate);
                        }
                    }
                }
                heartRateSleep.setHeartRates(lstHeartRate);
                // Both the heart-rate record and the sleep record are dated by the period's end
                // time, not its start.
                heartRateSleep.setGtime(DateUtils2.formatDate(String.valueOf(endtime2)));
                lstHeartRateSleep.add(heartRateSleep);

                SleepEntity sleepEntity = new SleepEntity();
                sleepEntity.setGdate(DateUtils2.formatDate(String.valueOf(endtime2)));
                sleepEntity.setGtime(sleeptime + dreamTime);
                sleepEntity.setDeepSleepTime(dreamTime);
                sleepEntity.setLightSleepTime(sleeptime);
                sleepEntity.setSleepTime(DateUtils2.formatTime(String.valueOf(starttime)));
                sleepEntity.setWakeupTime(DateUtils2.formatTime(String.valueOf(endtime2)));
                // These fields are always sent as zero.
                sleepEntity.setWakeup(0);
                sleepEntity.setDreamTime(0);
                sleepEntity.setAwakeTime(0);
                sleepEntity.setQuantity(0f);
                sleepEntity.setFallAsleepTime(0);
                // Stamped with the current time rather than a time taken from the band data.
                sleepEntity.setTime(DateUtils2.getCurrentTime());
                lstSleep.add(sleepEntity);
            }
        }
    }

    /**
     * 采集心率数据。
     * <p>
     * 遍历最近一周的分钟数据，提取非零心率值，
     * 仅保留时间字符串以 "0" 结尾的数据点。
     * </p>
     *
     * @param endtime         当前时间戳（秒）
     * @param lstHeartRate    心率数据存储列表
     */
    private void collectHeartRateData(long endtime, List<PulseEntity> lstHeartRate) {
        ArrayList<MinuteData> lstMinuteData = ClingSdk.getMinuteData(endtime - 7 * 24 * 60 * 60, endtime);
        // A null list leaves lstHeartRate untouched, and the upload then sends it empty.
        if (lstMinuteData == null) return;
        for (int i = 0; i < lstMinuteData.size(); i++) {
            MinuteData data = lstMinuteData.get(i);
            // Zero readings are dropped first; then only points whose formatted time ends in the
            // character 0 are kept.
            if (data.heartRate != 0) {
                String timeStr1 = DateUtils2.formatTime(String.valueOf(data.minuteTimeStamp));
                if (timeStr1.endsWith("0")) {
                    PulseEntity heartRate = new PulseEntity();
                    heartRate.setGt(timeStr1);
                    heartRate.setGv(data.heartRate);
                    lstHeartRate.add(heartRate);
                }
            }
        }
    }

    /**
     * 采集运动日总计数据。
     * <p>
     * 从 SDK 获取指定时间范围内的每日运动汇总数据
     * （步数、距离、卡路里），组装为 SportEntity 列表。
     * </p>
     *
     * @param starttime  查询开始时间戳（秒）
     * @param endtime    查询结束时间戳（秒）
     * @param lstSport   运动数据存储列表
     */
    private void collectDayTotals(long starttime, long endtime, List<SportEntity> lstSport) {
        TreeSet<DayTotalDataModel> setDayTotal = ClingSdk.getDayTotalList(starttime, endtime);
        Logger.i(TAG, "startTime : " + starttime + ", endTime : " + endtime + " , dayTotal :" + setDayTotal);

        // A null set adds nothing, so the sport list uploads empty.
        if (setDayTotal != null) {
            Iterator dayTotalIter = setDayTotal.iterator();
            while (dayTotalIter.hasNext()) {
                while (dayTotalIter.hasNext()) {
                    DayTotalDataModel dayTotalDataModel = (DayTotalDataModel) dayTotalIter.next();
                    Log.e(TAG, "日期：" + DateUtils2.formatDate(String.valueOf(dayTotalDataModel.mDayBeginTime))
                            + " 步数：" + dayTotalDataModel.mStepTotal + "  卡路里："
                            + dayTotalDataModel.mCaloriesTotal + " 距离：" + dayTotalDataModel.mDistanceTotal + " 运动卡路里： "
                            + dayTotalDataModel.mCaloriesSport);
                    // Builds one SportEntity per day model, dated from mDayBeginTime and stamped
                    // with the current time.
                    SportEntity sportEntity = new SportEntity();
                    sportEntity.setTime(DateUtils2.getCurrentTime());
                    sportEntity.setCalories(dayTotalDataModel.mCaloriesTotal);
                    sportEntity.setDistance(dayTotalDataModel.mDistanceTotal);
                    sportEntity.setDateTime(DateUtils2.formatDate(String.valueOf(dayTotalDataModel.mDayBeginTime)));
                    sportEntity.setSteps(dayTotalDataModel.mStepTotal);
                    lstSport.add(sportEntity);
                }
            }
        }

    }

    /**
     * 上传同步的数据到服务器。
     *
     * @param data      JSON 格式的同步数据
     * @param bandSteps 手环记录的实时步数
     */
    private void uploadData(String data, int bandSteps) {
        // The status text is queued for the main thread while the request is sent straight away.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (statusView != null) {
                    statusView.setText("正在上传数据...");
                }
            }
        });
        // Posts to /device/wristband with a 20000 ms connect timeout; the version parameter is
        // null unless device info has arrived.
        HttpUtils.post("/device/wristband").addParams("userId", app.getLoginId())
                .addParams("model", "Cling")
                .addParams("data", data)
                .addParams("realTimeSteps", String.valueOf(bandSteps))
                .addParams("version", softwareVersion)
                .build().connTimeOut(20000).execute(new StringCallback() {
            @Override
            public void onResponse(String object, int id) {
                parseHttpResponse(object, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // The toast and status text appear whatever the activity state; only the callback
                // depends on a live activity.
                ToastUtil.showToast(context, "手环数据上传失败");
                Log.e(TAG, "onError: " + e.getMessage());
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (statusView != null) {
                            statusView.setText("上传数据失败！");
                        }
                    }
                });
                if (activity == null || activity.isFinishing()) return;
                if (syncCallback != null) {
                    syncCallback.onFailure("手环数据上传失败！");
                }
            }

            private void parseHttpResponse(String response, int id) {
                final BaseEntity<EveryDayEntity> dataEntity = HttpUtils.parse(response, new TypeToken<BaseEntity<EveryDayEntity>>() {
                }.getType());
                // A reply that cannot be parsed ends silently, with no toast, status text or
                // callback.
                if (dataEntity == null) return;
                if ("200".equals(dataEntity.getCode())) {

                    // Only code "200" counts as success; the SDK database is cleared afterwards
                    // even when the callback is skipped, and it is left intact on any other code.
                    if (activity != null && !activity.isFinishing() && syncCallback != null) {
                        syncCallback.onSuccess(dataEntity.getDetail());
                    }
                    ClingSdk.clearDatabase();
                    DebugLog.logError("完毕！");
                } else {
                    // The toast uses the application instance rather than the stored context.
                    ToastUtil.showToast(KYunHealthApplication.getInstance(), dataEntity.getDescription());
                    if (activity == null || activity.isFinishing()) return;
                    if (syncCallback != null) {
                        syncCallback.onFailure(dataEntity.getDescription());
                    }
                }
            }
        });
    }

    /**
     * 保存分钟数据到本地文件。
     *
     * @param lstMinuteData 分钟数据列表
     */
    private void saveMinuteDataToFile(ArrayList<MinuteData> lstMinuteData) {
        // Joins each item's toString with no separator, and each call overwrites ky_minutedata.txt
        // in the external storage root.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < lstMinuteData.size(); i++) {
            buffer.append(lstMinuteData.get(i));
        }
        File file = new File(Environment.getExternalStorageDirectory(), "ky_minutedata.txt");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            stream.write(buffer.toString().getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The close sits in finally so the stream is released even when the write throws;
            // every exception is only printed.
            if (stream != null) {
                try {
                    stream.close();
                    stream.getFD();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 连接 Cling 设备。
     *
     * @param clingId 手环的 Cling ID
     */
    public void connectDevice(String clingId) {

        // Integer.parseInt throws NumberFormatException for non-numeric text, and app must already
        // have been set by init.
        this.clingId = clingId;
        // The second argument is the id stored from the last device info, which is the empty
        // string after a successful unbind.
        ClingSdk.connectDeviceByClingid(Integer.parseInt(clingId), app.getClingId());
    }

    /**
     * 绑定/解绑 Cling 手环。
     *
     * @param isBind true=绑定，false=解绑
     */
    public void bindDevice(boolean isBind) {
        // Both branches post to the same /device/binding/{loginId} endpoint, and the outcome
        // arrives through the bindCallback set by setBindCallback.
        if (isBind) {
            bindXPaceDevice();
        } else {
            unBindXPaceDevice();
        }
    }

    /**
     * 绑定 Cling 设备到当前用户。
     */
    private void bindXPaceDevice() {
        // deviceId is the id stored from the last received device info, so a band should have
        // reported its info first.
        HttpUtils.post("/device/binding/" + app.getLoginId())
                .addParams("brand", AppConstants.CLING_DEVICE_NAME)
                .addParams("model", "pace")
                .addParams("deviceId", app.getClingId())
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String object, int id) {
                parseHttpResponse(object, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToastResource(context, R.string.default_toast_net_request_failed);
                if (bindCallback != null) {
                    bindCallback.onBindResult(false);
                }
            }

            private void parseHttpResponse(String response, int id) {
                // A null parse is shown as a server error and reported as a failed bind.
                BaseEntity dataEntity = HttpUtils.parse(response, BaseEntity.class);
                if (dataEntity == null) {
                    ToastUtil.showToastResource(context, R.string.default_toast_server_back_error);
                    if (bindCallback != null) {
                        bindCallback.onBindResult(false);
                    }
                } else if ("200".equals(dataEntity.getCode())) {
                    // Success sets clingState, which lets later device-info events push the user
                    // profile to the band.
                    app.setClingState(true);
                    app.setBindState(AppConstants.CLING_DEVICE_NAME);
                    ToastUtil.showToastResource(context, R.string.ky_toast_bind_done);
                    if (bindCallback != null) {
                        bindCallback.onBindResult(true);
                    }
                } else {
                    ToastUtil.showToast(context, dataEntity.getDescription());
                    if (bindCallback != null) {
                        bindCallback.onBindResult(false);
                    }
                }
            }
        });
    }


    /** 解绑当前 Cling 设备 */
    private void unBindXPaceDevice() {
        // Unbinding posts empty brand, model and deviceId values to the binding endpoint.
        HttpUtils.post("/device/binding/" + app.getLoginId())
                .addParams("brand", "")
                .addParams("model", "")
                .addParams("deviceId", "")
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String object, int id) {
                parseHttpResponse(object, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToastResource(context, R.string.default_toast_net_request_failed);
                if (bindCallback != null) {
                    bindCallback.onBindResult(false);
                }
            }

            private void parseHttpResponse(String response, int id) {
                BaseEntity dataEntity = HttpUtils.parse(response, BaseEntity.class);
                if (dataEntity == null) {
                    ToastUtil.showToastResource(context, R.string.default_toast_server_back_error);
                    if (bindCallback != null) {
                        bindCallback.onBindResult(false);
                    }
                } else if ("200".equals(dataEntity.getCode())) {
                    // Local state is reset only after code "200"; clearing clingId means the next
                    // connectDevice passes an empty stored id.
                    app.setClingState(false);
                    app.setBindState("");
                    app.setClingId("");
                    if (bindCallback != null) {
                        bindCallback.onBindResult(true);
                    }
                } else {
                    if (bindCallback != null) {
                        bindCallback.onBindResult(false);
                    }
                    ToastUtil.showToast(context, dataEntity.getDescription());
                }
            }
        });
    }

    /** 设置绑定结果回调 */
    public void setBindCallback(BindCallback callback) {
        // Replaces any earlier callback; with none set, bind results show only as toasts.
        this.bindCallback = callback;
    }
}
