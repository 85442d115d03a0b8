/*
 * Runs a Bluetooth body-fat scale measurement. It reads the user's birthday, height, sex and last
 * weight from KYunHealthApplication, then, after a location-permission check and age and height
 * range checks, searches with LsBleManager and pairs with the first found device whose name starts
 * with "LS". Each WeightData_A3 reading is turned into body-composition figures through
 * LSWeightAlgorithm; the figures fill the text views, go into measureResult and are posted through
 * HttpUtils, and the reply sets the per-metric state icons and becomes the new baseline weight.
 * The canStart flag, written only in showTip and after a successful upload, decides whether
 * tapping start begins a new search. The static currentActivity, set in onResume and cleared in
 * onDestroy, is the context the upload and confirmation dialog rely on.
 */
package com.quanelin.android.health.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.history.WeightHistoryActivity;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.EveryDayEntity;
import com.quanelin.android.health.entity.WeightStateEntity;
import com.quanelin.android.health.utils.AppConstants;
import com.quanelin.android.health.utils.DateUtils2;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.NumberUtils;
import com.quanelin.android.health.utils.ScreenShotUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.utils.UmengShareUtil;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.view.ColorCircleRingProgressView;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.PairCallback;
import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.SearchCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PairedConfirmInfo;
import com.calrovia.ble.bean.WeightData_A2;
import com.calrovia.ble.bean.WeightData_A3;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceRegisterState;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.ble.bean.constant.OperationCommand;
import com.calrovia.ble.bean.constant.PairedConfirmState;
import com.calrovia.ble.bean.constant.SexType;
import com.calrovia.ble.bean.constant.UnitType;
import com.calrovia.weight.algorithm.LSWeightAlgorithm;
import com.calrovia.weight.algorithm.WeightStatus;
import com.umeng.socialize.UMShareAPI;
import com.zhy.http.okhttp.callback.StringCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * calrovia 体重体脂秤测量Activity
 */
public class LSWeightMeasureActivity extends BaseActivity {
    /**
     * Bound by ButterKnife in setupViews, so it is null until that call. setupViews gives it a
     * title, a back action, a share action and a device-binding action.
     */
    @BindView(R.id.actionbar)
    ActionBar actionBar;
    /**
     * 蓝牙信息
     */
    private LsDeviceInfo deviceInfo;

    /**
     * 请求开启蓝牙的请求码
     */
    private static final int REQUEST_ENABLE_BT = 111;
    /**
     * 设备类型列表(体脂秤 DeviceType.FAT_SCALE, 普通蓝牙体重秤 DeviceType.WEIGHT_SCALE)
     */
    private ArrayList<DeviceType> deviceTypes;
    /**
     * 性别信息
     */
    private SexType sexType;
    /**
     * 年龄信息
     */
    private int age;
    /**
     * 身高(米)
     */
    private double heightMeters;
    /**
     * 生日
     */
    private String birthday;
    /**
     * 身高
     */
    private String height;
    /**
     * 体重
     */
    private String weight;
    /**
     * 本次测量结果
     */
    private WeightStateEntity measureResult;
    /**
     * 界面传入的历史数据
     */
    private EveryDayEntity.WeightBean weightBean;
    /**
     * 上传的userId
     */
    private String userId;
    /**
     * 与上一次体重相比的变化率
     */
    private double weightChangePercent;
    /**
     * 当前的Activity
     */
    private static Activity currentActivity;
    /**
     * 测量步骤
     */
    @BindView(R.id.tv_completeness)
    TextView tv_start;
    /**
     * 显示过程
     */
    @BindView(R.id.ky_physique_bluetooth_device_comment)
    TextView tv_tips;
    /**
     * 体重数值
     */
    @BindView(R.id.weight_num)
    TextView tv_weightNum;
    /**
     * 水分数值
     */
    @BindView(R.id.water_num)
    TextView tv_waterNum;
    /**
     * 脂肪数值
     */
    @BindView(R.id.fat_num)
    TextView tv_fatNum;
    /**
     * BMI数值
     */
    @BindView(R.id.bmi_num)
    TextView tv_bmiNum;
    /**
     * 蛋白质数值
     */
    @BindView(R.id.protein_num)
    TextView tv_proteinNum;
    /**
     * 骨骼肌数值
     */
    @BindView(R.id.skm_num)
    TextView tv_skmNum;
    /**
     * 体型数值
     */
    @BindView(R.id.shape_num)
    TextView tv_shapeNum;
    /**
     * 基础代谢数值
     */
    @BindView(R.id.metabolic_num)
    TextView tv_metabolicNum;
    /**
     * 去脂体重数值
     */
    @BindView(R.id.fat_loss_num)
    TextView tv_fatLossNum;
    /**
     * 内脂数值
     */
    @BindView(R.id.visceral_num)
    TextView tv_visceralNum;
    /**
     * 肌肉量数值
     */
    @BindView(R.id.muscle_quantity_num)
    TextView tv_muscleQuantityNum;
    /**
     * 评分数值
     */
    @BindView(R.id.score_num)
    TextView tv_scoreNum;
    /**
     * 肌肉控制数值
     */
    @BindView(R.id.muscle_control_num)
    TextView tv_muscleControlNum;
    /**
     * 骨量数值
     */
    @BindView(R.id.bone_num)
    TextView tv_boneNum;
    /**
     * 脂肪量数值
     */
    @BindView(R.id.fat_quantity_num)
    TextView tv_fatQuantityNum;
    /**
     * 肥胖控制数值
     */
    @BindView(R.id.fat_control_num)
    TextView tv_fatControlNum;
    /**
     * 肌肉率数值
     */
    @BindView(R.id.muscle_num)
    TextView tv_muscleNum;
    /**
     * 年龄数值
     */
    @BindView(R.id.age_num)
    TextView tv_ageNum;
    /**
     * 体重圆圈
     */
    @BindView(R.id.rb_press_num)
    ColorCircleRingProgressView pgPressNum;
    /**
     * 未着色的圆圈
     */
    @BindView(R.id.rb_press_num_no_color)
    ColorCircleRingProgressView pgNumNoColor;

    /**
     * 体重类型
     */
    @BindView(R.id.weight_type)
    ImageView iv_weightType;
    /**
     * 脂肪类型
     */
    @BindView(R.id.fat_type)
    ImageView iv_fatType;
    /**
     * BMI类型
     */
    @BindView(R.id.bmi_type)
    ImageView iv_bmiType;
    /**
     * 年龄类型
     */
    @BindView(R.id.age_type)
    ImageView iv_ageType;
    /**
     * 骨量类型
     */
    @BindView(R.id.bone_type)
    ImageView iv_boneType;
    /**
     * 肌肉率类型
     */
    @BindView(R.id.muscle_type)
    ImageView iv_muscleType;
    /**
     * 水分类型
     */
    @BindView(R.id.water_type)
    ImageView iv_waterType;
    /**
     * 去脂体重类型
     */
    @BindView(R.id.fat_loss_type)
    ImageView iv_fatLossType;
    /**
     * 肌肉量类型
     */
    @BindView(R.id.muscle_quantity_type)
    ImageView iv_muscleQuantityType;
    /**
     * 脂肪量类型
     */
    @BindView(R.id.fat_quantity_type)
    ImageView iv_fatQuantityType;
    /**
     * 蛋白质类型
     */
    @BindView(R.id.protein_type)
    ImageView iv_proteinType;
    /**
     * 骨骼肌类型
     */
    @BindView(R.id.skm_type)
    ImageView iv_skmType;
    /**
     * 基础代谢类型
     */
    @BindView(R.id.metabolic_type)
    ImageView iv_metabolicType;
    /**
     * 内脂类型
     */
    @BindView(R.id.visceral_type)
    ImageView iv_visceralType;
    /**
     * 分享Screen范围区域
     */
    @BindView(R.id.ky_screen_shot_layout)
    LinearLayout kll_screenShot;
    /**
     * 分享控件
     */
    @BindView(R.id.share)
    LinearLayout ll_share;
    /**
     * 肌肉控制类型
     */
    @BindView(R.id.muscle_control_type)
    ImageView iv_muscleControlType;
    /**
     * 肥胖控制类型
     */
    @BindView(R.id.fat_control_type)
    ImageView iv_fatControlType;
    /**
     * 体型类型
     */
    @BindView(R.id.shape_type)
    ImageView iv_shapeType;
    /**
     * 评分类型
     */
    @BindView(R.id.score_type)
    ImageView iv_scoreType;
    /**
     * 说明图片
     */
    @BindView(R.id.iv_lsWeight_intro)
    ImageView iv_Intro;
    /**
     * 是否可以开始测量
     */
    private boolean canStart = true;

    /**
     * 说明文字
     */
    @BindView(R.id.tv_lsWeight_intro)
    TextView tv_Intro;
    /**
     * 说明界面
     */
    @BindView(R.id.ll_LSWeight_index_introduce)
    RelativeLayout ll_Introduce;

    /**
     * 加载动画
     */
    private Animation loadingAnimation;
    /**
     * SearchCallback方法
     */
    private SearchCallback searchCallback = new SearchCallback() {
        // The manager reports each found device here. Handling is posted to the UI thread because
        // handleScanResult assigns deviceInfo and changes the tip and progress views.
        @Override
        public void onSearchResults(final LsDeviceInfo info) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // May run once per scan hit. Only hits whose name starts with "LS" go on to
                    // pairing, and each such hit replaces the stored deviceInfo.
                    handleScanResult(info);
                }
            });
        }
    };
    /**
     * PairCallback方法
     */
    private PairCallback pairCallback = new PairCallback() {
        // A non-null device together with resultCode 0 counts as a successful pairing. Any other
        // combination ends in the failure tip with canStart set back to true, so the start button
        // can retry.
        @Override
        public void onPairResults(final LsDeviceInfo deviceInfo, final int resultCode) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When the device is null, its name cannot serve as the log tag, so a fixed
                    // tag is used in its place.
                    DebugLog.logInfoWithTag(deviceInfo != null ? deviceInfo.getDeviceName() : "onPairResults", "onPairResults=" + resultCode);
                    if (deviceInfo != null && resultCode == 0) {
                        // The branches below are tried in order. An already connected device only
                        // needs the data callback registered. A manager already in DATA_RECEIVE
                        // gets the receive service started. A disconnected device ends the
                        // attempt. Any other state re-adds the device and starts receiving.
                        DeviceConnectState connectState = LsBleManager.getInstance().checkDeviceConnectState(deviceInfo.getMacAddress());

                        if (connectState == DeviceConnectState.CONNECTED_SUCCESS) {
                            showTip("设备已连接,请上称", false);
                            // Registering the sync callback is enough here because the link is
                            // already up. Both connected branches leave canStart false, so a
                            // second tap on start will not launch another search while data is
                            // expected.
                            LsBleManager.getInstance().registerDataSyncCallback(receiveDataCallback);
                        }
                        //当前处于接收同步数据流程,执行同步数据操作
                        else if (LsBleManager.getInstance().getLsBleManagerStatus() == ManagerStatus.DATA_RECEIVE) {
                            // The manager is already in its data-receive flow, so the service is
                            // started with the same receiveDataCallback that the other branches
                            // use.
                            showTip("设备已连接,请上称", false);
                            LsBleManager.getInstance().startDataReceiveService(receiveDataCallback);
                        } else if (LsBleManager.getInstance().checkDeviceConnectState(deviceInfo.getMacAddress()) == DeviceConnectState.DISCONNECTED) {
                            //蓝牙断开
                            showTip("蓝牙断开,请重试...", true);
                        } else {
                            //以上条件都不满足,则重新添加测量设备并接收数据
                            LsBleManager.getInstance().setMeasureDevice(null);
                            // The measure device is first set to null and then this device is
                            // added, before the receive service starts. The "connecting" tip keeps
                            // canStart false until a connection callback or data arrives.
                            LsBleManager.getInstance().addMeasureDevice(deviceInfo);
                            LsBleManager.getInstance().startDataReceiveService(receiveDataCallback);
                            showTip("正在连接设备...", false);
                        }
                    } else {
                        // Pairing failed or no device came back. canStart becomes true and the
                        // progress ring is reset by showTip.
                        showTip("配对失败,请重试", true);
                    }
                }
            });
        }

        // Neither Wi-Fi configuration results nor discovered user lists are used by this screen,
        // so both callbacks are left empty.
        @Override
        public void onWifiPasswordConfigResults(LsDeviceInfo info, boolean isSuccess, int errorCode) {
        }

        @Override
        public void onDiscoverUserInfo(String s, List list) {
        }

        // Answers the two operation commands the scale can raise during pairing; every other
        // command is only logged. This does no view work, so it is not posted to the UI thread.
        @Override
        public void onDeviceOperationCommandUpdate(String broadcastId, OperationCommand operationCommand, Object
                o) {
            Log.e("LS-BLE", "operation command update >> " + operationCommand + "; from device=" + broadcastId);
            if (OperationCommand.CMD_DEVICE_ID == operationCommand) {
                // The device ID is the broadcast ID with its colons removed; for example,
                // "AA:BB:CC" becomes "AABBCC". It is registered with the NORMAL_UNREGISTER state.
                String deviceId = broadcastId.replace(":", "");
                LsBleManager.getInstance().registeringDeviceID(broadcastId, deviceId, DeviceRegisterState.NORMAL_UNREGISTER);

            } else if (OperationCommand.CMD_PAIRED_CONFIRM == operationCommand) {
                // The pairing confirmation is answered with PAIRING_SUCCESS for user number 1 and
                // passed back through inputOperationCommand for the same broadcast ID.
                PairedConfirmInfo pairedConfirmInfo = new PairedConfirmInfo(PairedConfirmState.PAIRING_SUCCESS);
                pairedConfirmInfo.setUserNumber(1);
                LsBleManager.getInstance().inputOperationCommand(broadcastId, operationCommand, pairedConfirmInfo);
            }

        }

    };
    /**
     * ReceiveDataCallback方法
     */
    private ReceiveDataCallback receiveDataCallback = new ReceiveDataCallback() {
        // Connection changes for any device come in here. updateDeviceConnectState ignores every
        // device except the one stored in deviceInfo.
        @Override
        public void onDeviceConnectStateChange(DeviceConnectState deviceConnectState, String macAddress) {
            updateDeviceConnectState(macAddress, deviceConnectState);
        }

        // Both A3 and A2 readings are forwarded with their broadcast ID. onDataReceived shows a
        // result only for A3; an A2 reading changes the tip and nothing else.
        @Override
        public void onReceiveWeightData_A3(WeightData_A3 data) {
            DebugLog.logDebug("onReceiveWeightData_A3");
            onDataReceived(data.getBroadcastId(), data);
        }

        @Override
        public void onReceiveWeightDta_A2(WeightData_A2 data) {
            DebugLog.logDebug("onReceiveWeightDta_A2");
            onDataReceived(data.getBroadcastId(), data);
        }

        // Extra device parameters such as heart rate are only logged; nothing on screen changes.
        @Override
        public void onReceiveDeviceInfo(LsDeviceInfo deviceInfo) {
            //收到设备的其他参数, 例如当前测量的心率值
            DebugLog.logInfo("当前测量的心率数据:" + deviceInfo.getHeartRate());
        }

        // User info from the scale goes through the same path as the weight data. It only sets the
        // syncing tip, because onDataReceived does not compute a result for it.
        @Override
        public void onReceiveUserInfo(WeightUserInfo info) {
            onDataReceived(info.getMacAddress(), info);
        }


    };
    /**
     * 应用实例
     */
    private KYunHealthApplication app;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lsweight_measure;
    }

    /**
     * currentActivity must be set before any upload or dialog, because showUploadDialog and
     * uploadData use it as their context. The share progress dialog is dismissed here in case a
     * share flow returned to this screen with it still open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
        UmengShareUtil.dismissProgressDialog();
    }


    /**
     * ButterKnife.bind must run before any bound view is used. The application instance kept in
     * the app field is later used by the upload reply and by onActivityResult.
     */
    @Override
    protected void setupViews() {
        ButterKnife.bind(this);
        app = KYunHealthApplication.getInstance();
        actionBar.setTitle("体重体脂");
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View rightView) {
                finish();
            }
        });
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return R.drawable.share_iv_seletor;
            }

            @Override
            public void onAction(View rightView) {
                // Shares a screenshot with ll_share as the view argument. The completion callback
                // is empty, so nothing on this screen changes after a share.
                ScreenShotUtils.shareScreenShot(LSWeightMeasureActivity.this, ll_share, "科学监测，健康减肥！", "5", new ScreenShotUtils.ShareCallback() {
                    @Override
                    public void onComplete() {
                    }

                });
            }
        });

        actionBar.setViewPlusTwoAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return R.drawable.btn_device_binding_set_selector;
            }

            @Override
            public void onAction(View rightView) {
                // Request code 10000 is checked in onActivityResult, which may replace this screen
                // with WeightMeasureActivity after the binding screen returns RESULT_OK.
                openActivityForResult(BindFatDeviceActivity.class, 10000);
            }
        });
        // The share action is hidden unless this flag is set.
        actionBar.setViewPlusVisibility(true);

    }

    @Override
    protected void initViews() {

    }

    /**
     * Fills the profile fields that the search, the explanation charts and the algorithm all read.
     * The local app here shadows the field of the same name; both come from
     * KYunHealthApplication.getInstance().
     */
    @Override
    protected void setListeners() {
        KYunHealthApplication app = KYunHealthApplication.getInstance();
        birthday = app.getUserBirthday();
        height = app.getShareHeight();
        String sexValue = app.getUserSexValue();
        // Only the exact string "0" counts as female. Any other value, including null, becomes
        // MALE.
        sexType = TextUtils.equals(sexValue, "0") ? SexType.FEMALE : SexType.MALE;
        userId = app.getLoginId();
        weight = app.getShareWeight();
        // A fresh list with both scale types, passed to searchLsDevice so that plain weight scales
        // are found as well as fat scales.
        deviceTypes = new ArrayList<>();
        //设置体脂秤设备类型
        deviceTypes.add(DeviceType.FAT_SCALE);
        deviceTypes.add(DeviceType.WEIGHT_SCALE);

        // A birthday that cannot be parsed leaves age at 0. The range check in
        // startBluetoothSearch then shows the age warning, and no search starts.
        try {
            age = DateUtils2.getAge(birthday);
        } catch (Exception e) {
            age = 0;
            e.printStackTrace();
        }

        try {
            // BigDecimal built from the double 0.01 is not exactly one hundredth. The product is
            // converted back to double, so 170 still yields 1.7. If height does not parse here
            // nor in the fallback, heightMeters is left at 0.
            BigDecimal v1 = new BigDecimal(height);
            BigDecimal v2 = new BigDecimal(0.01);
            heightMeters = v1.multiply(v2).doubleValue();
        } catch (Exception e) {
            try {
                heightMeters = Double.parseDouble(height) * 0.01;
            } catch (Exception e2) {
                heightMeters = 0;
            }
            e.printStackTrace();
        }
    }

    /**
     * The history record comes in as the serializable extra "weight". When it is absent, the views
     * keep the layout's defaults until a measurement arrives. The same bean is passed on if
     * onActivityResult switches to WeightMeasureActivity.
     */
    @Override
    protected void loadData() {
        weightBean = (EveryDayEntity.WeightBean) getIntent().getSerializableExtra(
                "weight");
        if (weightBean != null) {
            fillWeightData();
        }
    }

    /**
     * Copies the stored strings straight into the views and sets icons for fourteen metrics.
     * Score, body shape, muscle control and fat control get text but no icon here.
     */
    private void fillWeightData() {
        tv_weightNum.setText(weightBean.getWeight());
        tv_waterNum.setText(weightBean.getWater());
        tv_fatNum.setText(weightBean.getBf());
        tv_bmiNum.setText(weightBean.getBmi());
        tv_metabolicNum.setText(weightBean.getBmr());

        tv_ageNum.setText(weightBean.getBodyAge());
        tv_boneNum.setText(weightBean.getBone());
        tv_muscleNum.setText(weightBean.getMuscle());
        tv_visceralNum.setText(weightBean.getInfat());
        tv_shapeNum.setText(weightBean.getBodily());
        tv_fatLossNum.setText(weightBean.getFfm());
        tv_muscleControlNum.setText(weightBean.getMuscularControl());
        tv_fatControlNum.setText(weightBean.getFatControl());
        tv_skmNum.setText(weightBean.getSkeletalMuscle());
        tv_fatQuantityNum.setText(weightBean.getFatMass());
        tv_muscleQuantityNum.setText(weightBean.getMuscleMass());
        tv_proteinNum.setText(weightBean.getProtein());
        tv_scoreNum.setText(weightBean.getGrade());

        setStateIcon(weightBean.getType(), iv_weightType);
        setStateIcon(weightBean.getBfState(), iv_fatType);
        setStateIcon(weightBean.getBmiState(), iv_bmiType);
        setStateIcon(weightBean.getBodyAgeState(), iv_ageType);
        setStateIcon(weightBean.getBoneState(), iv_boneType);
        setStateIcon(weightBean.getMuscleState(), iv_muscleType);
        setStateIcon(weightBean.getWaterState(), iv_waterType);
        setStateIcon(weightBean.getFfmState(), iv_fatLossType);
        setStateIcon(weightBean.getMuscleMassState(), iv_muscleQuantityType);
        setStateIcon(weightBean.getFatMassState(), iv_fatQuantityType);
        setStateIcon(weightBean.getProteinState(), iv_proteinType);
        setStateIcon(weightBean.getSkeletalMuscleState(), iv_skmType);
        setStateIcon(weightBean.getBmrState(), iv_metabolicType);
        setStateIcon(weightBean.getInfatState(), iv_visceralType);
    }

    /**
     * Maps a state code to a badge drawable: "0" normal, "1" low, "2" insufficient, "3" over, "4"
     * perfect, "5" very low. For example, "3" shows record_icon_big, while null, "" or "6" hide
     * the icon. The view is made visible first, so an icon hidden by an earlier call reappears
     * when a known code arrives.
     */
    private void setStateIcon(String state, ImageView view) {
        view.setVisibility(View.VISIBLE);
        if (TextUtils.equals("0", state)) {// 正常
            view.setBackgroundResource(R.drawable.record_icon_normal);
        } else if (TextUtils.equals("1", state)) {// 偏低
            view.setBackgroundResource(R.drawable.record_icon_pian);
        } else if (TextUtils.equals("2", state)) {// 不足
            view.setBackgroundResource(R.drawable.record_icon_small);
        } else if (TextUtils.equals("3", state)) {// 超标
            view.setBackgroundResource(R.drawable.record_icon_big);
        } else if (TextUtils.equals("4", state)) {// 完美
            view.setBackgroundResource(R.drawable.record_icon_perfect);
        } else if (TextUtils.equals("5", state)) {//超低
            view.setBackgroundResource(R.drawable.record_icon_ultralow);
        } else {// 未测量
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Each id in this list must exist in the layout for ButterKnife to bind the click.
     */
    @OnClick({R.id.weight_write_data, R.id.history_weight, R.id.data_line_weight, R.id.tv_completeness, R.id
            .ky_physique_device_introduce_info, R.id.ky_physique_bmi_explain_image, R.id
            .ky_physique_fat_rate_explain_image, R.id.ky_physique_fat_quantity_explain_image, R.id
            .ky_physique_base_metabolism_explain_image, R.id.ky_physique_water_rate_explain_image, R.id
            .ky_physique_protein_explain_image, R.id.ky_physique_muscle_rate_explain_image, R.id
            .ky_physique_muscle_quantity_explain_image, R.id.ky_physique_skeleton_weight_explain_image, R.id
            .ky_physique_skm_explain_image, R.id.ky_physique_fat_loss_explain_image, R.id.ky_physique_visceral_explain_image, R.id.ll_LSWeight_index_introduce})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            //手动输入数据
            case R.id.weight_write_data:
                startActivity(new Intent(this, WeightWriteActivity.class));
                break;
            //历史数据
            case R.id.history_weight:
                startActivity(new Intent(this, WeightHistoryActivity.class));
                break;
            //历史数据折线图
            case R.id.data_line_weight:
                startActivity(new Intent(this, LSWeightDataCountActivity.class));
                break;
            //开始测量体重
            case R.id.tv_completeness:

                //权限判定
                RxPermissions permissionRequester = new RxPermissions(this);
                // Scanning for the scale needs the location permissions. The lambda runs once the
                // user has answered; with RxPermissions, granted is true only if every requested
                // permission was granted.
                permissionRequester.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                        .subscribe(granted -> {
                            if (!granted) {
                                ToastUtil.showToast(this, getString(R.string.str_open_bluetooth_permission));
                            } else {
                                //之前已连上
                                if (deviceInfo != null) {
                                    // Reuses a device that is still connected instead of searching
                                    // again. deviceInfo is only set by a scan hit, which follows
                                    // startBluetoothSearch, where loadingAnimation is loaded, so
                                    // the animation is not null here.
                                    DeviceConnectState connectState = LsBleManager.getInstance().checkDeviceConnectState(deviceInfo.getMacAddress());
                                    if (connectState == DeviceConnectState.CONNECTED_SUCCESS) {
                                        showTip("设备已连接,请上秤...", false);
                                        pgPressNum.setVisibility(View.VISIBLE);
                                        pgNumNoColor.setVisibility(View.GONE);
                                        pgPressNum.startAnimation(loadingAnimation);
                                        LsBleManager.getInstance().registerDataSyncCallback(receiveDataCallback);
                                        return;
                                    }
                                }
                                // canStart is false while a search, pairing, connection or sync is
                                // in progress, so repeated taps during those phases do nothing.
                                if (canStart) {
                                    startBluetoothSearch();
                                }
                            }
                        });
                break;
            //体测仪使用说明
            case R.id.ky_physique_device_introduce_info:
                // 这里是体脂称的详细使用说明
                Intent intent = new Intent(this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://cms.health-app.example/front/help/article/5");
                bundle.putString("title", "体脂仪使用说明");
                bundle.putString("useSelfTitle", "体脂仪使用说明");
                bundle.putString("TAG", "0");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.ky_physique_bmi_explain_image:
                //BMI说明
                showIntroduce(R.drawable.t2_bmi_introduce, "");
                break;
            case R.id.ky_physique_fat_rate_explain_image:
                //体脂率说明
                try {
                    // Age 40 itself gets the under-forty chart. Age 0, left by an unreadable
                    // birthday, also lands there.
                    if (age > 40) {

                        showIntroduce(sexType == SexType.FEMALE ? R.drawable
                                        .t2_fat_rate_female_greater_than_forty :
                                R.drawable.t2_fat_rate_male_greater_than_forty, "");
                    } else {
                        showIntroduce(sexType == SexType.FEMALE ? R.drawable
                                        .t2_fat_rate_female_less_than_forty :
                                R.drawable.t2_fat_rate_male_less_than_forty, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.ky_physique_fat_quantity_explain_image:
                //脂肪量说明
                showIntroduce(R.drawable.t2_fat_introduce, "");
                break;
            case R.id.ky_physique_base_metabolism_explain_image:
                //基础代谢说明
                try {
                    // Buckets are under 30, 30 to 49, 50 to 69, and 70 or more. For example, age
                    // 49 picks the 30_49 chart and age 50 picks 50_69.
                    if (age < 30) {

                        showIntroduce(sexType == SexType.MALE ? R.drawable
                                        .t2_basal_metabolism_rate_male_1_29 :
                                R.drawable.t2_basal_metabolism_rate_female_1_29, "");
                    } else if (age < 50) {


                        showIntroduce(sexType == SexType.MALE ? R.drawable
                                        .t2_basal_metabolism_rate_male_30_49 :
                                R.drawable.t2_basal_metabolism_rate_female_30_49, "");
                    } else if (age < 70) {

                        showIntroduce(sexType == SexType.MALE ? R.drawable
                                        .t2_basal_metabolism_rate_male_50_69 :
                                R.drawable.t2_basal_metabolism_rate_female_50_69, "");
                    } else {


                        showIntroduce(sexType == SexType.MALE ? R.drawable
                                        .t2_basal_metabolism_rate_male_more_than_70 :
                                R.drawable.t2_basal_metabolism_rate_female_more_than_70, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.ky_physique_water_rate_explain_image:
                //水分率说明
                try {
                    showIntroduce(sexType == SexType.FEMALE ? R.drawable.t2_water_rate_female : R.drawable
                            .t2_water_rate_male, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ky_physique_protein_explain_image:
                //蛋白质说明
                showIntroduce(R.drawable.t2_protein_introduce, "");
                break;
            case R.id.ky_physique_muscle_rate_explain_image:
                //肌肉率说明
                showIntroduce(sexType == SexType.FEMALE ? R.drawable.t2_muscle_rate_female
                        : R.drawable.t2_muscle_rate_male, "");
                break;
            case R.id.ky_physique_muscle_quantity_explain_image:
                //肌肉量说明
                try {
                    // Male cut-offs are 1.6 m and 1.7 m; female cut-offs are 1.5 m and 1.6 m. For
                    // example, a male at 1.65 m gets the 160_170 chart, and a heightMeters of 0
                    // falls into the lowest band.
                    if (sexType == SexType.MALE) {

                        if (heightMeters < 1.6) {

                            showIntroduce(R.drawable.t2_muscle_male_less_than_160, "");
                        } else if (heightMeters < 1.7) {

                            showIntroduce(R.drawable.t2_muscle_male_160_170, "");
                        } else {

                            showIntroduce(R.drawable.t2_muscle_male_more_than_170, "");
                        }
                    } else {
                        if (heightMeters < 1.5) {

                            showIntroduce(R.drawable.t2_muscle_female_less_than_150, "");
                        } else if (heightMeters < 1.6) {

                            showIntroduce(R.drawable.t2_muscle_female_150_160, "");
                        } else {

                            showIntroduce(R.drawable.t2_muscle_female_more_than_160, "");
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ky_physique_skeleton_weight_explain_image:
                //骨量说明
                try {
                    // The chart depends on the stored weight string. If it is null or not numeric,
                    // parseDouble throws, the catch swallows the exception, and no chart appears.
                    // For example, 60 kg picks more_than_60kg for a woman but 60kg_75kg for a man.
                    double iweight = Double.parseDouble(weight);
                    if (sexType == SexType.FEMALE) {
                        if (iweight < 45) {

                            showIntroduce(R.drawable.t2_bone_female_less_than_45kg, "");
                        } else if (iweight < 60) {

                            showIntroduce(R.drawable.t2_bone_female_45kg_60kg, "");
                        } else {

                            showIntroduce(R.drawable.t2_bone_female_more_than_60kg, "");
                        }
                    } else {
                        if (iweight < 60) {

                            showIntroduce(R.drawable.t2_bone_male_less_than_60kg, "");
                        } else if (iweight < 75) {

                            showIntroduce(R.drawable.t2_bone_male_60kg_75kg, "");
                        } else {

                            showIntroduce(R.drawable.t2_bone_male_more_than_75kg, "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ky_physique_skm_explain_image:
                //骨骼肌说明
                showIntroduce(R.drawable.t2_skeleta_muscle_introduce, "");
                break;
            case R.id.ky_physique_fat_loss_explain_image:
                //去脂体重说明
                showIntroduce(R.drawable.t2_ffm_introduce, "");
                break;
            case R.id.ky_physique_visceral_explain_image:
                //内脂肪说明
                showIntroduce(R.drawable.t2_visceral_fat, "");
                break;
            //隐藏说明界面
            case R.id.ll_LSWeight_index_introduce:
                // Tapping the overlay closes it. tv_Intro is hidden too, because showIntroduce
                // makes it visible only for non-empty text.
                tv_Intro.setVisibility(View.GONE);
                ll_Introduce.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 开启搜索
     */
    private void startBluetoothSearch() {
        //范围判定
        if (age > 80 || age < 10) {
            // Ages 10 to 80 inclusive pass. Anything outside that range only changes the tip, and
            // canStart keeps its value, so the user can tap start again after correcting the
            // profile.
            tv_tips.setText(R.string.ky_str_physique_age_scope);
            return;
        } else {
            // Height is parsed as a centimetre string and rounded. For example, "99.6" rounds to
            // 100 and passes the lower bound. A height that did not parse (heightMeters 0) is
            // below it.
            if (heightMeters == 0 || Math.round(Float.parseFloat(height)) < 100) {
                tv_tips.setText(getResources().getString(R.string.ky_str_physique_height_bottom));
                return;
            } else if (Math.round(Float.parseFloat(height)) > 220) {
                tv_tips.setText(getResources().getString(R.string.ky_str_physique_height_top));
                return;
            }
        }
        // Without Bluetooth Low Energy support the scale cannot be reached, so the method ends
        // with a toast.
        boolean isSupportBle = LsBleManager.getInstance().isSupportLowEnergy();
        if (!isSupportBle) {
            ToastUtil.showToastResource(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
            return;
        }

        boolean isBleEnable = LsBleManager.getInstance().isOpenBluetooth();
        if (!isBleEnable) {
            // With Bluetooth off, the system enable dialog is opened instead. onActivityResult
            // calls this method again when the user accepts, and the checks above run once more.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            return;
        }
        ManagerStatus lsBleManagerStatus = LsBleManager.getInstance().getLsBleManagerStatus();
        // A search starts only when the manager reports FREE. Any other status, such as an ongoing
        // pairing or data receive, leads to a toast and no search.
        if (ManagerStatus.FREE == lsBleManagerStatus) {
            // The animation is loaded on each search and later reused by the reconnect path in
            // onViewClicked.
            loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.ky_loading_animation);

            pgPressNum.setVisibility(View.VISIBLE);
            pgNumNoColor.setVisibility(View.GONE);

            pgPressNum.startAnimation(loadingAnimation);

            showTip("正在搜索设备...", false);
            //开始搜索
            boolean result = LsBleManager.getInstance().searchLsDevice(searchCallback, deviceTypes, BroadcastType.ALL);
            if (!result) {
                stopSearchAndShowTip("蓝牙不可用,请检查蓝牙设置", true);
            }
        } else {
            ToastUtil.showToast(this, "请先断开其他蓝牙设备!");
        }
    }

    /**
     * @param deviceId 设备ID
     * @param bleData  蓝牙传过来的数据
     */
    private void onDataReceived(String deviceId, final Object bleData) {
        // Null data is dropped. The rest is posted to the UI thread because the callbacks that
        // call this method then update views. Only WeightData_A3 produces a result; any other type
        // just leaves the syncing tip showing.
        if (bleData != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DebugLog.logError("LS接收到的数据:" + bleData.toString());
                    // This tip does not contain the step-on phrase, so showTip sets the start
                    // label to the connect text and canStart to false.
                    showTip("正在同步数据...", false);
                    if (bleData instanceof WeightData_A3) {
                        WeightData_A3 weightData_A3 = (WeightData_A3) bleData;
                        //显示测量结果
                        showMeasureResult(weightData_A3.getWeight(), weightData_A3.getImpedance());
                    }
                }
            });
        }
    }

    /**
     * 显示测量结果并计算各项指标
     */
    private void showMeasureResult(final double wWeight, final double nImpedance) {
        // Everything from the display to the change-percentage calculation sits in one try. Any
        // exception replaces measureResult with a record that holds only the weight, the profile
        // age and upload type "4", and the upload decision below still runs.
        try {
            //体重计算结果
            tv_weightNum.setText(String.valueOf(wWeight));

            tv_start.setText(String.valueOf(wWeight) + "kg");

            // Zero impedance only changes the tip. The algorithm is still called with that
            // impedance, and the result is shown and uploaded.
            if (nImpedance == 0) {
                showTip("请调整位置重新测量!!", false);
            }
            String userInfo = "基础数据: nWeight=" + wWeight + ",nHeight=" + heightMeters +
                    ",mAge=" + age + ",gender=" + (sexType == SexType.MALE) + ",nImpedance=" + nImpedance;
            Logger.d((Object) userInfo);
            //乐心体脂秤算法结果
            WeightStatus weightStatus = LSWeightAlgorithm.calculateWeight(
                    wWeight, heightMeters, age, sexType == SexType.MALE,
                    nImpedance);

            Logger.d((Object) ("乐心体脂秤结果:" + weightStatus.toString()));
            //基础代谢
            double bmi = NumberUtils.round(weightStatus.getBasalMetabolism());
            // The variable named bmi holds the rounded basal metabolism. Splitting its text on "."
            // keeps only the integer part; for example, "1450.5" becomes "1450".
            String basalMetabolism = String.valueOf(bmi).split("\\.")[0];

            //脂肪量
            double bfm = weightStatus.getBfm();
            //bmi
            double bmi1 = weightStatus.getBmi();
            // 身体年龄
            int bodyAge = weightStatus.getBodyAge();
            //评分
            int bodyScore = weightStatus.getBodyScore();
            //身体类型
            int bodyType = weightStatus.getBodyType();
            //骨量
            double bone = weightStatus.getBone();
            //肥胖控制
            double fatControl = weightStatus.getFatControl();
            //除脂体重
            double ffm = weightStatus.getFfm();

            //肌肉量
            double muscle = weightStatus.getMuscle();
            //体脂率
            double pbf = weightStatus.getPbf();
            //蛋白质
            double protein = weightStatus.getProtein();
            //肌肉率
            String muscleRate = String.valueOf(NumberUtils.round(weightStatus.getRateOfMuscle()));
            //骨骼肌
            double sm = weightStatus.getSkeletonMuscle();
            //内脂肪
            String infat = String.valueOf(Math.round(weightStatus.getVisceralFat()));
            //水分率
            String water = String.valueOf(NumberUtils.round(weightStatus.getWater()));
            //脂肪
            String bf = String.valueOf(NumberUtils.round(pbf));

            String bmiStr = String.valueOf(NumberUtils.round(bmi1));
            String boneStr = String.valueOf(NumberUtils.round(bone));
            String bfm1 = String.valueOf(NumberUtils.round(bfm));
            String muscle1 = String.valueOf(NumberUtils.round(muscle));
            String sm1 = String.valueOf(NumberUtils.round(sm));
            String protein1 = String.valueOf(NumberUtils.round(protein));
            String ffm1 = String.valueOf(NumberUtils.round(ffm));
            String fatControl1 = String.valueOf(NumberUtils.round(fatControl));

            // Body type codes 1 to 9 map to shape labels. Any other code leaves the empty string,
            // which is both shown and uploaded.
            String bodyTypeStr = "";
            switch (bodyType) {
                case 1:
                    bodyTypeStr = "隐性肥胖型";
                    break;
                case 2:
                    bodyTypeStr = "偏胖型";
                    break;
                case 3:
                    bodyTypeStr = "结实偏胖型";
                    break;
                case 4:
                    bodyTypeStr = "缺乏运动型";
                    break;
                case 5:
                    bodyTypeStr = "标准型";
                    break;
                case 6:
                    bodyTypeStr = "健壮型";
                    break;
                case 7:
                    bodyTypeStr = "精瘦型";
                    break;
                case 8:
                    bodyTypeStr = "模特型";
                    break;
                case 9:
                    bodyTypeStr = "健美型";
                    break;
            }

            //肌肉控制
            double muscularControl = 0;
            // The muscle target depends on sex and height, with boundaries that differ from the
            // explanation charts. A man at exactly 1.7 m uses 44.0 here, although his chart is the
            // over-170 one. For example, a man at 1.75 m whose rounded muscle is 45.2 gets 49.4 -
            // 45.2 = 4.2.
            if (sexType == SexType.MALE) {
                if (heightMeters > 1.7) {
                    muscularControl = 49.4 - NumberUtils.round(muscle);
                } else if (heightMeters >= 1.6) {
                    muscularControl = 44.0 - NumberUtils.round(muscle);
                } else {
                    muscularControl = 38.5 - NumberUtils.round(muscle);

                }
            } else {
                if (heightMeters > 1.6) {
                    muscularControl = 36.5 - NumberUtils.round(muscle);

                } else if (heightMeters >= 1.5) {
                    muscularControl = 32.9 - NumberUtils.round(muscle);

                } else {
                    muscularControl = 29.1 - NumberUtils.round(muscle);
                }
            }

            // Only a positive shortfall is shown, with a leading "+". A target that is met or
            // exceeded is shown and uploaded as "0.0".
            String muscularControl1 = "0.0";
            if (muscularControl > 0) {
                muscularControl1 = "+" + String.valueOf(NumberUtils.round(muscularControl));
            }

            tv_shapeNum.setText(bodyTypeStr);
            tv_waterNum.setText(water);
            tv_fatQuantityNum.setText(bfm1);
            tv_fatNum.setText(bf);
            tv_bmiNum.setText(bmiStr);
            tv_metabolicNum.setText(basalMetabolism);
            tv_ageNum.setText(String.valueOf(bodyAge));
            tv_boneNum.setText(boneStr);
            tv_visceralNum.setText(infat);
            tv_muscleNum.setText(muscleRate);
            tv_muscleQuantityNum.setText(muscle1);
            tv_skmNum.setText(sm1);
            tv_proteinNum.setText(protein1);
            tv_fatLossNum.setText(ffm1);
            tv_scoreNum.setText(String.valueOf(bodyScore));
            tv_fatControlNum.setText(fatControl1);
            tv_muscleControlNum.setText(muscularControl1);

            // The constructor arguments are positional strings, so swapping two of them silently
            // moves a value into a different uploaded field. The literal "4" is read back by
            // uploadData as the upload type.
            measureResult = new WeightStateEntity(basalMetabolism, protein1, bodyTypeStr, sm1,
                    String.valueOf(wWeight), ffm1, fatControl1, water, String.valueOf(bodyScore),
                    String.valueOf(bodyAge),
                    muscle1, muscularControl1, bf, muscleRate, "4", bfm1, boneStr, infat, bmiStr);
            // The change is measured against the stored profile weight. For example, 60 kg before
            // and 67 kg now gives 11.67, which is above 10. A stored weight of 0 makes the double
            // division yield Infinity or NaN rather than throw. Because this parse is inside the
            // try, a stored weight that does not parse sends control to the catch, which replaces
            // the full result with the weight-and-age one.
            weightChangePercent = NumberUtils.round(Math.abs(Double.parseDouble(weight) - wWeight) / Double
                    .parseDouble(weight) * 100);
        } catch (Exception e) {
            e.printStackTrace();
            //计算失败时只上传体重和年龄
            measureResult = new WeightStateEntity("", "", "", "", String.valueOf(wWeight), "",
                    "", "", "", String.valueOf(age), "", "", "", "", "4", "", "", "", "");
        }
        // Over 10 percent needs the user's confirmation before upload. On the catch path the field
        // keeps whatever value an earlier measurement left, or 0 on the first one.
        if (weightChangePercent > 10.0) {
            showUploadDialog();
        } else {
            uploadData();
        }
    }

    /**
     * 更新连接状态
     *
     * @param macAddress  当前设备地址
     * @param connectState 当前链接状态
     */
    private void updateDeviceConnectState(final String macAddress, final DeviceConnectState connectState) {
        // Posted to the UI thread because the connect callback may arrive elsewhere. deviceInfo
        // must already be set by a scan hit, and the broadcast ID is compared case-insensitively
        // so other devices' events are ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (deviceInfo.getBroadcastID().equalsIgnoreCase(macAddress)) {
                    if (connectState == DeviceConnectState.CONNECTED_SUCCESS) {
                        DebugLog.logInfoWithTag("updateDeviceConnectState", "getLsBleManagerStatus=" +
                                LsBleManager.getInstance().getLsBleManagerStatus().toString());
                        // The connected tip is shown first. It is then overwritten when the
                        // manager reports pairing or searching; a manager in DATA_RECEIVE or FREE
                        // keeps it.
                        showTip("设备已连接,请上称...", false);
                        //不在接收数据或空闲状态时, 按当前状态处理
                        if (LsBleManager.getInstance().getLsBleManagerStatus() != ManagerStatus.DATA_RECEIVE &&
                                LsBleManager.getInstance().getLsBleManagerStatus() != ManagerStatus.FREE) {
                            if (LsBleManager.getInstance().getLsBleManagerStatus() == ManagerStatus.DEVICE_PAIR) {
                                showTip("设备正在配对...", false);
                            } else if (LsBleManager.getInstance().getLsBleManagerStatus() == ManagerStatus.DEVICE_SEARCH) {
                                //正在进行蓝牙搜索
                                stopSearchAndShowTip("正在搜索设备...", false);
                            } else if (LsBleManager.getInstance().getLsBleManagerStatus() == ManagerStatus.UPGRADE_FIRMWARE_VERSION) {
                                // An upgrade process running when the device connects is cancelled
                                // so that measurement can proceed.
                                LsBleManager.getInstance().cancelAllUpgradeProcess();
                            }
                        }

                    } else if (connectState == DeviceConnectState.CONNECTED_FAILED) {
                        showTip("连接失败,请重试", true);
                    } else if (connectState == DeviceConnectState.CONNECTING) {
                        showTip("正在连接设备...", false);
                    }
                }
            }
        });

    }

    /**
     * 根据扫描的结果, 发起配对
     *
     * @param lsDeviceInfo 当前蓝牙信息
     */
    private void handleScanResult(LsDeviceInfo lsDeviceInfo) {
        // The search is stopped before pairing starts, and the user info is set first so that the
        // manager has the profile before the pairing callback runs.
        DebugLog.logInfoWithTag("handleScanResuts", lsDeviceInfo.getDeviceName() + lsDeviceInfo.getProtocolType());
        if (lsDeviceInfo.getDeviceName().startsWith("LS")) {
            this.deviceInfo = lsDeviceInfo;
            stopSearchAndShowTip("设备正在配对...", false);
            sendUserInfo(lsDeviceInfo);
            LsBleManager.getInstance().pairingWithDevice(lsDeviceInfo, pairCallback);
        }
    }

    /**
     * 发送用户信息
     *
     * @param lsDeviceInfo 当前设备的蓝牙信息
     */
    private void sendUserInfo(LsDeviceInfo lsDeviceInfo) {
        // Only device types "01" and "02" receive the profile. Height and weight are parsed from
        // the stored strings, so both must be numeric, and the MAC address ties the info to this
        // device.
        if (lsDeviceInfo != null && ("02".equalsIgnoreCase(lsDeviceInfo.getDeviceType()) || "01".equalsIgnoreCase(lsDeviceInfo.getDeviceType()))) {
            WeightUserInfo info = new WeightUserInfo();
            info.setAge(age);
            info.setHeight(Float.parseFloat(height));
            info.setWeight(Float.parseFloat(weight));
            info.setUnit(UnitType.UNIT_KG);
            info.setSex(sexType);
            info.setAthlete(false);
            info.setAthleteActivityLevel(3);
            info.setMacAddress(lsDeviceInfo.getMacAddress());
            LsBleManager.getInstance().setProductUserInfo(info);
        }
    }

    /**
     * 终止搜索，并显示Tip
     *
     * @param tipText       文字内容
     * @param canMeasuring 状态值
     */
    private void stopSearchAndShowTip(String tipText, boolean canMeasuring) {
        //停止设备搜索
        LsBleManager.getInstance().stopSearch();
        // The search is stopped before the tip changes, so a result arriving afterwards is not
        // expected to start another pairing.
        showTip(tipText, canMeasuring);
    }

    /**
     * 显示界面内容
     *
     * @param tipText       文字内容
     * @param canMeasuring 状态值
     */
    private void showTip(String tipText, boolean canMeasuring) {
        // This is the main state switch for the screen. Every call sets canStart to the flag
        // passed in, which either re-enables the start button or blocks it until the next state
        // change.
        canStart = canMeasuring;

        // A tip containing the step-on phrase resets the weight label to "0.0kg". Any other tip
        // shows the start or connect label, depending on the new canStart.
        if (tipText.contains("请上称")) {
            tv_start.setText("0.0kg");
        } else {
            tv_start.setText(canStart ? "开始" : "连接");
        }
        tv_tips.setText(tipText);
        // Only a restartable state resets the ring: it hides the animated ring, shows the
        // uncoloured one and clears the animation. Busy states leave the ring as it is.
        if (canStart) {
            pgPressNum.setVisibility(View.GONE);
            pgNumNoColor.setVisibility(View.VISIBLE);
            pgPressNum.clearAnimation();
        }
    }

    /**
     * 显示上传数据弹框
     */
    private void showUploadDialog() {
        // The dialog and the offline upload toast use the static currentActivity. It is set in onResume
        // and cleared in onDestroy, so these paths expect the activity to have resumed and not yet
        // been destroyed.
        ConfirmDialog confirmDialog = new ConfirmDialog(currentActivity);
        confirmDialog.setTitleText("结果值波动提醒");
        // The shown percentage is the value computed in showMeasureResult, for example 11.67 for a
        // change from 60 kg to 67 kg.
        confirmDialog.setMessage("您本次体重测量结果和上次相差>" + weightChangePercent +
                "%！");
        confirmDialog.setCancelText("取消上传");
        confirmDialog.setConfirmText("确定上传");
        confirmDialog.setCancelButtonVisible(true);

        // Cancelling discards the reading without uploading and makes the start button usable
        // again.
        confirmDialog.setCancelListener(dialog -> {
            confirmDialog.dismiss();
            stopSearchAndShowTip("点击开始,立即测量", true);
        });
        confirmDialog.setConfirmListener(dialog -> {
            confirmDialog.dismiss();
            uploadData();
        });
        // A dialog is not shown while the activity is finishing; in that case the reading is
        // neither uploaded nor cancelled.
        if (!currentActivity.isFinishing()) {
            confirmDialog.show();
        }
    }

    /**
     * 上传数据
     */
    private void uploadData() {
        // Needs currentActivity to be non-null, which holds between onResume and onDestroy.
        // Offline, the reading is not queued: a tip and a toast are shown and start is re-enabled.
        if (NetworkUtils.isNetworkAvailable(currentActivity)) {
            tv_tips.setText("数据正在上传中...");
            HttpUtils.post("/weight/device")
                    .addParams("userId", userId)
                    .addParams("uploadType", measureResult.getUploadType())
                    .addParams("weight", measureResult.getWeight())
                    .addParams("bf", measureResult.getBf())
                    .addParams("water", measureResult.getWater())
                    .addParams("muscle", measureResult.getMuscle())
                    .addParams("bone", measureResult.getBone())
                    .addParams("bmr", measureResult.getBmr())
                    .addParams("sfat", "")
                    .addParams("infat", measureResult.getInfat())
                    .addParams("bodyAge", measureResult.getBodyAge())
                    .addParams("grade", measureResult.getGrade())
                    .addParams("protein", measureResult.getProtein())
                    .addParams("muscleMass", measureResult.getMuscleMass())
                    .addParams("fatMass", measureResult.getFatMass())
                    .addParams("skeletalMuscle", measureResult.getSkeletalMuscle())
                    .addParams("fatControl", measureResult.getFatControl())
                    .addParams("muscularControl", measureResult.getMuscularControl())
                    .addParams("ffm", measureResult.getFfm())
                    .addParams("bodily", measureResult.getBodily())
                    .build()
                    .execute(new StringCallback() {

                        // A network failure, and a reply that fails to parse (passed in with a
                        // null call), both show the failure toast and tip and re-enable start.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtil.showToastResource(getApplicationContext(), R.string.default_toast_net_request_failed);
                            showTip(getApplicationContext().getString(R.string.default_toast_net_request_failed), true);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            DebugLog.logDebugWithTag("LSWeightMeasureActivity", "response:" + response);
                            Gson gson = new Gson();
                            java.lang.reflect.Type type = new TypeToken<BaseEntity<WeightStateEntity>>() {
                            }
                                    .getType();
                            BaseEntity<WeightStateEntity> entity;
                            try {
                                // The reply is expected to be a BaseEntity wrapping a
                                // WeightStateEntity. A JsonParseException is routed to onError,
                                // and control returns early.
                                entity = gson.fromJson(
                                        response, type);
                            } catch (JsonParseException e) {
                                onError(null, e, id);
                                return;
                            }
                            // A "200" code counts as success. Any other code shows the server's
                            // description as the tip, with start enabled again.
                            if ("200".equals(entity
                                    .getCode())) {
                                WeightStateEntity stateEntity = entity
                                        .getDetail();
                                canStart = true;
                                // The uploaded weight becomes the new baseline, both in this
                                // screen's weight field and in the application, so the next change
                                // percentage is measured from it.
                                weight = measureResult.getWeight();
                                app.setWeight(measureResult.getWeight());
                                app.setShareWeight(measureResult.getWeight());
                                if (stateEntity != null) {
                                    showTip("测量结束，您的体重"
                                            + stateEntity.getDescription(), true);
                                    // A point value other than "0" shows the points alert. The
                                    // currentActivity check keeps the alert from being shown after
                                    // onDestroy has cleared it.
                                    if (!"0".equals(stateEntity.getPoint()) && currentActivity != null) {
                                        DialogUtils
                                                .showPointAlert(
                                                        stateEntity.getPoint(),
                                                        currentActivity);
                                    }
                                    // The server's state codes, not local ones, drive the icons,
                                    // through the same mapping as setStateIcon.
                                    setStateIcons(stateEntity);
                                } else {
                                    showTip("测量结束", true);
                                }
                            } else {
                                showTip(entity.getDescription(), true);
                            }

                        }
                    });
        } else {
            showTip(getApplicationContext().getString(R.string.connect_failuer_toast), true);
            ToastUtil.showToastResource(currentActivity, R.string.connect_failuer_toast);
        }

    }

    /**
     * Applies the same fourteen icon mappings as fillWeightData, this time from the upload reply.
     */
    private void setStateIcons(WeightStateEntity entity) {
        setStateIcon(entity.getType(), iv_weightType);
        setStateIcon(entity.getBfState(), iv_fatType);
        setStateIcon(entity.getBmiState(), iv_bmiType);
        setStateIcon(entity.getBodyAgeState(), iv_ageType);
        setStateIcon(entity.getBoneState(), iv_boneType);
        setStateIcon(entity.getMuscleState(), iv_muscleType);
        setStateIcon(entity.getWaterState(), iv_waterType);
        setStateIcon(entity.getFfmState(), iv_fatLossType);
        setStateIcon(entity.getMuscleMassState(), iv_muscleQuantityType);
        setStateIcon(entity.getFatMassState(), iv_fatQuantityType);
        setStateIcon(entity.getProteinState(), iv_proteinType);
        setStateIcon(entity.getSkeletalMuscleState(), iv_skmType);
        setStateIcon(entity.getBmrState(), iv_metabolicType);
        setStateIcon(entity.getInfatState(), iv_visceralType);
    }

    //显示说明界面
    private void showIntroduce(int v, String s) {
        ll_Introduce.setVisibility(View.VISIBLE);
        iv_Intro.setBackgroundResource(v);
        if (!TextUtils.isEmpty(s)) {
            tv_Intro.setVisibility(View.VISIBLE);
            tv_Intro.setText(s);
        }
    }

    /**
     * The result is first handed to UMShareAPI so that share flows started from this screen get
     * their callbacks; only then are the local request codes handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 友盟分享回调
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // Only RESULT_OK restarts the search. If the user declines to enable Bluetooth,
                // nothing changes and start can be tapped again.
                if (resultCode == RESULT_OK) {
                    ToastUtil.showToast(this, "蓝牙开启");
                    startBluetoothSearch();
                }

                break;
            case 10000:
                // After the binding screen returns OK, a stored fat device name other than "LSFit"
                // means a different scale, so the generic measure screen opens with the same
                // history bean and this one finishes.
                if (resultCode==RESULT_OK&&!TextUtils.equals("LSFit",app.getStringData(AppConstants.FAT_NAME,""))) {
                    Intent intent=new Intent(this,WeightMeasureActivity.class);
                    intent.putExtra("weight",weightBean);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops receiving and searching so no callback runs against this activity after it is
        // destroyed, then clears the static reference before the base class finishes teardown.
        boolean result = LsBleManager.getInstance().stopDataReceiveService();
        LsBleManager.getInstance().stopSearch();
        DebugLog.logDebug("stopDataReceiveService===" + result);
        currentActivity = null;
        super.onDestroy();
    }


}
