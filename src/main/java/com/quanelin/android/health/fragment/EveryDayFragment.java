/*
 * Renders a daily health dashboard of measurement cards and sends taps on those cards to
 * measurement screens. onCreateView binds every view in initViews and sets the shared application
 * object in checkHelpGuide. onResume then applies card visibility flags from SharedPreferences and
 * calls loadData, which fetches the user's summary over HTTP, parses it with Gson into
 * everyDayData and passes it to showEveryDayData. That method fills each card in its own try
 * block, colors it by the section's type code, copies several readings onto the application object
 * and may raise the locally stored step count. progressHandler steps the progress rings, using one
 * message code per card and per-card counters that persist across reloads.
 */
package com.quanelin.android.health.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.BloodLipidMeasureActivity;
import com.quanelin.android.health.activity.BloodPressDeviceActivity2;
import com.quanelin.android.health.activity.BloodRedActivity;
import com.quanelin.android.health.activity.BloodSugarDeviceActivity;
import com.quanelin.android.health.activity.EveryDayManagerActivity;
import com.quanelin.android.health.activity.HeartRateActivity;
import com.quanelin.android.health.activity.HelpImgActivity;
import com.quanelin.android.health.activity.LSWeightMeasureActivity;
import com.quanelin.android.health.activity.OxygenDeviceActivity;
import com.quanelin.android.health.activity.PillowActivity;
import com.quanelin.android.health.activity.SleepActivity;
import com.quanelin.android.health.activity.SportActivity;
import com.quanelin.android.health.activity.TemperatureWriteActivity;
import com.quanelin.android.health.activity.UricAcidDeviceActivity;
import com.quanelin.android.health.activity.WaistWriteActivity;
import com.quanelin.android.health.activity.WeightMeasureActivity;
import com.quanelin.android.health.cling.ClingBandUtil;
import com.quanelin.android.health.db.DataBaseManager;
import com.quanelin.android.health.db.StepTableItem;
import com.quanelin.android.health.ecg.ecgdemo.EcgActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.EveryDayEntity;
import com.quanelin.android.health.utils.AppConstants;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.view.RoundProgressBar;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;

/**
 * Registered in initViews as the click listener of the card layouts, so onClick receives every
 * card tap and dispatches on the view id. The fields form one group per card: a label, value
 * texts, a RoundProgressBar and, for most cards, a counter that progressHandler advances.
 */
public class EveryDayFragment extends Fragment implements View.OnClickListener {
    private KYunHealthApplication app;
    private LinearLayout shareLayout;

    //血压
    private TextView bloodPressureLabel;
    private RoundProgressBar bloodPressureProgress;
    private TextView highPressText;
    private TextView lowPressText;
    private TextView pulseText;
    /**
     * Next progress value that case 0 of progressHandler will draw. It starts at 0 and is never
     * reset. After the first animation it rests at 78, so a later message only redraws 78 and
     * stops. The weight, blood sugar and cruorin counters follow the same rule.
     */
    private int bloodPressureCounter = 0;

    //体重
    private TextView weightLabel;
    private TextView weightValue;
    private TextView bmiValue;
    private TextView bodyFatValue;
    private RoundProgressBar weightProgress;
    private int weightCounter = 0;
    //运动
    private TextView sportLabel;
    private TextView stepNumberText;
    private TextView stepTargetText;
    private RoundProgressBar sportProgress;
    /**
     * Unlike the fixed-target counters, this one climbs toward the progress string the server sent
     * for sport. It keeps its value between loads, so a new target below it is set at once, and a
     * higher target animates upward from the old value.
     */
    private int sportCounter = 0;
    //血糖
    private LinearLayout bloodSugarLayout;
    private TextView bloodSugarLabel;
    private TextView bloodSugarValue;
    private RoundProgressBar bloodSugarProgress;
    private TextView emptyBloodSugarValue;
    private int bloodSugarCounter = 0;
    //睡眠
    private LinearLayout sleepLayout;
    private TextView sleepLabel;
    private TextView sleptHoursText;
    private TextView sleepGoalHoursText;
    private TextView sleptMinutesText;
    private TextView sleepGoalMinutesText;
    private RoundProgressBar sleepProgress;
    /**
     * Counterpart of sportCounter for the sleep ring; it climbs toward the sleep section's
     * progress string and also keeps its value between loads.
     */
    private int sleepCounter = 0;

    /**
     * Last parsed server response. It is replaced on every reply that parses, even one whose code
     * is not 200, and onClick reads it to attach sections as extras. It stays null until the first
     * reply parses.
     */
    private BaseEntity<EveryDayEntity> everyDayData;
    //血红蛋白
    private LinearLayout cruorinLayout;
    private TextView cruorinLabel;
    private TextView cruorinValue;
    private RoundProgressBar cruorinProgress;
    //血脂
    private LinearLayout bloodLipidLayout;
    private TextView bloodLipidStatus;
    private TextView tcValue;
    private TextView tgValue;
    private TextView ldlValue;
    private TextView hdlValue;
    private RoundProgressBar bloodLipidProgress;
    //血氧
    private LinearLayout oxygenLayout;
    private TextView oxygenLabel;
    private TextView oxygenSpo2Value;
    private TextView oxygenPulseValue;
    private TextView oxygenBloodValue;
    private RoundProgressBar oxygenProgress;
    //尿酸
    private LinearLayout uricAcidLayout;
    private TextView uricAcidLabel;
    private TextView uricAcidValue;
    private TextView uricAcidRangeValue;
    private RoundProgressBar uricAcidProgress;
    //腰围
    private LinearLayout waistLayout;
    private TextView waistLabel;
    private TextView waistValue;
    private TextView waistLimit;
    private RoundProgressBar waistProgress;
    //体温
    private LinearLayout temperatureLayout;
    private TextView temperatureLabel;
    private TextView temperatureValue;
    private TextView temperatureLimit;
    private RoundProgressBar temperatureProgress;
    //智能枕头
    private LinearLayout pillowLayout;
    private TextView pillowLabel;
    private TextView pillowTimeValue;
    private TextView pillowSnoringValue;
    private TextView pillowStopValue;
    private RoundProgressBar pillowProgress;
    //心率、心电
    private LinearLayout heartRateLayout;
    private LinearLayout ecgLayout;

    /**
     * True from onCreateView until progressHandler handles its first message, because every case
     * clears it. While it is true, showEveryDayData queues an animation message for the
     * fixed-target cards. Once it is false, those cards skip the animation and jump to 78 only if
     * their bar still reads 0. Sport and sleep never consult it.
     */
    private boolean animating = false;

    /**
     * Counters for the remaining handler cases. Each behaves like bloodPressureCounter unless the
     * case that uses it says otherwise, and none is reset between loads.
     */
    private int cruorinCounter = 0;
    private int bloodLipidCounter = 0;
    private int oxygenCounter = 0;
    private int uricAcidCounter = 0;
    private int waistCounter = 0;
    private int temperatureCounter = 0;
    /**
     * The last three are tied to cases as follows: case 11 steps heartRateProgress with
     * pillowCounter, case 12 steps ecgProgress with heartRateCounter, and case 13 steps
     * pillowProgress with ecgCounter.
     */
    private int pillowCounter = 0;
    private int heartRateCounter = 0;
    private int ecgCounter = 0;


    /**
     * Animates the progress rings. A message's what selects the card: 0 blood pressure, 1 weight,
     * 2 sport, 3 blood sugar, 4 sleep, 5 cruorin, 6 blood lipid, 7 oxygen, 8 uric acid, 9 waist,
     * 10 temperature, 11 heart rate, 12 ECG, 13 pillow. Each handled message draws one step and
     * posts the next a millisecond later until the counter passes its target. The no-argument
     * Handler constructor binds it to the looper of the thread that creates the fragment.
     */
    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://血压
                    // Every case clears animating first, so the first handled message of any card
                    // ends the animated mode for all later loads.
                    animating = false;
                    // Trace for a fresh counter: successive messages draw 0, 1, up to 78. The
                    // counter then reads 79, and the next message takes the else branch. That
                    // makes 80 messages in all, and the bar ends at 78.
                    if (bloodPressureCounter <= 78) {
                        bloodPressureProgress.setProgress(bloodPressureCounter++);
                        // A fresh Message is obtained because the Looper recycles the handled one
                        // once handleMessage returns. Copying what and obj sends the next step to
                        // this same case with the same target.
                        Message message = Message.obtain();
                        message.what = msg.what;
                        message.obj = msg.obj;
                        // The 1 ms delay puts each step in a separate pass of the message queue,
                        // so the ring can redraw between steps instead of jumping in one go.
                        progressHandler.sendMessageDelayed(message, 1);
                    } else {
                        // Clamps the counter back to 78, so a later message for this card redraws
                        // 78 and stops after one extra step instead of climbing further.
                        bloodPressureCounter = 78;
                        bloodPressureProgress.setProgress(78);
                    }
                    break;
                case 1://体重
                    animating = false;
                    if (weightCounter <= 78) {
                        weightProgress.setProgress(weightCounter++);
                        Message message = Message.obtain();
                        message.what = msg.what;
                        message.obj = msg.obj;
                        progressHandler.sendMessageDelayed(message, 1);
                    } else {
                        weightCounter = 78;
                        weightProgress.setProgress(78);
                    }
                    break;
                case 2://运动
                    animating = false;
                    // The target arrives in obj as the server's progress string and is parsed
                    // again on every step.
                    String progress = (String) msg.obj;
                    // Example: with target "45" and counter 0, the ring draws 0 to 45, then the
                    // counter reads 46 and the else branch clamps it to 45. A later load with "30"
                    // goes straight to the else branch and sets 30. A later load with "60" steps
                    // from 45 to 60.
                    if (sportCounter <= Integer.parseInt(progress)) {
                        sportProgress.setProgress(sportCounter++);
                        Message message = Message.obtain();
                        message.what = msg.what;
                        message.obj = msg.obj;
                        progressHandler.sendMessageDelayed(message, 1);
                    } else {
                        sportCounter = Integer.parseInt(progress);
                        sportProgress.setProgress(Integer.parseInt(progress));
                    }
                    break;
                case 3://血糖
                    animating = false;
                    if (bloodSugarCounter <= 78) {
                        bloodSugarProgress.setProgress(bloodSugarCounter++);
                        Message message = Message.obtain();
                        message.what = msg.what;
                        message.obj = msg.obj;
                        progressHandler.sendMessageDelayed(message, 1);
                    } else {
                        bloodSugarCounter = 78;
                        bloodSugarProgress.setProgress(78);
                    }
                    break;
                case 4://睡眠
                    animating = false;
                    // Same scheme as sport, driven by the sleep section's progress string carried
                    // in obj.
                    String prg = (String) msg.obj;
                    if (sleepCounter <= Integer.parseInt(prg)) {
                        sleepProgress.setProgress(sleepCounter++);
                        Message message = Message.obtain();
                        message.what = msg.what;
                        message.obj = msg.obj;
                        progressHandler.sendMessageDelayed(message, 1);
                    } else {
                        sleepCounter = Integer.parseInt(prg);
                        sleepProgress.setProgress(Integer.parseInt(prg));
                    }
                    break;
                case 5://血红蛋白
                    animating = false;
                    if (cruorinCounter <= 78) {
                        cruorinProgress.setProgress(cruorinCounter++);
                        Message message = Message.obtain();
                        message.what = msg.what;
                        message.obj = msg.obj;
                        progressHandler.sendMessageDelayed(message, 1);
                    } else {
                        cruorinCounter = 78;
                        cruorinProgress.setProgress(78);
                    }
                    break;
                case 6://血脂
                    animating = false;
                    if (bloodLipidCounter <= 78) {
                        // A bar that is not focusable is set to 78 at once instead of stepping.
                        // Once the counter passes 78, this case does nothing further and the last
                        // drawn value, 78, stays in place.
                        if (!bloodLipidProgress.isFocusable()) {
                            bloodLipidCounter = 78;
                            bloodLipidProgress.setProgress(78);
                        } else {
                            bloodLipidProgress.setProgress(bloodLipidCounter++);
                            Message message = Message.obtain();
                            message.what = msg.what;
                            message.obj = msg.obj;
                            progressHandler.sendMessageDelayed(message, 1);
                        }
                    }
                    break;
                case 7://血氧
                    animating = false;
                    if (oxygenCounter <= 78) {
                        // Cases 7 to 12 test isShown instead. A ring that is not on screen, such
                        // as one in a card hidden by onResume's flags, is set to 78 directly,
                        // which ends the message chain at once.
                        if (!oxygenProgress.isShown()) {
                            oxygenCounter = 78;
                            oxygenProgress.setProgress(78);
                        }
                        else{
                            oxygenProgress.setProgress(oxygenCounter++);
                            Message message = Message.obtain();
                            message.what = msg.what;
                            message.obj = msg.obj;
                            progressHandler.sendMessageDelayed(message, 1);
                        }
                    }
                    break;
                case 8://尿酸
                    animating = false;
                    if (uricAcidCounter <= 78) {
                        if (!uricAcidProgress.isShown()) {
                            uricAcidCounter = 78;
                            uricAcidProgress.setProgress(78);
                        }else{
                            uricAcidProgress.setProgress(uricAcidCounter++);
                            Message message = Message.obtain();
                            message.what = msg.what;
                            message.obj = msg.obj;
                            progressHandler.sendMessageDelayed(message, 1);
                        }
                    }
                    break;
                case 9://腰围
                    animating = false;
                    if (waistCounter <= 78) {
                        if (!waistProgress.isShown()) {
                            waistCounter = 78;
                            waistProgress.setProgress(78);
                        }else{
                            waistProgress.setProgress(waistCounter++);
                            Message message = Message.obtain();
                            message.what = msg.what;
                            message.obj = msg.obj;
                            progressHandler.sendMessageDelayed(message, 1);
                        }
                    }
                    break;
                case 10://体温
                    animating = false;
                    if (temperatureCounter <= 78) {
                        if (!temperatureProgress.isShown()) {
                            temperatureCounter = 78;
                            temperatureProgress.setProgress(78);
                        } else {
                            temperatureProgress.setProgress(temperatureCounter++);
                            Message message = Message.obtain();
                            message.what = msg.what;
                            message.obj = msg.obj;
                            progressHandler.sendMessageDelayed(message, 1);
                        }
                    }
                    break;
                case 11://心率
                    animating = false;
                    // pillowCounter is the step source for the heart rate ring here; like the
                    // others, it starts at 0 and is clamped at 78.
                    if (pillowCounter <= 78) {
                        if (!heartRateProgress.isShown()) {
                            pillowCounter = 78;
                            heartRateProgress.setProgress(78);
                        } else {
                            heartRateProgress.setProgress(pillowCounter++);
                            Message message = Message.obtain();
                            message.what = msg.what;
                            message.obj = msg.obj;
                            progressHandler.sendMessageDelayed(message, 1);
                        }
                    }
                    break;
                case 12://心电
                    animating = false;
                    // heartRateCounter drives the ECG ring in this case, with the same isShown
                    // shortcut and 78 limit.
                    if (heartRateCounter <= 78) {
                        if (!ecgProgress.isShown()) {
                            heartRateCounter = 78;
                            ecgProgress.setProgress(78);
                        } else {
                            ecgProgress.setProgress(heartRateCounter++);
                            Message message = Message.obtain();
                            message.what = msg.what;
                            message.obj = msg.obj;
                            progressHandler.sendMessageDelayed(message, 1);
                        }
                    }
                    break;
                case 13://智能枕头
                    animating = false;
                    // Unlike sport and sleep, this case expects obj to be an Integer, so a sender
                    // must box the target rather than pass a string. It steps pillowProgress from
                    // ecgCounter up to that target and then clamps the same way.
                    int ecg = (Integer) msg.obj;
                    if (ecgCounter <= ecg) {
                        pillowProgress.setProgress(ecgCounter++);
                        Message message = Message.obtain();
                        message.what = msg.what;
                        message.obj = msg.obj;
                        progressHandler.sendMessageDelayed(message, 1);
                    } else {
                        ecgCounter = ecg;
                        pillowProgress.setProgress(ecgCounter);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private ActionBar actionBar;
    /**
     * Starts true and is set false in onCreateView, which is the state onHiddenChanged waits for
     * before it tracks the page or loads data.
     */
    private boolean created = true;
    private TextView ecgStatus;
    private RoundProgressBar ecgProgress;
    private TextView ecgValue;
    private TextView ecgLimit;
    private RoundProgressBar heartRateProgress;
    private TextView heartRateValue;
    private TextView heartRateLabel;
    private TextView heartRateLimit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent and returned as the fragment's view. initViews
        // must run before any other method reads the view fields.
        View root = View.inflate(getActivity(), R.layout.fragment_every_day, null);
        initViews(root);
        // initBle is called on the application instance, and ClingBandUtil is initialised with the
        // hosting activity, each time the view is created.
        KYunHealthApplication.getInstance().initBle();
        ClingBandUtil.getInstance().init(getActivity());
        // Setting animating here makes the first load after view creation queue ring animations.
        // Clearing created on the next line unlocks onHiddenChanged.
        animating = true;
        created = false;
        // checkHelpGuide also assigns app, which loadData, showEveryDayData and onClick
        // dereference. It must therefore run here, before onResume triggers the first load.
        checkHelpGuide();
        return root;
    }

    /**
     * Stores the application instance in app. When isHelpImgNine reports false, it opens
     * HelpImgActivity over this screen with a fade transition.
     */
    private void checkHelpGuide() {
        app = KYunHealthApplication.getInstance();
        if (!KYunHealthApplication.getInstance().isHelpImgNine()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), HelpImgActivity.class);
            // HelpImgActivity receives "9" under the key thisLayout, matching the isHelpImgNine
            // check above.
            intent.putExtra("thisLayout", "9");
            startActivity(intent);
            // The transition override follows startActivity immediately, which is where Android
            // applies it to that launch.
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }


    /**
     * Requests the current user's daily summary and renders it when the parsed reply has code 200
     * and the fragment is still attached. onResume, onHiddenChanged and the retry button all call
     * it. Each call issues a new request, so overlapping replies each assign everyDayData and
     * render in the order they arrive.
     */
    private void loadData() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // The request path is /everyDay/ followed by the login id read from app, so app must
            // already be set.
            HttpUtils.get("/everyDay/" + app.getLoginId())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // The callback can arrive after the fragment has left its activity, so
                            // the UI is touched only while getActivity() is non-null and isAdded()
                            // holds.
                            if (getActivity() != null && isAdded()) {
                                ToastUtil.showToastResource(getActivity(), R.string.default_toast_net_request_failed);
                            }
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            DebugLog.logDebug("每一天数据:" + response);
                            try {
                                // A TypeToken subclass lets Gson see the generic
                                // BaseEntity<EveryDayEntity> type despite erasure. The field is
                                // assigned here, before the code check, so a non-200 reply still
                                // replaces the data that onClick reads.
                                everyDayData = new Gson().fromJson(response, new TypeToken<BaseEntity<EveryDayEntity>>() {
                                }.getType());
                            } catch (JsonParseException e) {
                                if (getActivity() != null && isAdded()) {
                                    ToastUtil.showToastResource(getActivity(), R.string.default_toast_net_request_failed);
                                }
                                return;
                            }
                            // Only code "200" renders. The attachment check matters because
                            // showEveryDayData calls getResources(), which requires the fragment
                            // to be attached to an activity.
                            if ("200".equals(everyDayData.getCode())) {
                                if (getActivity() != null && isAdded()) {
                                    showEveryDayData(everyDayData);
                                    // Asks the shared layout to redraw once all cards have been
                                    // updated.
                                    shareLayout.postInvalidate();
                                }
                            } else {
                                // Any other code passes the server's description text to
                                // ToastUtil, and the cards keep what they showed before.
                                ToastUtil.showToast(getActivity(), everyDayData.getDescription());
                            }
                        }
                    });
        } else {
            // With no network no request is made, and the cards keep whatever they last showed.
            ToastUtil.showToastResource(getActivity(), R.string.connect_failuer_toast);
        }
    }

    /**
     * Fills every card from one parsed reply, where a section is null when absent. A present
     * section writes its texts, colors them by its type code and starts or settles its ring. A
     * null section clears its texts, shows the 未测 placeholder where the card has one and paints
     * the ring in the background color. Each card sits in its own try block, so an exception in
     * one section leaves the others rendered.
     */
    @SuppressLint("SimpleDateFormat")
    private void showEveryDayData(BaseEntity<EveryDayEntity> data) {
        // getDetail() is dereferenced without a check, so a reply that reaches here must carry a
        // detail object; otherwise the exception escapes this method before any card is drawn.
        EveryDayEntity everyDay = data.getDetail();
        EveryDayEntity.BloodPressBean bloodPress = everyDay.getBloodPress();
        EveryDayEntity.WeightBean weight = everyDay.getWeight();
        EveryDayEntity.SportBean sport = everyDay.getSport();
        EveryDayEntity.BloodSugarBean bloodSugar = everyDay.getBloodSugar();
        EveryDayEntity.SleepBean sleep = everyDay.getSleep();
        EveryDayEntity.HbA1cBean hbA1c = everyDay.getHbA1c();
        EveryDayEntity.BloodLipidBean bloodLipid = everyDay.getBloodLipid();
        EveryDayEntity.BloodOxygenBean bloodOxygen = everyDay.getBloodOxygen();
        EveryDayEntity.UricAcidBean uricAcid = everyDay.getUricAcid();
        EveryDayEntity.WaistLineBean waistLine = everyDay.getWaistLine();
        EveryDayEntity.TemperatureBean temperature = everyDay.getTemperature();
        EveryDayEntity.HeartRateBean heartRate = everyDay.getHeartRate();
        EveryDayEntity.EcgBean ecg = everyDay.getEcgBean();
        everyDay.getPillow();
        // These goals are stored only when the sport or sleep section is present.
        if (sport != null) {
            app.setGoalRun(sport.getRunGoal());
        }
        if (sleep != null) {
            app.setGoalSleep(sleep.getSleepGoal());
        }
        // Syncs today's steps from the server into the local step table. A null sport section or
        // an unparsable step count ends in the catch below, which leaves the table untouched.
        try {
            // Only a record dated today counts. Both sides are compared as yyyy-MM-dd strings,
            // with today's date taken in the device's default time zone.
            if (new SimpleDateFormat("yyyy-MM-dd").format(new Date()).equals(sport.getRecordDate())) {
                DataBaseManager dataBaseManager = DataBaseManager.getInstance();
                // todaySteps is the stored count for this user under today's date key. A value of
                // -1 is treated below as no row yet.
                int todaySteps = dataBaseManager.getCurrentTodaySteps(app.getLoginId(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                // The server count wins only when it is larger. Example: stored 3000 and server
                // "4500" updates the row to 4500, while stored 5000 leaves it alone. A stored -1
                // passes the test for any non-negative count and leads to an insert.
                if (sport.getRunSteps() != null && todaySteps < Integer.parseInt(sport.getRunSteps())) {
                    //插入一条数据
                    StepTableItem stepItem = new StepTableItem();
                    // The row is keyed by login id and today's date string, and the step count is
                    // stored exactly as the server's string.
                    stepItem.setUserId(app.getLoginId());
                    stepItem.setUpdateDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                    stepItem.setStep(sport.getRunSteps());
                    if (todaySteps == -1) {
                        dataBaseManager.InsertStepDataItem(stepItem);
                    } else {
                        dataBaseManager.updateTodaySteps(stepItem);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // 血压
            if (bloodPress != null) {
                // The message carries no obj because this card's target is the fixed value 78.
                Message message = new Message();
                message.what = 0;
                // While animating is true, the message starts the 0-to-78 run. Otherwise a bar
                // still at 0 is set to 78 directly, and a bar already drawn is left as it is.
                if (animating) {
                    progressHandler.sendMessageDelayed(message, 0);
                } else {
                    if (bloodPressureProgress.getProgress() == 0) {
                        bloodPressureProgress.setProgress(78);
                    }
                }
                // Type codes map to colors: "0" normal, "1" high, "2" low, "3" danger. Any other
                // value, including null, leaves the colors from the previous render in place.
                String bloodPressState = bloodPress.getType();
                // The three readings are also stored on the application object as strings. The
                // null branch below resets them to empty strings.
                app.setHighPress(bloodPress.getHighPress());
                app.setLowPress(bloodPress.getLowPress());
                app.setPulseValue(bloodPress.getPulse());
                pulseText.setText(bloodPress.getPulse());
                highPressText.setText(bloodPress.getHighPress());
                lowPressText.setText(bloodPress.getLowPress());
                // The label shows the server's description text rather than a fixed phrase chosen
                // by the state code.
                bloodPressureLabel.setText(bloodPress.getDescription());
                if ("0".equals(bloodPressState)) {
                    setBloodPressureColor(getResources().getColor(R.color.ky_color_list_item_normal));
                } else if ("1".equals(bloodPressState)) {
                    setBloodPressureColor(getResources().getColor(R.color.ky_color_list_item_high));
                } else if ("2".equals(bloodPressState)) {
                    setBloodPressureColor(getResources().getColor(R.color.ky_color_list_item_low));
                } else if ("3".equals(bloodPressState)) {
                    setBloodPressureColor(getResources().getColor(R.color.ky_color_list_item_danger));
                }
                bloodPressureProgress.postInvalidate();
            } else {
                // Absent blood pressure: the label shows the placeholder in the neutral text color
                // and the ring takes the background color, but the ring's progress value is left
                // unchanged.
                bloodPressureLabel.setText("未测");
                bloodPressureLabel.setTextColor(getResources().getColor(R.color.login_logo_text_color));
                bloodPressureProgress.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
                pulseText.setText("");
                highPressText.setText("");
                lowPressText.setText("");
                app.setHighPress("");
                app.setLowPress("");
                app.setPulseValue("");
                bloodPressureProgress.postInvalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 体重
        try {
            if (weight != null) {
                String weightState = weight.getType();
                // The weight reading is mirrored onto the application object and cleared to an
                // empty string when the section is absent.
                app.setWeight(weight.getWeight());
                weightValue.setText(weight.getWeight());
                bmiValue.setText(weight.getBmi());
                bodyFatValue.setText(weight.getBf());
                weightLabel.setText(weight.getDescription());
                if ("0".equals(weightState)) {
                    setWeightColor(getResources().getColor(R.color.ky_color_list_item_normal));
                } else if ("1".equals(weightState)) {
                    setWeightColor(getResources().getColor(R.color.ky_color_list_item_high));
                } else if ("2".equals(weightState)) {
                    setWeightColor(getResources().getColor(R.color.ky_color_list_item_low));
                } else if ("3".equals(weightState)) {
                    setWeightColor(getResources().getColor(R.color.ky_color_list_item_danger));
                }
                // Same animation rule as blood pressure, using message code 1 and the weight ring.
                Message message = new Message();
                message.what = 1;
                if (animating) {
                    progressHandler.sendMessageDelayed(message, 0);
                } else {
                    if (weightProgress.getProgress() == 0) {
                        weightProgress.setProgress(78);
                    }
                }
                weightProgress.postInvalidate();
            } else {
                app.setWeight("");
                weightValue.setText("");
                bmiValue.setText("");
                bodyFatValue.setText("");
                weightLabel.setText("未测");
                weightProgress.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
                weightLabel.setTextColor(getResources().getColor(R.color.login_logo_text_color));
                weightProgress.postInvalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //运动
        try {
            if (sport != null) {
                String sportState = sport.getType();
                // Concatenating "" turns a null goal or step value into the text "null" rather
                // than throwing.
                stepTargetText.setText(sport.getRunGoal() + "");
                stepNumberText.setText(sport.getRunSteps() + "");
                // The sport label stays hidden while the section exists. It is shown only for the
                // 0% case and for the absent case below.
                sportLabel.setVisibility(View.GONE);
                if ("0".equals(sportState)) {
                    setSportColor(getResources().getColor(R.color.ky_color_list_item_normal));
                } else if ("1".equals(sportState)) {
                    setSportColor(getResources().getColor(R.color.ky_color_list_item_high));
                } else if ("2".equals(sportState)) {
                    setSportColor(getResources().getColor(R.color.ky_color_list_item_low));
                } else if ("3".equals(sportState)) {
                    setSportColor(getResources().getColor(R.color.ky_color_list_item_danger));
                }
                Message message = new Message();
                message.what = 2;
                // Sport ignores animating and always animates when its progress is positive,
                // carrying the target as obj for case 2. Example: progress "0" skips the message,
                // shows the label as 0% and makes the ring's own text transparent.
                message.obj = sport.getProgress();
                if (Integer.parseInt(sport.getProgress()) > 0) {
                    progressHandler.sendMessageDelayed(message, 0);
                } else {
                    sportLabel.setVisibility(View.VISIBLE);
                    sportProgress.setTextColor(getResources().getColor(R.color.float_transparent));
                    sportLabel.setText(0 + "%");
                }
                sportProgress.postInvalidate();
            } else {
                // Without a sport section, the label becomes visible but keeps its previous text,
                // and a transparent color hides the ring's own text.
                sportLabel.setVisibility(View.VISIBLE);
                sportProgress.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
                stepNumberText.setText("");
                stepTargetText.setText("");
                sportProgress.setTextColor(getResources().getColor(R.color.float_transparent));
                sportProgress.postInvalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //血糖
        try {
            if (bloodSugar != null) {
                String bloodSugarState = bloodSugar.getType();
                bloodSugarValue.setText(bloodSugar.getBloodSugar());
                emptyBloodSugarValue.setText(bloodSugar.getEmptyBloodSugar());
                bloodSugarLabel.setText(bloodSugar.getDescription());
                // The bloodSugar and emptyBloodSugar values are copied onto the application
                // through setFan and setEmtey. The absent branch clears both to empty strings.
                app.setFan(bloodSugar.getBloodSugar());
                app.setEmtey(bloodSugar.getEmptyBloodSugar());
                if ("0".equals(bloodSugarState)) {
                    setBloodSugarColor(getResources().getColor(R.color.ky_color_list_item_normal));
                } else if ("1".equals(bloodSugarState)) {
                    setBloodSugarColor(getResources().getColor(R.color.ky_color_list_item_high));
                } else if ("2".equals(bloodSugarState)) {
                    setBloodSugarColor(getResources().getColor(R.color.ky_color_list_item_low));
                } else if ("3".equals(bloodSugarState)) {
                    setBloodSugarColor(getResources().getColor(R.color.ky_color_list_item_danger));
                }
                Message message = new Message();
                message.what = 3;
                if (animating) {
                    progressHandler.sendMessageDelayed(message, 0);
                } else {
                    if (bloodSugarProgress.getProgress() == 0) {
                        bloodSugarProgress.setProgress(78);
                    }
                }
                bloodSugarProgress.postInvalidate();
            } else {
                app.setFan("");
                app.setEmtey("");
                bloodSugarValue.setText("");
                emptyBloodSugarValue.setText("");
                bloodSugarLabel.setText("未测");
                bloodSugarLabel.setTextColor(getResources().getColor(R.color.login_logo_text_color));
                bloodSugarProgress.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
                bloodSugarProgress.postInvalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //睡眠
        try {
            if (sleep != null) {
                String sleepState = sleep.getType();
                // The ring is set straight to the parsed progress before the animation message
                // below. A non-numeric progress throws here, and the catch then skips the whole
                // sleep card.
                int schedule = Integer.parseInt(sleep.getProgress());
                sleepProgress.setProgress(schedule);
                sleepLabel.setVisibility(View.GONE);
                // The goal and the slept time are read as minutes and split into two-digit hours
                // and minutes. Example: "450" gives 7 and 30, shown as "07" and "30". "65" gives
                // "01" and "05". Only one-digit parts are padded, so "1500" shows "25" and "00".
                if (!StringValidator.isEmptyOrNull(sleep.getSleepGoal())) {
                    String hours = String.valueOf(Integer.parseInt(sleep.getSleepGoal()) / 60);
                    if (hours.length() <= 1) {
                        hours = "0" + hours;
                    }
                    String minutes = String.valueOf(Integer.parseInt(sleep.getSleepGoal()) % 60);
                    if (minutes.length() <= 1) {
                        minutes = "0" + minutes;
                    }
                    sleepGoalHoursText.setText(hours);
                    sleepGoalMinutesText.setText(minutes);
                }
                // Same split for the time actually slept. An empty or null value, here or for the
                // goal, leaves the previous hour and minute texts in place.
                if (!StringValidator.isEmptyOrNull(sleep.getSleepTime())) {
                    String hours = String.valueOf(Integer.parseInt(sleep.getSleepTime()) / 60);
                    if (hours.length() <= 1) {
                        hours = "0" + hours;
                    }
                    String minutes = String.valueOf(Integer.parseInt(sleep.getSleepTime()) % 60);
                    if (minutes.length() <= 1) {
                        minutes = "0" + minutes;
                    }
                    sleptHoursText.setText(hours);
                    sleptMinutesText.setText(minutes);
                }
                if ("0".equals(sleepState)) {
                    setSleepColor(getResources().getColor(R.color.ky_color_list_item_normal));
                } else if ("1".equals(sleepState)) {
                    setSleepColor(getResources().getColor(R.color.ky_color_list_item_high));
                } else if ("2".equals(sleepState)) {
                    setSleepColor(getResources().getColor(R.color.ky_color_list_item_low));
                } else if ("3".equals(sleepState)) {
                    setSleepColor(getResources().getColor(R.color.ky_color_list_item_danger));
                }
                Message message = new Message();
                message.what = 4;
                message.obj = sleep.getProgress();
                // Only a progress of exactly 0 shows the 0% label. Any other value goes to case 4
                // as the target string.
                if (Integer.parseInt(sleep.getProgress()) == 0) {
                    sleepLabel.setVisibility(View.VISIBLE);
                    sleepProgress.setTextColor(getResources().getColor(R.color.float_transparent));
                    sleepLabel.setText(0 + "%");
                } else {
                    progressHandler.sendMessageDelayed(message, 0);
                }
                sleepProgress.postInvalidate();
            } else {
                // An absent sleep section clears all four time texts and uses a transparent color
                // to hide the ring's own text.
                sleepLabel.setVisibility(View.VISIBLE);
                sleepProgress.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
                sleepProgress.setTextColor(getResources().getColor(R.color.float_transparent));
                sleptHoursText.setText("");
                sleptMinutesText.setText("");
                sleepGoalMinutesText.setText("");
                sleepGoalHoursText.setText("");
                sleepProgress.postInvalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //血红蛋白
        try {
            if (hbA1c != null) {
                String cruorinState = hbA1c.getType();
                cruorinValue.setText(hbA1c.getHbA1c() + "");
                cruorinLabel.setText(hbA1c.getDescription());
                // Cruorin has two named states: "0" is normal and "1" is high. Anything else, null
                // included, takes the danger color.
                if ("0".equals(cruorinState)) {
                    setCruorinColor(getResources().getColor(R.color.ky_color_list_item_normal));
                } else if ("1".equals(cruorinState)) {
                    setCruorinColor(getResources().getColor(R.color.ky_color_list_item_high));
                } else {
                    setCruorinColor(getResources().getColor(R.color.ky_color_list_item_danger));
                }
                Message message = new Message();
                message.what = 5;
                if (animating) {
                    progressHandler.sendMessageDelayed(message, 0);
                } else {
                    if (cruorinProgress.getProgress() == 0) {
                        cruorinProgress.setProgress(78);
                    }
                }
                cruorinProgress.postInvalidate();
            } else {
                // The placeholder here uses the homePage_959595 color, unlike blood pressure,
                // weight and blood sugar, which use login_logo_text_color.
                cruorinValue.setText("");
                cruorinLabel.setText("未测");
                cruorinLabel.setTextColor(getResources().getColor(R.color.homePage_959595));
                cruorinProgress.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
                cruorinProgress.postInvalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 血脂
        try {
            if (bloodLipid != null) {
                String bloodLipidState = bloodLipid.getType();
                // Each lipid value is blanked when empty or null. Otherwise, concatenating "" only
                // converts it to text.
                tcValue.setText(StringValidator.isEmptyOrNull(bloodLipid.getTc()) ? "" : bloodLipid.getTc() + "");
                tgValue.setText(StringValidator.isEmptyOrNull(bloodLipid.getTg()) ? "" : bloodLipid.getTg() + "");
                ldlValue.setText(StringValidator.isEmptyOrNull(bloodLipid.getLdl()) ? "" : bloodLipid.getLdl() + "");
                hdlValue.setText(StringValidator.isEmptyOrNull(bloodLipid.getHdl()) ? "" : bloodLipid.getHdl() + "");
                // The overall status is binary. "0" writes the normal text and color. Any other
                // type, null included, writes the abnormal text and uses the danger color on both
                // the label and the ring.
                if ("0".equals(bloodLipidState)) {
                    bloodLipidStatus.setText("正常");
                    bloodLipidStatus.setTextColor(getResources().getColor(R.color.ky_color_list_item_normal));
                    bloodLipidProgress.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_normal));
                } else {
                    bloodLipidStatus.setText("异常");
                    bloodLipidStatus.setTextColor(getResources().getColor(R.color.ky_color_list_item_danger));
                    bloodLipidProgress.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_danger));
                }
                // 胆固醇
                if ("0".equals(bloodLipid.getTcType())) {
                    // The per-value type codes use their own table: "0" low color, "1" normal, "2"
                    // high, "3" danger. The order differs from the card-level codes used elsewhere
                    // in this method, and TG, LDL and HDL below follow the same table.
                    tcValue.setTextColor(getResources().getColor(R.color.ky_color_list_item_low));
                } else if ("1".equals(bloodLipid.getTcType())) {
                    tcValue.setTextColor(getResources().getColor(R.color.ky_color_list_item_normal));
                } else if ("2".equals(bloodLipid.getTcType())) {
                    tcValue.setTextColor(getResources().getColor(R.color.ky_color_list_item_high));
                } else if ("3".equals(bloodLipid.getTcType())) {
                    tcValue.setTextColor(getResources().getColor(R.color.ky_color_list_item_danger));
                }
                // 甘油三脂
                if ("0".equals(bloodLipid.getTgType())) {
                    tgValue.setTextColor(getResources().getColor(R.color.ky_color_list_item_low));
                } else if ("1".equals(bloodLipid.getTgType())) {
                    tgValue.setTextColor(getResources().getColor(R.color.ky_color_list_item_normal));
                } else if ("2".equals(bloodLipid.getTgType())) {
                    tgValue.setTextColor(getResources().getColor(R.color.ky_color_list_item_high));
                } else if ("3".equals(bloodLipid.getTgType())) {
                    tgValue.setTextColor(getResources().getColor(R.color.ky_color_list_item_danger));
                }
                // 低密度脂蛋白
                if ("0".equals(bloodLipid.getLdlType())) {
                    ldlValue.setTextColor(getResources().getColor(R.color.ky_color_list_item_low));
                } else if ("1".equals(bloodLipid.getLdlType())) {
                    ldlValue.setTextColor(getResources().getColor(R.color.ky_color_list_item_normal));
                } else if ("2".equals(bloodLipid.getLdlType())) {
                    ldlValue.setTextColor(getResources().getColor(R.color.ky_color_list_item_high));
                } else if ("3".equals(bloodLipid.getLdlType())) {
                    ldlValue.setTextColor(getResources().getColor(R.color.ky_color_list_item_danger));
                }
                // 高密度脂蛋白
                if ("0".equals(bloodLipid.getHdlType())) {
                    hdlValue.setTextColor(getResources().getColor(R.color.ky_color_list_item_low));
                } else if ("1".equals(bloodLipid.getHdlType())) {
                    hdlValue.setTextColor(getResources().getColor(R.color.ky_color_list_item_normal));
                } else if ("2".equals(bloodLipid.getHdlType())) {
                    hdlValue.setTextColor(getResources().getColor(R.color.ky_color_list_item_high));
                } else if ("3".equals(bloodLipid.getHdlType())) {
                    hdlValue.setTextColor(getResources().getColor(R.color.ky_color_list_item_danger));
                }
                // The lipid ring uses the shared animation rule with message code 6, whose handler
                // case falls back to 78 when the bar is not focusable.
                Message message = new Message();
                message.what = 6;
                if (animating) {
                    progressHandler.sendMessageDelayed(message, 0);
                } else {
                    if (bloodLipidProgress.getProgress() == 0) {
                        bloodLipidProgress.setProgress(78);
                    }
                }
                bloodLipidProgress.postInvalidate();
            } else {
                tcValue.setText("");
                tgValue.setText("");
                ldlValue.setText("");
                hdlValue.setText("");
                bloodLipidStatus.setText("未测");
                bloodLipidStatus.setTextColor(getResources().getColor(R.color.homePage_959595));
                bloodLipidProgress.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
                bloodLipidProgress.postInvalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 血氧
        try {
            if (bloodOxygen != null) {
                String oxygenState = bloodOxygen.getType();
                // The three oxygen readings are stored on the application before the empty-type
                // check below, which may reset them to empty strings.
                app.setOxygenNum(bloodOxygen.getSpo2());
                app.setPrNum(bloodOxygen.getPr());
                app.setPiNum(bloodOxygen.getPi());
                if (!StringValidator.isEmptyOrNull(bloodOxygen.getSpo2())) {
                    oxygenSpo2Value.setText(bloodOxygen.getSpo2());
                } else {
                    oxygenSpo2Value.setText("");
                }
                if (!StringValidator.isEmptyOrNull(bloodOxygen.getPr())) {
                    oxygenPulseValue.setText(bloodOxygen.getPr());
                } else {
                    oxygenPulseValue.setText("");
                }
                if (!StringValidator.isEmptyOrNull(bloodOxygen.getPi())) {
                    oxygenBloodValue.setText(bloodOxygen.getPi());
                } else {
                    oxygenBloodValue.setText("");
                }
                oxygenLabel.setText(bloodOxygen.getDescription());
                // An empty or null type counts as not measured: the stored readings are cleared
                // and the placeholder replaces the description. The reading texts set above
                // remain, and the ring is still started or set to 78 below, drawn in the
                // background color. Type "3" has no branch here, so it keeps the previous colors.
                if (StringValidator.isEmptyOrNull(oxygenState)) {
                    app.setOxygenNum("");
                    app.setPrNum("");
                    app.setPiNum("");
                    oxygenProgress.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
                    oxygenLabel.setTextColor(getResources().getColor(R.color.homePage_959595));
                    oxygenLabel.setText("未测");
                    oxygenProgress.postInvalidate();
                } else if ("0".equals(oxygenState)) {
                    setOxygenColor(getResources().getColor(R.color.ky_color_list_item_normal));
                } else if ("1".equals(oxygenState)) {
                    setOxygenColor(getResources().getColor(R.color.ky_color_list_item_high));
                } else if ("2".equals(oxygenState)) {
                    setOxygenColor(getResources().getColor(R.color.ky_color_list_item_low));
                }
                Message message = new Message();
                message.what = 7;
                if (animating) {
                    progressHandler.sendMessageDelayed(message, 0);
                } else {
                    if (oxygenProgress.getProgress() == 0) {
                        oxygenProgress.setProgress(78);
                    }
                }
                oxygenProgress.postInvalidate();
            } else {
                app.setOxygenNum("");
                app.setPrNum("");
                app.setPiNum("");
                oxygenProgress.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
                oxygenLabel.setTextColor(getResources().getColor(R.color.homePage_959595));
                oxygenLabel.setText("未测");
                oxygenProgress.postInvalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 尿酸
        try {
            if (uricAcid != null) {
                String uricAcidState = uricAcid.getType();
                // The uric acid value is stored on the application through setUa, or as an empty
                // string when the value is empty or null.
                if (!StringValidator.isEmptyOrNull(uricAcid.getUricAcid())) {
                    app.setUa(uricAcid.getUricAcid() + "");
                    uricAcidValue.setText(uricAcid.getUricAcid() + "");
                } else {
                    app.setUa("");
                    uricAcidValue.setText("");
                }
                if (!StringValidator.isEmptyOrNull(uricAcid.getNormalRange())) {
                    uricAcidRangeValue.setText(uricAcid.getNormalRange() + "");
                } else {
                    uricAcidRangeValue.setText("");
                }
                uricAcidLabel.setText(uricAcid.getDescription());
                // Same not-measured handling as oxygen: the value text is blanked and the label
                // shows the placeholder, but the range text stays and the ring message is still
                // sent.
                if (StringValidator.isEmptyOrNull(uricAcidState)) {
                    uricAcidValue.setText("");
                    uricAcidLabel.setText("未测");
                    uricAcidLabel.setTextColor(getResources().getColor(R.color.homePage_959595));
                    uricAcidProgress.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
                    uricAcidProgress.postInvalidate();
                } else if ("0".equals(uricAcidState)) {
                    setUricAcidColor(getResources().getColor(R.color.ky_color_list_item_normal));
                } else if ("1".equals(uricAcidState)) {
                    setUricAcidColor(getResources().getColor(R.color.ky_color_list_item_high));
                } else if ("2".equals(uricAcidState)) {
                    setUricAcidColor(getResources().getColor(R.color.ky_color_list_item_low));
                }
                Message message = new Message();
                message.what = 8;
                if (animating) {
                    progressHandler.sendMessageDelayed(message, 0);
                } else {
                    if (uricAcidProgress.getProgress() == 0) {
                        uricAcidProgress.setProgress(78);
                    }
                }
                uricAcidProgress.postInvalidate();
            } else {
                app.setUa("");
                uricAcidValue.setText("");
                uricAcidRangeValue.setText("");
                uricAcidLabel.setText("未测");
                uricAcidLabel.setTextColor(getResources().getColor(R.color.homePage_959595));
                uricAcidProgress.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
                uricAcidProgress.postInvalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 腰围
        try {
            if (waistLine != null) {
                String waistState = waistLine.getType();
                // Waist follows the uric acid pattern. The limit text comes from the section's
                // normal range and is blanked when that range is empty.
                if (!StringValidator.isEmptyOrNull(waistLine.getWaistline())) {
                    waistValue.setText(waistLine.getWaistline() + "");
                } else {
                    waistValue.setText("");
                }
                if (!StringValidator.isEmptyOrNull(waistLine.getNormalRange())) {
                    waistLimit.setText(waistLine.getNormalRange() + "");
                } else {
                    waistLimit.setText("");
                }
                waistLabel.setText(waistLine.getDescription());
                if (StringValidator.isEmptyOrNull(waistState)) {
                    waistValue.setText("");
                    waistProgress.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
                    waistLabel.setTextColor(getResources().getColor(R.color.homePage_959595));
                    waistLabel.setText("未测");
                    waistProgress.postInvalidate();
                } else if ("0".equals(waistState)) {
                    setWaistColor(getResources().getColor(R.color.ky_color_list_item_normal));
                } else if ("1".equals(waistState)) {
                    setWaistColor(getResources().getColor(R.color.ky_color_list_item_high));
                } else if ("2".equals(waistState)) {
                    setWaistColor(getResources().getColor(R.color.ky_color_list_item_low));
                }
                Message message = new Message();
                message.what = 9;
                if (animating) {
                    progressHandler.sendMessageDelayed(message, 0);
                } else {
                    if (waistProgress.getProgress() == 0) {
                        waistProgress.setProgress(78);
                    }
                }
                waistProgress.postInvalidate();
            } else {
                waistValue.setText("");
                waistLimit.setText("");
                waistProgress.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
                waistLabel.setTextColor(getResources().getColor(R.color.homePage_959595));
                waistLabel.setText("未测");
                waistProgress.postInvalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 体温
        try {
            if (temperature != null) {
                String temperatureState = temperature.getType();
                if (!StringValidator.isEmptyOrNull(temperature.getTemperature())) {
                    temperatureValue.setText(temperature.getTemperature() + "");
                } else {
                    temperatureValue.setText("");
                }
                if (!StringValidator.isEmptyOrNull(temperature.getNormalRange())) {
                    temperatureLimit.setText(temperature.getNormalRange() + "");
                } else {
                    temperatureLimit.setText("");
                }
                temperatureLabel.setText(temperature.getDescription());
                if (StringValidator.isEmptyOrNull(temperatureState)) {
                    temperatureValue.setText("");
                    temperatureProgress.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
                    temperatureLabel.setTextColor(getResources().getColor(R.color.homePage_959595));
                    temperatureLabel.setText("未测");
                    temperatureProgress.postInvalidate();
                } else if ("0".equals(temperatureState)) {
                    setTemperatureColor(getResources().getColor(R.color.ky_color_list_item_normal));
                } else if ("1".equals(temperatureState)) {
                    setTemperatureColor(getResources().getColor(R.color.ky_color_list_item_high));
                } else if ("2".equals(temperatureState)) {
                    setTemperatureColor(getResources().getColor(R.color.ky_color_list_item_low));
                } else if ("3".equals(temperatureState)) {
                    // Within oxygen, uric acid, waist and temperature, only temperature has a "3"
                    // danger branch; the other three stop at "2".
                    setTemperatureColor(getResources().getColor(R.color.ky_color_list_item_danger));
                }
                Message message = new Message();
                message.what = 10;
                if (animating) {
                    progressHandler.sendMessageDelayed(message, 0);
                } else {
                    if (temperatureProgress.getProgress() == 0) {
                        temperatureProgress.setProgress(78);
                    }
                }
                temperatureProgress.postInvalidate();
            } else {
                temperatureValue.setText("");
                temperatureLimit.setText("");
                temperatureProgress.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
                temperatureLabel.setTextColor(getResources().getColor(R.color.homePage_959595));
                temperatureLabel.setText("未测");
                temperatureProgress.postInvalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 心率
        try {
            if (heartRate != null) {
                // The heart rate ring is started or settled before the section's fields are read,
                // using message code 11.
                Message message = new Message();
                message.what = 11;
                if (animating) {
                    progressHandler.sendMessageDelayed(message, 0);
                } else {
                    if (heartRateProgress.getProgress() == 0) {
                        heartRateProgress.setProgress(78);
                    }
                }
                heartRateProgress.postInvalidate();
                String heartRateState = heartRate.getType();
                heartRateValue.setText(heartRate.getHeartRate());
                // The application receives the heart rate section's description, not the numeric
                // reading shown on the card.
                app.setHeartRate(heartRate.getDescription());
                heartRateLabel.setText(heartRate.getDescription());
                // An empty type shows only the placeholder text and leaves colors as they were.
                // "0", "1" and "2" set fixed two-color states through setHeartRateState, with the
                // "1" and "2" texts split over two lines.
                if (StringValidator.isEmptyOrNull(heartRateState)) {
                    heartRateLabel.setText("未测");
                } else if ("0".equals(heartRateState)) {
                    setHeartRateState(getResources().getColor(R.color.ky_color_list_item_normal), "正常");
                } else if ("1".equals(heartRateState)) {
                    setHeartRateState(getResources().getColor(R.color.ky_color_list_item_danger), "心动\n过速");
                } else if ("2".equals(heartRateState)) {
                    setHeartRateState(getResources().getColor(R.color.ky_color_list_item_low), "心动\n过缓");
                }
                heartRateProgress.postInvalidate();
            } else {
                // Absent heart rate clears the value and resets its text color and the ring's
                // color, but leaves the label text unchanged.
                heartRateValue.setText("");
                heartRateValue.setTextColor(getResources().getColor(R.color.login_logo_text_color));
                heartRateProgress.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
                heartRateProgress.postInvalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 心电
        try {
            if (ecg != null) {
                Message message = new Message();
                message.what = 12;
                if (animating) {
                    progressHandler.sendMessageDelayed(message, 0);
                } else {
                    if (ecgProgress.getProgress() == 0) {
                        ecgProgress.setProgress(78);
                    }
                }
                ecgProgress.postInvalidate();
                // The ECG type is read into pillowState. "0" and "1" set fixed status texts and
                // colors through setEcgState, an empty type shows the placeholder, and other
                // values keep only the description.
                String pillowState = ecg.getType();
                String ecgResult = ecg.getResult();
                ecgValue.setText(ecg.getHeartRate());
                // The application stores the ECG result field, which is a separate field from the
                // description shown in the status text.
                app.setEcg(ecgResult);
                ecgStatus.setText(ecg.getDescription());
                if (StringValidator.isEmptyOrNull(pillowState)) {
                    ecgStatus.setText("未测");
                } else if ("0".equals(pillowState)) {
                    setEcgState(getResources().getColor(R.color.ky_color_list_item_normal), "正常");
                } else if ("1".equals(pillowState)) {
                    setEcgState(getResources().getColor(R.color.ky_color_list_item_danger), "异常");
                }
                ecgProgress.postInvalidate();
            } else {
                ecgValue.setText("");
                ecgValue.setTextColor(getResources().getColor(R.color.login_logo_text_color));
                ecgProgress.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
                ecgProgress.postInvalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each color helper paints a card's ring and its reading texts with one color. Texts it does
     * not list, such as limit or range texts, keep their previous colors.
     */
    private void setTemperatureColor(int color) {
        temperatureProgress.setCricleProgressColor(color);
        temperatureValue.setTextColor(color);
        temperatureLabel.setTextColor(color);
    }

    private void setWaistColor(int color) {
        waistProgress.setCricleProgressColor(color);
        waistValue.setTextColor(color);
        waistLabel.setTextColor(color);
    }

    private void setUricAcidColor(int color) {
        uricAcidProgress.setCricleProgressColor(color);
        uricAcidValue.setTextColor(color);
        uricAcidLabel.setTextColor(color);
    }

    /**
     * The oxygen helper colors all three readings together with the label, so a state change
     * recolors the whole card at once.
     */
    private void setOxygenColor(int color) {
        oxygenProgress.setCricleProgressColor(color);
        oxygenSpo2Value.setTextColor(color);
        oxygenPulseValue.setTextColor(color);
        oxygenBloodValue.setTextColor(color);
        oxygenLabel.setTextColor(color);
    }

    private void setCruorinColor(int color) {
        cruorinLabel.setTextColor(color);
        cruorinProgress.setCricleProgressColor(color);
        cruorinValue.setTextColor(color);
    }

    /**
     * Besides coloring, it replaces the status text, so callers pass the fixed text that goes with
     * the color.
     */
    private void setEcgState(int color, String state) {
        ecgProgress.setCricleProgressColor(color);
        ecgValue.setTextColor(color);
        ecgStatus.setTextColor(color);
        ecgStatus.setText(state);
    }

    /**
     * Writes the state text into the heart rate label and colors it with the ring and value; the
     * limit text is not touched.
     */
    private void setHeartRateState(int color, String state) {
        heartRateProgress.setCricleProgressColor(color);
        heartRateValue.setTextColor(color);
        heartRateLabel.setText(state);
        heartRateLabel.setTextColor(color);
    }

    private void setBloodSugarColor(int color) {
        bloodSugarProgress.setCricleProgressColor(color);
        bloodSugarLabel.setTextColor(color);
        bloodSugarValue.setTextColor(color);
        emptyBloodSugarValue.setTextColor(color);
    }

    /**
     * The ring's own text takes the color too, which undoes the transparent text set for the 0%
     * and absent sport cases.
     */
    private void setSportColor(int color) {
        stepTargetText.setTextColor(color);
        stepNumberText.setTextColor(color);
        sportProgress.setCricleProgressColor(color);
        sportProgress.setTextColor(color);
    }

    private void setWeightColor(int color) {
        weightProgress.setCricleProgressColor(color);
        weightLabel.setTextColor(color);
        weightValue.setTextColor(color);
        bmiValue.setTextColor(color);
        bodyFatValue.setTextColor(color);
    }

    /**
     * Like sport, the sleep ring's own text is recolored, so a colored state makes its previously
     * transparent text visible again.
     */
    private void setSleepColor(int color) {
        sleepProgress.setCricleProgressColor(color);
        sleepProgress.setTextColor(color);
        sleptHoursText.setTextColor(color);
        sleepGoalHoursText.setTextColor(color);
        sleptMinutesText.setTextColor(color);
        sleepGoalMinutesText.setTextColor(color);
    }

    private void setBloodPressureColor(int color) {
        bloodPressureProgress.setCricleProgressColor(color);
        bloodPressureLabel.setTextColor(color);
        highPressText.setTextColor(color);
        lowPressText.setTextColor(color);
        pulseText.setTextColor(color);
    }

    /**
     * Colors the pillow card's ring, label and its three reading texts with one value.
     */
    private void setPillowColor(int color) {
        pillowProgress.setCricleProgressColor(color);
        pillowLabel.setTextColor(color);
        pillowTimeValue.setTextColor(color);
        pillowStopValue.setTextColor(color);
        pillowSnoringValue.setTextColor(color);
    }

    /**
     * Binds every field to the inflated layout and wires the listeners; findViewById returns null
     * for any id missing from the layout. Blood pressure, weight and sport are made clickable
     * through inner content layouts, while the other cards register their whole layout.
     */
    private void initViews(View root) {
        actionBar = (ActionBar) root.findViewById(R.id.actionbar);
        actionBar.setTitle("每一天");
        // The action bar's plus action, drawn with the add-item selector icon, opens
        // EveryDayManagerActivity from the hosting activity.
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return R.drawable.ky_everyday_add_item_selector;
            }

            @Override
            public void onAction(View view) {
                getActivity().startActivity(new Intent(getActivity(), EveryDayManagerActivity.class));
            }
        });
        //再次获取按钮
        Button againGetDataBtn = (Button) root.findViewById(R.id.ky_home_again_get_data_btn);
        // The retry button reruns loadData, which applies the same network and attachment checks
        // as the automatic loads.
        againGetDataBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        // shareLayout is redrawn only after a successful render in loadData.
        shareLayout = (LinearLayout) root.findViewById(R.id.share);

        //血压
        bloodPressureLabel = (TextView) root.findViewById(R.id.tv_blood_pressure);
        bloodPressureProgress = (RoundProgressBar) root.findViewById(R.id.boold_pressure_progressbar);
        highPressText = (TextView) root.findViewById(R.id.ky_home_list_item_high_press);
        lowPressText = (TextView) root.findViewById(R.id.ky_home_list_item_low_press);
        pulseText = (TextView) root.findViewById(R.id.ky_home_list_item_pulse);
        //体重
        weightLabel = (TextView) root.findViewById(R.id.tv_weight);
        weightProgress = (RoundProgressBar) root.findViewById(R.id.weight_progressbar);
        weightValue = (TextView) root.findViewById(R.id.ky_home_list_item_weight);
        bmiValue = (TextView) root.findViewById(R.id.ky_home_list_item_bmi);
        bodyFatValue = (TextView) root.findViewById(R.id.ky_home_list_item_bf);
        // 心电
        ecgLayout = (LinearLayout) root.findViewById(R.id.ky_home_list_item_ecg_layout);
        ecgStatus = (TextView) root.findViewById(R.id.tv_ecg);
        ecgProgress = (RoundProgressBar) root.findViewById(R.id.ecg_progressbar);
        ecgValue = (TextView) root.findViewById(R.id.ky_home_list_item_ecg);
        ecgLimit = (TextView) root.findViewById(R.id.ky_home_list_item_ecg_limit);
        ecgLayout.setOnClickListener(this);
        //运动
        sportLabel = (TextView) root.findViewById(R.id.tv_sport);
        sportProgress = (RoundProgressBar) root.findViewById(R.id.sport_progressbar);
        stepNumberText = (TextView) root.findViewById(R.id.ky_home_list_item_step_number);
        stepTargetText = (TextView) root.findViewById(R.id.ky_home_list_item_target);
        //血糖
        bloodSugarLayout = (LinearLayout) root.findViewById(R.id.ky_home_list_item_blood_sugar_layout);
        bloodSugarLabel = (TextView) root.findViewById(R.id.tv_blood_sugar);
        bloodSugarProgress = (RoundProgressBar) root.findViewById(R.id.boold_sugar_progressbar);
        bloodSugarValue = (TextView) root.findViewById(R.id.ky_home_list_item_after_blood_sugar);
        emptyBloodSugarValue = (TextView) root.findViewById(R.id.ky_home_list_item_limosis_blood_sugar);
        bloodSugarLayout.setOnClickListener(this);
        //睡眠
        sleepLayout = (LinearLayout) root.findViewById(R.id.ky_home_list_item_sleep_layout);
        sleepLabel = (TextView) root.findViewById(R.id.tv_sleep);
        sleepProgress = (RoundProgressBar) root.findViewById(R.id.sleep_progressbar);
        sleptHoursText = (TextView) root.findViewById(R.id.ky_home_list_item_sleeped);
        sleepGoalHoursText = (TextView) root.findViewById(R.id.ky_home_list_item_sleep_target);
        sleptMinutesText = (TextView) root.findViewById(R.id.ky_home_list_item_sleeped_fen);
        sleepGoalMinutesText = (TextView) root.findViewById(R.id.ky_home_list_item_sleep_target_min);
        sleepLayout.setOnClickListener(this);
        //血红蛋白
        cruorinLayout = (LinearLayout) root.findViewById(R.id.ky_home_list_item_cruorin_layout);
        cruorinLabel = (TextView) root.findViewById(R.id.tv_cruorin);
        cruorinProgress = (RoundProgressBar) root.findViewById(R.id.cruorin_progressbar);
        cruorinValue = (TextView) root.findViewById(R.id.ky_home_list_item_cruorin);
        cruorinLayout.setOnClickListener(this);
        //血脂
        bloodLipidLayout = (LinearLayout) root.findViewById(R.id.ky_home_list_item_blood_lipid_layout);
        bloodLipidStatus = (TextView) root.findViewById(R.id.tv_blood_lipid);
        bloodLipidProgress = (RoundProgressBar) root.findViewById(R.id.blood_lipid_progressbar);
        tcValue = (TextView) root.findViewById(R.id.ky_home_list_item_tc);
        tgValue = (TextView) root.findViewById(R.id.ky_home_list_item_tg);
        ldlValue = (TextView) root.findViewById(R.id.ky_home_list_item_ldl);
        hdlValue = (TextView) root.findViewById(R.id.ky_home_list_item_hdl);
        bloodLipidLayout.setOnClickListener(this);
        //血氧
        oxygenLayout = (LinearLayout) root.findViewById(R.id.ky_home_list_item_oxygen_layout);
        oxygenLabel = (TextView) root.findViewById(R.id.tv_oxygen);
        oxygenProgress = (RoundProgressBar) root.findViewById(R.id.oxygen_progressbar);
        oxygenSpo2Value = (TextView) root.findViewById(R.id.ky_home_list_item_oxygen);
        oxygenPulseValue = (TextView) root.findViewById(R.id.ky_home_list_item_oxygen_pluse);
        oxygenBloodValue = (TextView) root.findViewById(R.id.ky_home_list_item_oxygen_blood);
        oxygenLayout.setOnClickListener(this);
        //尿酸
        uricAcidLayout = (LinearLayout) root.findViewById(R.id.ky_home_list_item_uric_acid_layout);
        uricAcidLabel = (TextView) root.findViewById(R.id.tv_uric_acid);
        uricAcidProgress = (RoundProgressBar) root.findViewById(R.id.uric_acid_progressbar);
        uricAcidValue = (TextView) root.findViewById(R.id.ky_home_list_item_uric_acid);
        uricAcidRangeValue = (TextView) root.findViewById(R.id.ky_home_list_item_oxygen_range);
        uricAcidLayout.setOnClickListener(this);
        //腰围
        waistLayout = (LinearLayout) root.findViewById(R.id.ky_home_list_item_waist_layout);
        waistLabel = (TextView) root.findViewById(R.id.tv_waist);
        waistProgress = (RoundProgressBar) root.findViewById(R.id.waist_progressbar);
        waistValue = (TextView) root.findViewById(R.id.ky_home_list_item_waist);
        waistLimit = (TextView) root.findViewById(R.id.ky_home_list_item_waist_limit);
        waistLayout.setOnClickListener(this);
        //体温
        temperatureLayout = (LinearLayout) root.findViewById(R.id.ky_home_list_item_temperature_layout);
        temperatureLabel = (TextView) root.findViewById(R.id.tv_temperature);
        temperatureProgress = (RoundProgressBar) root.findViewById(R.id.temperature_progressbar);
        temperatureValue = (TextView) root.findViewById(R.id.ky_home_list_item_temperature);
        temperatureLimit = (TextView) root.findViewById(R.id.ky_home_list_item_temperature_limit);
        temperatureLayout.setOnClickListener(this);
        // 心率
        heartRateLayout = (LinearLayout) root.findViewById(R.id.ky_home_list_item_heart_rate_layout);
        heartRateLabel = (TextView) root.findViewById(R.id.tv_heart_rate);
        heartRateProgress = (RoundProgressBar) root.findViewById(R.id.heart_rate_progressbar);
        heartRateValue = (TextView) root.findViewById(R.id.ky_home_list_item_heart_rate);
        heartRateLimit = (TextView) root.findViewById(R.id.ky_home_list_item_heart_rate_limit);
        heartRateLayout.setOnClickListener(this);
        // 枕头
        pillowLayout = (LinearLayout) root.findViewById(R.id.ky_home_list_item_pillow_layout);
        pillowLabel = (TextView) root.findViewById(R.id.tv_pillow);
        pillowProgress = (RoundProgressBar) root.findViewById(R.id.pillow_progressbar);
        pillowTimeValue = (TextView) root.findViewById(R.id.ky_home_list_item_pillow_time);
        pillowSnoringValue = (TextView) root.findViewById(R.id.ky_home_list_item_pillow_snoring);
        pillowStopValue = (TextView) root.findViewById(R.id.ky_home_list_item_pillow_stop);
        pillowLayout.setOnClickListener(this);
        // These three cards have no visibility flag in onResume, so they are always shown, and
        // their taps come from content layouts inside each card.
        root.findViewById(R.id.ky_home_list_item_blood_pressure_content_layout).setOnClickListener(this);
        root.findViewById(R.id.ky_home_list_item_weight_content_layout).setOnClickListener(this);
        root.findViewById(R.id.ky_home_list_item_sports_content_layout).setOnClickListener(this);
    }


    /**
     * Dispatches card taps by view id. Sport, sleep and pillow do nothing until everyDayData is
     * set. Weight and blood lipid open either way and add their section as an extra only when data
     * exists. The remaining cards open their screen with no extras.
     */
    @Override
    public void onClick(View v) {
        // This shared intent is used only by the cases that set a class on it; the other cases
        // build their own intent.
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.ky_home_list_item_blood_pressure_content_layout:
                // 血压
                startActivity(new Intent(getActivity(), BloodPressDeviceActivity2.class));
                break;
            case R.id.ky_home_list_item_ecg_layout:
                // The ECG screen is opened with the extra result set to "first".
                Intent ecgIntent = new Intent(getActivity(), EcgActivity.class);
                ecgIntent.putExtra("result", "first");
                startActivity(ecgIntent);
                break;
            case R.id.ky_home_list_item_weight_content_layout:
                // 体重
                 String fatType = app.getStringData(AppConstants.FAT_NAME,"");
                if (everyDayData != null) {
                    intent.putExtra("weight", everyDayData.getDetail().getWeight());
                }
                if (!TextUtils.isEmpty(fatType) && TextUtils.equals(fatType, AppConstants.LS_FIT_NAME)) {
                    intent.setClass(getActivity(), LSWeightMeasureActivity.class);
                } else {
                    intent.setClass(getActivity(), WeightMeasureActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.ky_home_list_item_sports_content_layout:
                // Sport and sleep both pass the whole detail object under the key everyday instead
                // of only their own section.
                if (everyDayData != null) {
                    intent.setClass(getActivity(), SportActivity.class);
                    intent.putExtra("everyday", everyDayData.getDetail());
                    startActivity(intent);
                }
                break;
            case R.id.ky_home_list_item_blood_sugar_layout:
                // 血糖
                startActivity(new Intent(getActivity(), BloodSugarDeviceActivity.class));
                break;
            case R.id.ky_home_list_item_sleep_layout:
                if (everyDayData != null) {
                    intent.setClass(getActivity(), SleepActivity.class);
                    intent.putExtra("everyday", everyDayData.getDetail());
                    startActivity(intent);
                }
                break;
            case R.id.ky_home_list_item_blood_lipid_layout:
                // 血脂
                if (everyDayData != null) {
                    intent.putExtra("lipid", everyDayData.getDetail().getBloodLipid());
                }
                intent.setClass(getActivity(), BloodLipidMeasureActivity.class);
                // The blood lipid screen is started for a result with request code 7, carrying the
                // lipid section when data is loaded.
                startActivityForResult(intent, 7);
                break;
            case R.id.ky_home_list_item_cruorin_layout:
                // 血红蛋白
                startActivity(new Intent(getActivity(), BloodRedActivity.class));
                break;
            case R.id.ky_home_list_item_oxygen_layout:
                // 血氧
                startActivity(new Intent(getActivity(), OxygenDeviceActivity.class));
                break;
            case R.id.ky_home_list_item_uric_acid_layout:
                // 尿酸
                startActivity(new Intent(getActivity(), UricAcidDeviceActivity.class));
                break;
            case R.id.ky_home_list_item_waist_layout:
                // 腰围
                startActivity(new Intent(getActivity(), WaistWriteActivity.class));
                break;
            case R.id.ky_home_list_item_temperature_layout:
                // 体温
                startActivity(new Intent(getActivity(), TemperatureWriteActivity.class));
                break;
            case R.id.ky_home_list_item_heart_rate_layout:
                startActivity(new Intent(getActivity(), HeartRateActivity.class));
                break;
            case R.id.ky_home_list_item_pillow_layout:
                // 智能枕头
                if (everyDayData != null) {
                    // The pillow section may be null, in which case the extra carries null and
                    // PillowActivity still opens.
                    EveryDayEntity.PillowBean pillow = everyDayData.getDetail().getPillow();
                    intent.putExtra("pillow", pillow);
                    intent.setClass(getActivity(), PillowActivity.class);
                    startActivity(intent);
                }
                break;
        }

    }

    /**
     * Ends the page timing only while visible, which mirrors onResume's start so a hidden fragment
     * does not close a page it did not open.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
			/* 友盟页面统计结束 */
            MobclickAgent.onPageEnd("EveryDayFragment");
        }
    }

    /**
     * Preferences file EveryDay. Its item string holds one visibility flag per optional card and
     * is read on each resume.
     */
    private SharedPreferences preferences;
    private String itemConfig;
    /**
     * Both this method and onHiddenChanged call loadData, so resuming while visible and becoming
     * visible each start their own request.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
			/* 友盟页面统计开始 */
            MobclickAgent.onPageStart("EveryDayFragment");
        }
        // Read on every resume, so a changed item value takes effect the next time the fragment
        // resumes.
        preferences = getActivity().getSharedPreferences("EveryDay", Context.MODE_PRIVATE);
        itemConfig = preferences.getString("item", "00000000");
        // The default of 8 characters is padded to 12, so all eleven positions read below exist. For
        // example, "00000000" becomes "000000000000", and the heart rate and ECG cards default to
        // visible.
        if (itemConfig.length() < 11) {
            itemConfig += "0000";
        }
        // Position mapping, where '0' shows a card and any other character hides it: 0 blood
        // sugar, 1 sleep, 2 blood lipid, 3 cruorin, 4 oxygen, 5 uric acid, 6 waist, 7 temperature,
        // 8 heart rate, 9 ECG, 10 pillow.
        if ('0' == itemConfig.charAt(0)) {
            bloodSugarLayout.setVisibility(View.VISIBLE);
        } else {
            bloodSugarLayout.setVisibility(View.GONE);
        }
        if ('0' == itemConfig.charAt(1)) {
            sleepLayout.setVisibility(View.VISIBLE);
        } else {
            sleepLayout.setVisibility(View.GONE);
        }
        if ('0' == itemConfig.charAt(2)) {
            bloodLipidLayout.setVisibility(View.VISIBLE);
        } else {
            bloodLipidLayout.setVisibility(View.GONE);
        }
        if ('0' == itemConfig.charAt(3)) {
            cruorinLayout.setVisibility(View.VISIBLE);
        } else {
            cruorinLayout.setVisibility(View.GONE);
        }
        if ('0' == itemConfig.charAt(4)) {
            oxygenLayout.setVisibility(View.VISIBLE);
        } else {
            oxygenLayout.setVisibility(View.GONE);
        }
        if ('0' == itemConfig.charAt(5)) {
            uricAcidLayout.setVisibility(View.VISIBLE);
        } else {
            uricAcidLayout.setVisibility(View.GONE);
        }
        if ('0' == itemConfig.charAt(6)) {
            waistLayout.setVisibility(View.VISIBLE);
        } else {
            waistLayout.setVisibility(View.GONE);
        }
        if ('0' == itemConfig.charAt(7)) {
            temperatureLayout.setVisibility(View.VISIBLE);
        } else {
            temperatureLayout.setVisibility(View.GONE);
        }
        if ('0' == itemConfig.charAt(8)) {
            heartRateLayout.setVisibility(View.VISIBLE);
        } else {
            heartRateLayout.setVisibility(View.GONE);
        }
        if ('0' == itemConfig.charAt(9)) {
            ecgLayout.setVisibility(View.VISIBLE);
        } else {
            ecgLayout.setVisibility(View.GONE);
        }
        if ('0' == itemConfig.charAt(10)) {
            pillowLayout.setVisibility(View.VISIBLE);
        } else {
            pillowLayout.setVisibility(View.GONE);
        }
        // Visibility is applied before loading, so the rings of hidden cards are already off
        // screen when the handler's isShown checks run.
        if (!isHidden()) {
            loadData();
        }
    }

    @Override
    public void onHiddenChanged(boolean flag) {
        super.onHiddenChanged(flag);
        // Ignored until the view has been created once. After that, a false isHidden() restarts page
        // tracking and reloads the data, and a true isHidden() ends the tracking.
        if (!created) {
            if (!isHidden()) {
                MobclickAgent.onPageStart("EveryDayFragment");
                loadData();
            } else {
                MobclickAgent.onPageEnd("EveryDayFragment");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the base teardown, this fragment is passed to watch on the application's account
        // manager.
        KYunHealthApplication.getAccountManager().watch(this);
    }
}
