/*
 * Runs a Bluetooth LE body-fat scale measurement screen. It checks the user's age and height,
 * scans for a matching scale, connects, sends the user's height, age and sex, shows the live and
 * final readings, and posts the final record to the server. Scanner and controller listeners
 * mostly post message codes to one Handler, so connection-related view changes and most flag
 * updates happen in handleMessage as a chain of steps: searching, connecting, sending parameters,
 * connected, measuring, result, or timeout and disconnect. Boolean fields shared by the tap
 * handler, the listeners and delayed runnables decide which step runs next. A successful upload
 * disconnects the scale and restores the flags, so the next tap starts a fresh search.
 */
package com.quanelin.android.health.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldenex.ryfibluetoothlibrary.BleScanner;
import com.raldenex.ryfibluetoothlibrary.RyfitController;
import com.raldenex.ryfibluetoothlibrary.model.DetailRecord;
import com.raldenex.ryfibluetoothlibrary.model.HealthRecord;
import com.raldenex.ryfibluetoothlibrary.listener.RyfitListener;
import com.raldenex.ryfibluetoothlibrary.listener.ScanListener;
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
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.ScreenShotUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.utils.UmengShareUtil;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.view.ColorCircleRingProgressView;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;
import com.umeng.socialize.UMShareAPI;
import com.zhy.http.okhttp.callback.StringCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 体脂称测量界面
 */
public class WeightMeasureActivity extends BaseActivity {
    /**
     * Message codes for the handler. Each listener or runnable posts one of these, and
     * handleMessage switches on it to change the screen on the handler's thread.
     */
    private static final int MSG_CONNECTING = 1;
    private static final int MSG_SEND_USER_PARAMS = 2;
    private static final int MSG_MEASURE_RESULT = 3;
    private static final int MSG_MEASURING = 4;
    private static final int MSG_CONNECTED = 5;
    private static final int MSG_WEIGHT = 6;
    private static final int MSG_SEARCHING = 7;
    private static final int MSG_SEARCH_TIMEOUT = 8;
    private static final int MSG_DISCONNECTED = 9;
    private ImageButton introduceButton;
    private TextView connectButton;
    private ColorCircleRingProgressView colorProgressView;
    private TextView commentView;
    private TextView weightNumView;
    private ImageView weightTypeView;
    private TextView bmiNumView;
    private ImageView bmiTypeView;
    private TextView ageNumView;
    private ImageView ageTypeView;
    private TextView fatNumView;
    private ImageView fatTypeView;
    private TextView waterNumView;
    private ImageView waterTypeView;
    private TextView muscleNumView;
    private ImageView muscleTypeView;
    private TextView boneNumView;
    private ImageView boneTypeView;
    private TextView metabolicNumView;
    private ImageView metabolicTypeView;
    private TextView visceralNumView;
    private ImageView visceralTypeView;
    private TextView skinNumView;
    private ImageView skinTypeView;
    private LinearLayout weightWriteLayout;
    private LinearLayout historyWeightLayout;
    private LinearLayout dataLineLayout;
    /**
     * Null when the phone has no Bluetooth adapter. requestLocationPermission reports that case
     * and goes no further. Assigned in setListeners and again in initBluetoothDevice.
     */
    private BluetoothAdapter bluetoothAdapter;
    private KYunHealthApplication application;
    /**
     * Request code for the system enable-Bluetooth prompt. onActivityResult uses it to start the
     * device setup once the user has switched Bluetooth on.
     */
    private static final int REQUEST_ENABLE_BT = 100;
    /**
     * Matching scales found in the current scan, held without duplicates. It is cleared at each
     * new scan and in initBluetoothDevice. MSG_CONNECTING always connects to index 0, so only the
     * first scale found is used.
     */
    private List<BluetoothDevice> deviceList = new ArrayList<>();
    private BluetoothDevice currentDevice;
    /**
     * Set when a scan starts and cleared when a scan is stopped. The 10-second scan timeout acts
     * only while this is still true, so stopping a scan early turns that pending timeout into a
     * no-op.
     */
    private boolean isScanning; // 是否正在搜索
    private RelativeLayout introduceLayout;
    /**
     * Set in onDestroy so that a connect-timeout runnable still pending afterwards does not
     * disconnect or restart a search.
     */
    private boolean isDestroyed = false;
    /**
     * Becomes true at the first A0 response and is not cleared anywhere in this class. Until then,
     * the 3-second timer and every qualifying weight reading resend the user parameters.
     */
    private boolean a0Responded = false;
    /**
     * True while waiting for the first qualifying weight after a successful connection. onWeight
     * flips it to false so the parameters and the measuring notice go out once per measurement. A
     * successful upload sets it back to true.
     */
    private boolean waitingMeasure = true;
    /**
     * Set by MSG_CONNECTED. onWeight needs it together with waitingMeasure before it announces
     * that measuring has begun.
     */
    private boolean connectSuccess = false;
    /**
     * Consumed by MSG_CONNECTING, which resets it after optionally starting the animation.
     * MSG_MEASURING reads it without resetting it.
     */
    private boolean showLoading = false; // 用于控制是否显示loading的标志位
    private boolean reconnectable = true;
    private BleScanner scanner;
    private RyfitController controller;
    private ColorCircleRingProgressView grayProgressView;
    /**
     * Record passed in the launching intent under the key "weight". It is displayed in loadData
     * and forwarded whenever this screen hands off to the other scale screen.
     */
    private EveryDayEntity.WeightBean weightBean;
    /**
     * Profile values read in getLayoutId. Height is a string that is parsed and rounded wherever
     * it is checked or sent. A sex value of "0" selects the female branches throughout.
     */
    private String height;
    private String birthday;
    private String sex;
    private String userId;
    private ImageView introduceImage;
    private TextView standardTextView;
    /**
     * The server's assessment of the last uploaded record. Its state codes drive the icons set in
     * showWeightStates.
     */
    private WeightStateEntity weightState;
    /**
     * Whole years computed from the birthday, or 0 when that computation throws. A value of 0
     * falls outside the accepted 10–80 range, so measurement is refused with the age message.
     */
    private int age;
    /**
     * Set when a matching scale is found. While it is true, a tap only requests the loading
     * animation instead of starting another search. It is cleared on disconnect, on Bluetooth
     * turning off, and after a successful upload.
     */
    private boolean hasDevice = false; // 是否有设备

    // 上次测量得体重值
    private String lastWeight = "";

    // 波动百分比
    private double fluctuation;

    // 连接超时时间
    private static final long CONNECT_TIMEOUT = 10000L;
    /**
     * Created in initBluetoothDevice to start a scan. It is posted with no delay when the adapter
     * is already on.
     */
    private Runnable searchRunnable;

    @Override
    protected int getLayoutId() {
        // Besides returning the layout id, this fills the profile fields used later. setupViews
        // computes age from the birthday read here.
        KYunHealthApplication app = KYunHealthApplication.getInstance();
        birthday = app.getUserBirthday();
        height = app.getShareHeight();
        sex = app.getUserSexValue();
        userId = app.getLoginId();
        return R.layout.activity_weight_measure;
    }

    @Override
    protected void setupViews(){
        // The root view captured when the share action takes a screenshot.
        final LinearLayout shareLayout = (LinearLayout) findViewById(R.id.share);
        // 注册广播接收器
        registerBluetoothReceiver();
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("体重体脂");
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
                return R.drawable.share_iv_seletor;
            }

            @Override
            public void onAction(View v) {
                // The share action passes this layout, a slogan string and a fixed "5" to the
                // screenshot helper. The completion callback does nothing here.
                ScreenShotUtils.shareScreenShot(WeightMeasureActivity.this, shareLayout, "科学监测，健康减肥！","5",new ScreenShotUtils.ShareCallback(){
                    @Override
                    public void onComplete(){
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
            public void onAction(View v) {
                // Opens the binding screen with request code 10001. onActivityResult checks which
                // scale type was bound and may switch to the other measurement screen.
                openActivityForResult(BindFatDeviceActivity.class,10001);
            }
        });
        actionBar.setViewPlusVisibility(true);
        // A birthday that cannot be converted is logged and age becomes 0. That value later blocks
        // measurement through the 10–80 age check.
        try {
            age = DateUtils2.getAge(birthday);
        } catch (Exception e) {
            age = 0;
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        // 说明按钮
        introduceButton = (ImageButton) findViewById(R.id.ky_physique_device_introduce_info);
        // The introduce button, the connect button, the explanation overlay and the nine
        // explanation rows all route to onClick, which switches on the view id.
        introduceButton.setOnClickListener(this);

        // 连接按钮
        connectButton = (TextView) findViewById(R.id.tv_completeness);
        connectButton.setOnClickListener(this);
        // 显示彩色进度
        colorProgressView = (ColorCircleRingProgressView) findViewById(R.id.rb_press_num);
        // 灰色底进度
        grayProgressView = (ColorCircleRingProgressView) findViewById(R.id.rb_press_num_no_color);

        // ---------点击各项内容变化----------
        commentView = (TextView) findViewById(R.id.ky_physique_bluetooth_device_comment);
        weightNumView = (TextView) findViewById(R.id.weight_num);
        weightTypeView = (ImageView) findViewById(R.id.weight_type);
        bmiNumView = (TextView) findViewById(R.id.bmi_num);
        bmiTypeView = (ImageView) findViewById(R.id.bmi_type);
        ageNumView = (TextView) findViewById(R.id.age_num);
        ageTypeView = (ImageView) findViewById(R.id.age_type);
        fatNumView = (TextView) findViewById(R.id.fat_num);
        fatTypeView = (ImageView) findViewById(R.id.fat_type);
        waterNumView = (TextView) findViewById(R.id.water_num);
        waterTypeView = (ImageView) findViewById(R.id.water_type);
        muscleNumView = (TextView) findViewById(R.id.muscle_num);
        muscleTypeView = (ImageView) findViewById(R.id.muscle_type);
        boneNumView = (TextView) findViewById(R.id.bone_num);
        boneTypeView = (ImageView) findViewById(R.id.bone_type);
        metabolicNumView = (TextView) findViewById(R.id.metabolic_num);
        metabolicTypeView = (ImageView) findViewById(R.id.metabolic_type);
        visceralNumView = (TextView) findViewById(R.id.visceral_num);
        visceralTypeView = (ImageView) findViewById(R.id.visceral_type);
        skinNumView = (TextView) findViewById(R.id.skin_num);
        skinTypeView = (ImageView) findViewById(R.id.skin_type);
        weightWriteLayout = (LinearLayout) findViewById(R.id.weight_write_data);
        historyWeightLayout = (LinearLayout) findViewById(R.id.history_weight);
        // Opens the weight history list.
        historyWeightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WeightMeasureActivity.this,WeightHistoryActivity.class);
                startActivity(intent);
            }
        });
        dataLineLayout = (LinearLayout) findViewById(R.id.data_line_weight);
        // Opens the weight statistics screen.
        dataLineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WeightMeasureActivity.this,WeightDataCountActivity.class);
                startActivity(intent);
            }
        });
        // Opens manual weight entry. The listener is attached to the same id as weightWriteLayout.
        findViewById(R.id.weight_write_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WeightMeasureActivity.this, WeightWriteActivity.class);
                startActivity(intent);
            }
        });
        introduceLayout = (RelativeLayout) findViewById(R.id.ky_blood_lipid_each_index_introduce);
        standardTextView = (TextView) findViewById(R.id.ky_physique_each_index_standard);
        introduceImage = (ImageView) findViewById(R.id.ky_physique_each_index);
        // Tapping the overlay hides it again; see the matching case in onClick.
        introduceLayout.setOnClickListener(this);

        // -------------每一项指标的说明-----------
        LinearLayout bmi_explain_image = (LinearLayout) findViewById(R.id.ky_physique_bmi_explain_image);
        LinearLayout body_age_explain_image = (LinearLayout) findViewById(R.id.ky_physique_body_age_explain_image);
        LinearLayout fat_rate_explain_image = (LinearLayout) findViewById(R.id.ky_physique_fat_rate_explain_image);
        LinearLayout water_rate_explain_image = (LinearLayout) findViewById(R.id.ky_physique_water_rate_explain_image);
        LinearLayout muscle_rate_explain_image = (LinearLayout) findViewById(R.id.ky_physique_muscle_rate_explain_image);
        LinearLayout skeleton_weight_explain_image = (LinearLayout) findViewById(R.id.ky_physique_skeleton_weight_explain_image);
        LinearLayout base_metabolism_explain_image = (LinearLayout) findViewById(R.id.ky_physique_base_metabolism_explain_image);
        LinearLayout visceral_fat_explain_image = (LinearLayout) findViewById(R.id.ky_physique_visceral_fat_explain_image);
        LinearLayout subcutaneous_fat_explain_image = (LinearLayout) findViewById(R.id.ky_physique_subcutaneous_fat_explain_image);
        bmi_explain_image.setOnClickListener(this);
        body_age_explain_image.setOnClickListener(this);
        fat_rate_explain_image.setOnClickListener(this);
        water_rate_explain_image.setOnClickListener(this);
        muscle_rate_explain_image.setOnClickListener(this);
        skeleton_weight_explain_image.setOnClickListener(this);
        base_metabolism_explain_image.setOnClickListener(this);
        visceral_fat_explain_image.setOnClickListener(this);
        subcutaneous_fat_explain_image.setOnClickListener(this);
    }

    /**
     * Validates the profile, then creates the scanner and controller and starts a scan at once if
     * Bluetooth is already on. Checks run in order: age, height too low, height too high, BLE
     * support. The first one that fails writes its reason and stops. Example: age 35 and height
     * "175.4" round to 175, all checks pass, and a scan starts if the adapter state is ON. A
     * height that does not parse throws and is caught, leaving scanner and controller untouched.
     */
    private void initBluetoothDevice() {
        try {
            // 验证年龄
            if (age > 80 || age < 10) {
                commentView.setText(R.string.ky_str_physique_age_scope);
                // 验证身高
            } else {
                if (Math.round(Float.parseFloat(height)) < 100) {
                    commentView
                            .setText(getResources().getString(
                                    R.string.ky_str_physique_height_bottom));
                    // 验证身高
                } else if (Math.round(Float.parseFloat(height)) > 220) {
                    commentView.setText(getResources().getString(
                            R.string.ky_str_physique_height_top));
                    // 验证设备是否支持蓝牙4.0
                } else if (!getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_BLUETOOTH_LE)) {
                    // A phone without BLE gets a toast, plus a comment text chosen by the platform
                    // version.
                    ToastUtil
                            .showToastResource(
                                    WeightMeasureActivity.this,
                                    R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        commentView.setText(R.string.ky_str_physique_nonsupport_bluetooth_4);
                    } else {
                        commentView.setText(R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                    }
                } else {
                    // 初始化扫描实例
                    scanner = new BleScanner(this);
                    // 初始化SDK控制器
                    controller = new RyfitController(this);
                    // 添加监听器
                    controller.addListener(ryfitListener);

                    // Each call builds a fresh scanner, controller and search runnable and
                    // registers ryfitListener on the new controller.
                    searchRunnable = new Runnable() {
                        @Override
                        public void run() {
                            toggleScan(true);
                        }
                    };

                    // 获取本地蓝牙适配器
                    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // 如果蓝牙状态为开，直接开始扫描
                    if (bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                        // 立即开始搜索
                        handler.postDelayed(searchRunnable, 0);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from parsing or setup is logged only. deviceList is still cleared
            // below.
            e.printStackTrace();
        }
        // Cleared in every outcome so a later MSG_CONNECTING cannot pick a scale left over from an
        // earlier run.
        deviceList.clear();
    }

    @Override
    protected void setListeners() {
        /* 获取本地蓝牙适配器 */
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    protected void loadData() {
        // Must be set before onClick or an upload runs, because both read the stored scale name,
        // weights and setters through it.
        application = KYunHealthApplication.getInstance();
        // Optional record shown when the screen opens. It is also the value forwarded if the user
        // switches to the other scale screen.
        weightBean = (EveryDayEntity.WeightBean) getIntent().getSerializableExtra("weight");
        if(weightBean!=null){
            showWeightBean(weightBean);
        }

    }

    // 显示传入的体重记录
    private void showWeightBean(EveryDayEntity.WeightBean weightBean) {
        // Values are copied as the record's strings, without reformatting.
        weightNumView.setText(weightBean.getWeight());
        waterNumView.setText(weightBean.getWater());
        fatNumView.setText(weightBean.getBf());
        bmiNumView.setText(weightBean.getBmi());
        metabolicNumView.setText(weightBean.getBmr());
        ageNumView.setText(weightBean.getBodyAge());
        boneNumView.setText(weightBean.getBone());
        visceralNumView.setText(weightBean.getInfat());
        skinNumView.setText(weightBean.getSfat());
        muscleNumView.setText(weightBean.getMuscle());

        // Each metric gets an icon from its own state code.
        setStateIcon(weightBean.getType(), weightTypeView);
        setStateIcon(weightBean.getBfState(), fatTypeView);
        setStateIcon(weightBean.getBmiState(), bmiTypeView);
        setStateIcon(weightBean.getBmrState(), metabolicTypeView);
        setStateIcon(weightBean.getBodyAgeState(), ageTypeView);
        setStateIcon(weightBean.getBoneState(), boneTypeView);
        setStateIcon(weightBean.getInfatState(), visceralTypeView);
        setStateIcon(weightBean.getMuscleState(), muscleTypeView);
        setStateIcon(weightBean.getSfatState(), skinTypeView);
        setStateIcon(weightBean.getWaterState(), waterTypeView);
    }

    /**
     * Maps a state code to an icon: "0", "1", "2" and "3" each select one drawable. Any other
     * value, including null, hides the icon. Example: "3" shows record_icon_big, while "" makes
     * the view GONE.
     */
    private static void setStateIcon(String state, ImageView imageView) {
        imageView.setVisibility(View.VISIBLE);
        if ("0".equals(state)) {
            imageView.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("1".equals(state)) {
            imageView.setBackgroundResource(R.drawable.record_icon_pian);
        } else if ("2".equals(state)) {
            imageView.setBackgroundResource(R.drawable.record_icon_small);
        } else if ("3".equals(state)) {
            imageView.setBackgroundResource(R.drawable.record_icon_big);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {

        // A single handler for every registered view id. Connect and introduce start actions, each
        // explanation row shows its image in the overlay, and tapping the overlay hides it.
        switch (v.getId()) {

            // 连接按钮
            case R.id.tv_completeness:
                // The bound scale type decides the path. Empty means nothing is bound, so a
                // binding prompt appears. The RY type goes through permission checks on this
                // screen. The LS type hands over to its own activity. Any other value does
                // nothing.
                String fatName = application.getStringData(AppConstants.FAT_NAME,"");
                if( TextUtils.isEmpty(fatName)){
                    showBindDeviceDialog();
                }else if(TextUtils.equals(fatName,AppConstants.RY_FIT_NAME)){
                    requestLocationPermission();
                }else if(TextUtils.equals(fatName,AppConstants.LS_FIT_NAME)){
                    // Hands the passed-in record to the other scale screen and closes this one.
                    Intent intent = new Intent(this,LSWeightMeasureActivity.class);
                    intent.putExtra("weight",weightBean);
                    startActivity(intent);
                    finish();

                }

                break;
            // 说明按钮
            case R.id.ky_physique_device_introduce_info:
                // Opens the scale help article in a WebView. The title and the TAG flag travel as
                // bundle extras.
                Intent intent = new Intent(this, WebViewActivity.class);
                Bundle extras = new Bundle();
                extras.putString("url", "http://cms.example/front/help/article/5");
                extras.putString("title", "体脂仪使用说明");
                extras.putString("useSelfTitle", "体脂仪使用说明");
                extras.putString("TAG", "0");
                intent.putExtras(extras);
                startActivity(intent);
                break;
            case R.id.ky_physique_bmi_explain_image:
                showExplainImage(R.drawable.ky_physique_bmi_introduce);
                break;
            case R.id.ky_physique_body_age_explain_image:
                showExplainImage(R.drawable.ky_physique_body_age_introduce);
                break;
            case R.id.ky_physique_fat_rate_explain_image:
                // Picks one of four fat-rate images by sex and age. Age 30 and below counts as the
                // younger band: age 30 uses the less_than_thirty image, age 31 the
                // greater_than_thirty one.
                try {
                    if (age > 30) {
                        if (sex.equals("0")) {
                            showExplainImage(R.drawable.ky_physique_fat_rate_introduce_female_greater_than_thirty);
                        } else {
                            showExplainImage(R.drawable.ky_physique_fat_rate_introduce_male_greater_than_thirty);
                        }
                    } else {
                        if (sex.equals("0")) {
                            showExplainImage(R.drawable.ky_physique_fat_rate_introduce_female_less_than_thirty);
                        } else {
                            showExplainImage(R.drawable.ky_physique_fat_rate_introduce_male_less_than_thirty);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Hides the overlay together with any standard metabolism text that was shown.
            case R.id.ky_blood_lipid_each_index_introduce:
                introduceLayout.setVisibility(View.GONE);
                standardTextView.setVisibility(View.GONE);
                break;
            // Shows the standard basal metabolism for the user's sex and age band, then the
            // explanation image. Bands are under 12, 12–14, 15–17, 18–29, 30–49, 50–69 and 70 and
            // over. Together they cover every int, so one figure is always appended. Example: sex
            // "1" at age 35 falls in 30–49 and shows 1530 千卡/天. Sex "0" at the same age shows
            // 1150.
            case R.id.ky_physique_base_metabolism_explain_image:
                try {
                    if (sex.equals("1")) {
                        standardTextView.setVisibility(View.VISIBLE);
                        String str = "您的标准基础代谢率应为 ";
                        if (age < 12) {
                            str = "您的标准基础代谢率应为 " + "1330";
                        } else if (11 < age && age < 15) {
                            str = "您的标准基础代谢率应为 " + "1490";
                        } else if (14 < age && age < 18) {
                            str = "您的标准基础代谢率应为 " + "1580";
                        } else if (17 < age && age < 30) {
                            str = "您的标准基础代谢率应为 " + "1510";
                        } else if (29 < age && age < 50) {
                            str = "您的标准基础代谢率应为 " + "1530";
                        } else if (49 < age && age < 70) {
                            str = "您的标准基础代谢率应为 " + "1400";
                        } else if (69 < age) {
                            str = "您的标准基础代谢率应为 " + "1280";
                        }
                        standardTextView.setText(str + " 千卡/天");
                    } else {
                        standardTextView.setVisibility(View.VISIBLE);
                        String str = "您的标准基础代谢率应为 ";
                        if (age < 12) {
                            str = "您的标准基础代谢率应为 " + "1200";
                        } else if (11 < age && age < 15) {
                            str = "您的标准基础代谢率应为 " + "1360";
                        } else if (14 < age && age < 18) {
                            str = "您的标准基础代谢率应为 " + "1280";
                        } else if (17 < age && age < 30) {
                            str = "您的标准基础代谢率应为 " + "1120";
                        } else if (29 < age && age < 50) {
                            str = "您的标准基础代谢率应为 " + "1150";
                        } else if (49 < age && age < 70) {
                            str = "您的标准基础代谢率应为 " + "1110";
                        } else if (69 < age) {
                            str = "您的标准基础代谢率应为 " + "1010";
                        }
                        standardTextView.setText(str + " 千卡/天");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so the image appears even if building the text failed.
                showExplainImage(R.drawable.ky_physique_base_metabolism_introduce);
                break;
            case R.id.ky_physique_water_rate_explain_image:
                try {
                    if (age > 30) {
                        if (sex.equals("0")) {
                            showExplainImage(R.drawable.ky_physique_water_rate_introduce_female_greater_than_thirty);
                        } else {
                            showExplainImage(R.drawable.ky_physique_water_rate_introduce_male_greater_than_thirty);
                        }
                    } else {
                        if (sex.equals("0")) {
                            showExplainImage(R.drawable.ky_physique_water_rate_introduce_female_less_than_thirty);
                        } else {
                            showExplainImage(R.drawable.ky_physique_water_rate_introduce_male_less_than_thirty);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ky_physique_muscle_rate_explain_image:
                try {
                    // Height is rounded before banding. Example: "159.6" becomes 160, which is the
                    // middle band for both the female range (150–160) and the male range
                    // (160–170).
                    int shareHeight = Math.round(Float.parseFloat(height));
                    if (sex.equals("0")) {// 女
                        if (shareHeight < 150) {// 低
                            showExplainImage(R.drawable.ky_physique_muscle_rate_introduce_female_low);
                        } else if (150 <= shareHeight && shareHeight <= 160) {// 中
                            showExplainImage(R.drawable.ky_physique_muscle_rate_introduce_female_middle);
                        } else {// 高
                            showExplainImage(R.drawable.ky_physique_muscle_rate_introduce_female_high);
                        }
                    } else {// 男
                        if (shareHeight < 160) {// 低
                            showExplainImage(R.drawable.ky_physique_muscle_rate_introduce_male_low);
                        } else if (160 <= shareHeight && shareHeight <= 170) {// 中
                            showExplainImage(R.drawable.ky_physique_muscle_rate_introduce_male_middle);
                        } else {// 高
                            showExplainImage(R.drawable.ky_physique_muscle_rate_introduce_male_high);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ky_physique_skeleton_weight_explain_image:
                showExplainImage(R.drawable.ky_physique_skeleton_weight_introduce);
                break;
            case R.id.ky_physique_visceral_fat_explain_image:
                showExplainImage(R.drawable.ky_physique_visceral_fat_introduce);
                break;
            case R.id.ky_physique_subcutaneous_fat_explain_image:
                // This case reads sex outside a try block, unlike the neighbouring cases.
                if (sex.equals("0")) {
                    showExplainImage(R.drawable.ky_physique_subcutaneous_fat_introduce_female);
                } else {
                    showExplainImage(R.drawable.ky_physique_subcutaneous_fat_introduce_male);
                }
                break;
        }
    }

    /**
     * Asks for location permissions, then walks through adapter presence, Bluetooth enablement,
     * profile checks and BLE support. Finally it either starts a search or, when a scale is
     * already found, only marks the loading animation for the next connection step. A denied
     * permission leads to no action.
     */
    private void requestLocationPermission(){
        RxPermissions permissionRequester = new RxPermissions(this);
        // RxPermissions emits true only when every requested permission is granted.
        permissionRequester.request(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION).subscribe((Boolean aBoolean) -> {
                if (aBoolean) {
                    // 没有获取到蓝牙硬件或者驱动
                    if (bluetoothAdapter == null) {
                        ToastUtil.showToast(this, "本机没有找到蓝牙硬件或驱动！");
                        // 首次连接
                    } else if (isFirstConnect) {
                        isFirstConnect = false;
                        if (!bluetoothAdapter.isEnabled()) {
                            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
                        } else {
                            initBluetoothDevice();
                        }
                    } else if (!bluetoothAdapter.isEnabled()) {
                        startActivityForResult(new Intent(
                                BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
                    } else {
                        try {
                            // 验证年龄
                            if (age > 80 || age < 10) {
                                ToastUtil.showToastResource(
                                        WeightMeasureActivity.this, R.string.ky_str_physique_age_scope);
                                // 验证身高
                            } else {
                                if (Math.round(Float.parseFloat(height)) < 100) {
                                    commentView.setText(getResources().getString(
                                            R.string.ky_str_physique_height_bottom));
                                    // 验证身高
                                } else if (Math.round(Float.parseFloat(height)) > 220) {
                                    commentView.setText(getResources().getString(
                                            R.string.ky_str_physique_height_top));

                                    // 验证设备是否支持蓝牙4.0
                                } else if (!getPackageManager().hasSystemFeature(
                                        PackageManager.FEATURE_BLUETOOTH_LE)) {
                                    ToastUtil
                                            .showToastResource(
                                                    WeightMeasureActivity.this,
                                                    R.string.ky_str_physique_nonsupport_bluetooth_4_toast);

                                    // 设备支持蓝牙4.0
                                } else {
                                    // A scale is already found, so the next MSG_CONNECTING or
                                    // MSG_MEASURING will start the progress animation.
                                    if (hasDevice) {
                                        showLoading = true;
                                        ToastUtil.showToast(this, "正在连接设备中，请准备");
                                    } else if (canSearch) {
                                        // Cleared before the post so repeated taps cannot queue
                                        // several searches. MSG_DISCONNECTED and a successful
                                        // upload set it back to true.
                                        canSearch = false;
                                        handler.postDelayed(startSearchRunnable, 10);
                                    }

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        });

    }


    private void showBindDeviceDialog(){
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleText("");
        dialog.setMessage("请先绑定体脂秤");
        dialog.setCancelText(getString(R.string.ky_str_dialog_cancle));
        dialog.setConfirmText(getString(R.string.ky_str_dialog_confirm));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog clickedDialog) {
                // Cancel only closes the prompt.
                dialog.dismiss();
            }
        });
        dialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog clickedDialog) {
                // Confirm opens the binding screen with the same request code as the action-bar
                // button. The dialog is left to the binding result.
                openActivityForResult(BindFatDeviceActivity.class,10001);
            }
        }).show();
    }

    /**
     * While false, taps do not start another search.
     */
    private boolean canSearch = true;
    /**
     * Set by onConnected and cleared on an unexpected disconnect or scan timeout. The
     * connect-timeout runnable reconnects only when this is still false.
     */
    private boolean isConnected = false;
    private boolean measureFinished = false;
    /**
     * True from a successful upload until the next toggleScan(true). While true, onDisconnected
     * ignores the disconnect caused by the upload path, so the screen keeps the result instead of
     * showing the disconnected state.
     */
    private boolean isUploaded = false;
    /**
     * Only the first granted tap goes through initBluetoothDevice; later taps take the
     * search-or-loading path.
     */
    private boolean isFirstConnect = true;
    /**
     * Starts a new search. Posted by taps and by the connect-timeout runnable.
     */
    private Runnable startSearchRunnable = new Runnable() {
        @Override
        public void run() {
            // 开始搜索
            toggleScan(true);
        }
    };

    /**
     * Watches adapter state changes. When Bluetooth turns off on a BLE-capable phone, it forgets
     * the found scale and drops every pending handler message and runnable, including scan and
     * connect timeouts.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                // The previous state is read, but nothing uses it.
                intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                            hasDevice = false;
                            handler.removeCallbacksAndMessages(null);
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        // Turning Bluetooth back on takes no action here; the user's next tap
                        // drives the next step.
                        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * The most recent full result. uploadWeight reads it, including after the fluctuation dialog
     * is confirmed.
     */
    private HealthRecord healthRecord;

    @Override
    protected void onResume() {
        super.onResume();
        // Closes a progress dialog the share helper may have left open.
        UmengShareUtil.dismissProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the share API before this screen's own request codes are
        // checked.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            ToastUtil.showToast(this, "蓝牙开启");
            // A successful return from the enable prompt runs the device setup, but only if the
            // adapter already reports STATE_ON.
            if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                initBluetoothDevice();
            }
        }
        if(requestCode==10001&&resultCode==RESULT_OK){
            // After a successful bind, any scale name other than the literal "RyFit" moves to the
            // other screen, carrying the passed-in record.
            if(!TextUtils.equals("RyFit",application.getStringData(AppConstants.FAT_NAME,""))){
                Intent intent = new Intent(this,LSWeightMeasureActivity.class);
                intent.putExtra("weight",weightBean);
                startActivity(intent);
                finish();
            }
        }
    }

    // 点击说明按钮显示说明图
    private void showExplainImage(int resId) {
        // Shows the overlay with the chosen image. It stays until the overlay itself is tapped.
        introduceLayout.setVisibility(View.VISIBLE);
        introduceImage.setBackgroundResource(resId);
    }

    // 重置所有UI
    private void resetWeightViews() {
        // Zeroes every metric view. It runs on each live weight reading, so earlier results do not
        // mix with a new measurement.
        weightNumView.setText("0.0"); // 体重
        bmiNumView.setText("0.0"); // BMI
        ageNumView.setText("0"); // 身体年龄
        fatNumView.setText("0.0"); // 体脂
        waterNumView.setText("0.0"); // 身体水份
        muscleNumView.setText("0.0"); // 身体肌肉

        boneNumView.setText("0.0"); // 骨量

        metabolicNumView.setText("0"); // 基础代谢
        visceralNumView.setText("0.0"); // 内脏脂肪

        skinNumView.setText("0.0"); // 皮下脂肪

    }

    // 显示结果
    private void showMeasureResult(HealthRecord record) {
        // Stored first so the upload and the fluctuation dialog can reach the same record.
        healthRecord = record;
        weightNumView.setText(record.getFirst()); // 体重
        // BMI is weight in kg divided by height in metres squared, rounded to one decimal.
        // Example: "65.0" kg at height "170" gives 65 / 2.89 ≈ 22.49, shown as 22.5.
        bmiNumView.setText(roundDouble(1,
                Float.parseFloat(record.getFirst())
                        / Math.pow(Float.parseFloat(height) / 100.0, 2)) + ""); // BMI
        ageNumView.setText(record.getNinth()); // 身体年龄
        fatNumView.setText(record.getSecond()); // 体脂
        waterNumView.setText(record.getThird()); // 身体水份
        muscleNumView.setText(record.getFourth()); // 身体肌肉

        boneNumView.setText(record.getFifth()); // 骨量

        metabolicNumView.setText(record.getSixth()); // 基础代谢
        visceralNumView.setText(record.getEighth()); // 内脏脂肪

        skinNumView.setText(record.getSeventh()); // 皮下脂肪

        /**
         * 测量完成时判断体重是否超过上次上传体重的10%
         */
        lastWeight = application.getShareWeight(); //获取之前上传体重
        // The change from the last stored weight, as a percentage of that weight, rounded to one
        // decimal. Example: last "60" and now "67" gives 7 / 60 × 100 ≈ 11.67, which becomes 11.7.
        // If either value does not parse, fluctuation keeps its previous value, which starts at 0.
        try {
            fluctuation = roundDouble(1, Math.abs(Double.parseDouble(lastWeight) - Double.parseDouble(record.getFirst()))
                    / Double.parseDouble(lastWeight) * 100); // 波动百分比
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Above 10 percent the user must confirm before anything is uploaded. Exactly 10.0 uploads
        // directly.
        if (fluctuation > 10) {
            showFluctuationDialog();
        } else {
            uploadWeight();
        }
    }

    /**
     * Asks whether to upload an unusual result. Cancel only closes the dialog, leaving the result
     * on screen but not uploaded and the scale still connected.
     */
    private void showFluctuationDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleText("结果值波动提醒");
        dialog.setMessage("您本次体重测量结果和上次相差>" + fluctuation + "%！");
        dialog.setCancelText("取消上传");
        dialog.setConfirmText("确定上传");
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog clickedDialog) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog clickedDialog) {
                // Confirm uploads the record held in healthRecord.
                uploadWeight();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Posts the held record to the weight endpoint and, on a "200" reply, stores the weight,
     * disconnects the scale and resets the flags for the next measurement. Without a network it
     * only shows a toast. Nothing is retried, and the record stays in healthRecord.
     */
    private void uploadWeight() {
        // 提醒体脂称测量结果已上传服务器
        if (NetworkUtils.isNetworkAvailable(this)) {
            commentView.setText("数据正在上传中...");
            // Only the part before the first dot of the visceral fat value is sent. Example: "8.5"
            // becomes "8", and a value without a dot is sent whole.
            String[] temp = healthRecord.getEighth().split("\\.");
            // userId comes from the login id read in getLayoutId. The remaining fields are the raw
            // strings of the record.
            HttpUtils.post("/weight/device")
                    .addParams("userId", userId)
                    .addParams("uploadType", "")
                    .addParams("weight", healthRecord.getFirst())
                    .addParams("bf", healthRecord.getSecond())
                    .addParams("water", healthRecord.getThird())
                    .addParams("muscle", healthRecord.getFourth())
                    .addParams("bone", healthRecord.getFifth())
                    .addParams("bmr", healthRecord.getSixth())
                    .addParams("sfat", healthRecord.getSeventh())
                    .addParams("infat", temp[0])
                    .addParams("bodyAge", healthRecord.getNinth())
                    .build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    BaseEntity<WeightStateEntity> baseEntity;
                    try {
                        // A reply that is not valid JSON is handed to onError, so the user sees
                        // the same failure toast as for a network error.
                        baseEntity = new Gson().fromJson(response, new
                                TypeToken<BaseEntity<WeightStateEntity>>() {
                                }.getType());
                    } catch (JsonParseException e) {
                        onError(null, e, id);
                        return;
                    }
                    // Only code "200" counts as success. Any other code shows the server's
                    // description, and the connection state is left as it was.
                    if ("200".equals(baseEntity.getCode())) {
                        weightState = baseEntity.getDetail();


                        // Set before the disconnect so the resulting onDisconnected callback is
                        // ignored.
                        isUploaded = true;
                        if (scanner != null) {
                            scanner.stopScan();
                        }
                        // The flags that let the next tap search again are restored only when a
                        // controller exists.
                        if (controller != null) {
                            controller.disconnect(); // 主动断开
                            // 正常结束后 恢复各项初始状态
                            hasDevice = false;
                            waitingMeasure = true;
                            canSearch = true;
                        }
                        // The uploaded weight is written twice: through setWeight here, and below
                        // through setShareWeight, which the next fluctuation check reads as the
                        // last weight.
                        application.setWeight(healthRecord.getFirst());

                        if (weightState != null) {
                            commentView.setText("测量结束，您的体重" + weightState.getDescription());
                            // A point value other than "0" is shown in a separate alert.
                            if (!"0".equals(weightState.getPoint())) {
                                DialogUtils.showPointAlert(weightState.getPoint(), WeightMeasureActivity.this);
                            }
                        }

                        application.setShareWeight(healthRecord.getFirst());

                        // Relies on weightState having been set from the same reply.
                        showWeightStates();

                    } else {
                        ToastUtil.showToast(WeightMeasureActivity.this, baseEntity.getDescription());
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtil.showToastResource(WeightMeasureActivity.this,
                            R.string.default_toast_net_request_failed);
                }
            });
        } else {
            ToastUtil.showToastResource(this,
                    R.string.connect_failuer_toast);
        }
    }

    /**
     * Same icon mapping as showWeightBean, but fed by the server's assessment instead of a
     * passed-in record.
     */
    private void showWeightStates() {
        setStateIcon(weightState.getType(), weightTypeView);
        setStateIcon(weightState.getBfState(), fatTypeView);
        setStateIcon(weightState.getBmiState(), bmiTypeView);
        setStateIcon(weightState.getBmrState(), metabolicTypeView);
        setStateIcon(weightState.getBodyAgeState(), ageTypeView);
        setStateIcon(weightState.getBoneState(), boneTypeView);
        setStateIcon(weightState.getInfatState(), visceralTypeView);
        setStateIcon(weightState.getMuscleState(), muscleTypeView);
        setStateIcon(weightState.getSfatState(), skinTypeView);
        setStateIcon(weightState.getWaterState(), waterTypeView);
    }

    /**
     * 四舍五入
     *
     * @param scale 保留小数点位数
     * @param value 进行四舍五入的数字
     * @return 四舍五入后的结果
     */
    public static double roundDouble(int scale, double value) {
        // Half-up rounding applied to the exact binary value of the double, so a value whose
        // decimal form ends in 5 can round down. Example: scale 1 with 11.666… gives 11.7.
        return new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    @Override
    protected void onDestroy() {
        // Set before releasing resources so that a connect-timeout runnable which still runs does
        // nothing.
        isDestroyed = true;
        releaseResources();
        // Pairs with the registration done in setupViews.
        unregisterReceiver(bluetoothStateReceiver);
        super.onDestroy();
    }

    /**
     * 注册蓝牙广播接收器
     */
    private void registerBluetoothReceiver() {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothStateReceiver, filter);
    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        // Pending messages and runnables are dropped first, so no timeout or retry fires after
        // release. Then the scan stops, and the controller loses its listener, disconnects and
        // unregisters, in that order.
        handler.removeCallbacksAndMessages(null);
        toggleScan(false);
        if (controller != null) {
            controller.removeListener(ryfitListener);
            controller.disconnect(); // 主动断开
            controller.unregister();
        }

        // Returns the progress ring to its idle grey state.
        colorProgressView.setVisibility(View.GONE);
        grayProgressView.setVisibility(View.VISIBLE);
        colorProgressView.clearAnimation();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECTING: {// 显示连接中

                        commentView.setText("体脂仪连接中...");

                    // The animation starts only if a tap or the scan listener requested it. The
                    // flag is then cleared, so the next MSG_CONNECTING will not animate unless it
                    // is requested again.
                    if (showLoading) {
                        Animation tipAnim = AnimationUtils.loadAnimation(
                                WeightMeasureActivity.this, R.anim.ky_loading_animation);
                        colorProgressView.setVisibility(View.VISIBLE);
                        grayProgressView.setVisibility(View.GONE);
                        colorProgressView.startAnimation(tipAnim);
                    }
                    showLoading = false;
                    // 取消扫描
                    if (scanner != null) {
                        // Scanning stops before connecting. isScanning becomes false, so the
                        // 10-second scan timeout does nothing.
                        toggleScan(false);
                    }
                    // 开始连接
                    if (deviceList.size() > 0) {
                        // Connects to the first listed scale and schedules a check after
                        // CONNECT_TIMEOUT, which is 10 seconds. If onConnected has not set
                        // isConnected by then and the screen is alive, the check stops scanning,
                        // disconnects and posts a new search 10 ms later. Each MSG_CONNECTING
                        // schedules its own check.
                        currentDevice = deviceList.get(0);
                        controller.connectDevice(currentDevice);
                        // 10秒后如果没有反应，则重新连接
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 如果没有连接上，则重新连接
                                if (!isDestroyed && !isConnected) {
                                    // 停止搜索
                                    if (scanner != null) {
                                        toggleScan(false);
                                    }
                                    // 断开连接
                                    if (controller != null) {
                                        controller.disconnect();
                                    }
                                    // 重新连接
                                    handler.postDelayed(startSearchRunnable, 10);
                                }
                            }
                        }, CONNECT_TIMEOUT);
                    }

                }

                break;
                case MSG_SEND_USER_PARAMS: {// 发送用户参数

                    // Resets the button to show zero weight.
                    connectButton.setText("0.0kg");
                    // Sends the parameters now and again after 3 seconds, but only if no A0
                    // response has arrived by then.
                    sendUserParams();

                    // 开启定时器
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!a0Responded) {
                                // 发送一遍用户信息
                                sendUserParams();
                            }
                        }
                    }, 3000);

                    break;
                }
                case MSG_MEASURE_RESULT: {// 显示结果 以及上传到服务器
                    // Stops the loading animation before the result is shown.
                    colorProgressView.clearAnimation();
                    colorProgressView.setVisibility(View.GONE);
                    grayProgressView.setVisibility(View.VISIBLE);
                    measureFinished = true;
                    // Sex "0" is addressed as 女士; every other value, as 先生.
                    commentView.setText( "测量结束，" + (sex.equals("0") ? "女士" : "先生" )
                                    +"可下秤查看数据");
                    // Displays the record and then uploads it, or asks first when the change from
                    // the last weight exceeds 10 percent.
                    showMeasureResult((HealthRecord) msg.obj);// 显示测量结果

                    // The button returns to its start label once a result is in.
                    connectButton.setText("开始");
                    break;
                }
                case MSG_MEASURING: {// 通知开始测体重
                    commentView.setText("正在测量中,请勿下秤");
                    // Reuses showLoading without resetting it.
                    if (showLoading) {
                        Animation tipAnim = AnimationUtils.loadAnimation(
                                WeightMeasureActivity.this, R.anim.ky_loading_animation);
                        colorProgressView.setVisibility(View.VISIBLE);
                        grayProgressView.setVisibility(View.GONE);
                        colorProgressView.startAnimation(tipAnim);
                    }
                    break;
                }
                case MSG_CONNECTED: {// 连接成功，通知用户可以进行测量
                    // Tells the user to step on the scale. connectSuccess lets onWeight announce
                    // the measurement.
                    commentView.setText("连接成功，请上秤测量");

                    connectSuccess = true;

                    break;
                }
                case MSG_WEIGHT: {// 显示实时体重

                    // The live reading arrives as a double in msg.obj.
                    weightNumView.setText(msg.obj + "");
                    connectButton.setText(msg.obj + "kg");
                    // Every metric view is cleared while readings stream in. The connect button
                    // keeps the live value with a kg suffix.
                    resetWeightViews();

                    break;
                }
                case MSG_SEARCHING: {// 显示搜索中...
                    // Starts the searching animation. msg.obj holds the text, which toggleScan
                    // takes from a string resource.
                    Animation tipAnim = AnimationUtils.loadAnimation(
                            WeightMeasureActivity.this, R.anim.ky_loading_animation);
                    colorProgressView.setVisibility(View.VISIBLE);
                    grayProgressView.setVisibility(View.GONE);
                    colorProgressView.startAnimation(tipAnim);
                    connectButton.setText("开始");
                    commentView.setText(msg.obj + "");

                    break;
                }
                case MSG_SEARCH_TIMEOUT: {// 搜索超时，隐藏彩色进度
                    // The scan found nothing within 10 seconds. The animation stops, and the
                    // button offers connecting again.
                    colorProgressView.clearAnimation();
                    colorProgressView.setVisibility(View.GONE);
                    grayProgressView.setVisibility(View.VISIBLE);
                    commentView.setText(msg.obj + "");
                    connectButton.setText("连接");
                    break;
                }
                case MSG_DISCONNECTED: {// 蓝牙断开连接
                    // An unexpected disconnect resets the screen to idle.
                    colorProgressView.clearAnimation();
                    colorProgressView.setVisibility(View.GONE);
                    grayProgressView.setVisibility(View.VISIBLE);
                    connectButton.setText("连接");
                    commentView.setText("蓝牙连接已断开");

                    // Stops any scan and clears the found-scale flag, then allows searching again,
                    // so the next tap starts a fresh search.
                    toggleScan(false);
                    canSearch = true;
                    hasDevice = false;
                    break;
                }
            }
        }
    };

    // 开始或停止搜索设备
    private void toggleScan(boolean enable) {
        // Starting a scan posts the searching message, clears isUploaded and the found list, and
        // schedules a 10-second timeout. That timeout stops the scan and posts MSG_SEARCH_TIMEOUT
        // only if the scan is still running then. Stopping just clears isScanning and stops the
        // scanner. If scanner is null, the searching message still shows, but the timeout does
        // nothing.
        if (enable) {
            Message message = handler.obtainMessage();
            message.what = MSG_SEARCHING;
            message.obj = getResources().getString(R.string.ky_weight_search_bluetooth);
            handler.sendMessage(message);

            // A new search makes later disconnects visible again.
            isUploaded = false;
            deviceList.clear();
            // Every start schedules its own timeout. An earlier timeout that fires while a newer
            // scan is running also stops that newer scan.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (scanner != null && isScanning) {
                        scanner.stopScan();


                        Message message = handler.obtainMessage();
                        message.what = MSG_SEARCH_TIMEOUT;
                        message.obj = "没有找到设备，请重新搜索！";
                        isConnected = false;
                        handler.sendMessage(message);
                    }
                }
            }, 10000);

            // Set after the timeout is posted. Because the timeout runs on the same handler
            // thread, it always sees this value.
            isScanning = true;
            if (scanner != null) {
                scanner.startScan(scanListener);
            }
        } else {
            isScanning = false;
            if (scanner != null) {
                scanner.stopScan();
            }
        }
    }

    /**
     * 发送用户参数
     */
    private void sendUserParams() {
        // Sends height rounded to whole centimetres, age in years, and "00" for sex "0" or "01"
        // otherwise. Example: height "172.6", age 35 and sex "1" send "173", "35" and "01". Any
        // exception, such as a height that does not parse or a missing controller, is logged and
        // nothing is sent.
        try {
            controller.sendC0Params("09", Math.round(Float.parseFloat(height)) + "",
                    age + "", sex.equals("0") ? "00" : "01");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds each newly seen matching scale to the list and posts MSG_CONNECTING for it.
     */
    ScanListener scanListener = new ScanListener() {
        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Only scan results named "raldenex" or "ryfit" (case and surrounding spaces
            // ignored) are kept, and each device is added once, so a repeated advertisement does
            // not queue a second connect.
            if (device != null && device.getName() != null  && ((device.getName().toLowerCase().trim()).equals("raldenex") ||  device.getName().toLowerCase().trim().equals("ryfit"))  && !deviceList.contains(device)) {
                deviceList.add(device);
                // Marks that a scale exists and that the next connecting step should show the
                // progress animation.
                hasDevice = true;
                showLoading = true;
                Message message = new Message();
                message.what = MSG_CONNECTING;
                handler.sendMessage(message);
            }
        }
    };

    /**
     * Controller callbacks. Only connection, disconnection, A0 response, health record and weight
     * are used; the rest are empty.
     */
    RyfitListener ryfitListener = new RyfitListener() {

        @Override
        public void onConnected(Context context, Intent intent) {
            // Marks the connection so the pending connect-timeout check does not reconnect, then
            // moves on to sending the user parameters.
            isConnected = true;
            Message message = new Message();
            message.what = MSG_SEND_USER_PARAMS;
            handler.sendMessage(message);
        }

        @Override
        public void onDisconnected(Context context, Intent intent) { // 蓝牙断开连接
            // Ignored after a successful upload, whose own disconnect must not replace the result
            // with the disconnected message.
            if (!isUploaded) {
                isConnected = false;
                Message message = new Message();
                message.what = MSG_DISCONNECTED;
                handler.sendMessage(message);
            }
        }

        // Record, heart-rate, gyroscope, sleep, A4 and battery callbacks below are not used on
        // this screen.
        @Override
        public void onDetailRecords(Context context, Intent intent,
                      List<DetailRecord> detailRecords) {

        }

        @Override
        public void onHeartRate(int heartRate) {
            // 心率值 heartRate

        }

        @Override
        public void onHeartRateRealtimeStatus(int heartRateRealtimeStatus) {
            // 心率监测模式

        }

        @Override
        public void onGyroscope(int gyroscope) {
            // 陀螺仪数据
        }

        @Override
        public void onRealtimeHeartRate(int realtimeHeartRate) {
            // RY-1003心率手环的实时心率
        }

        @Override
        public void onDetailRecord(DetailRecord detailRecord) {
            // 手环返回的运动详情

        }

        @Override
        public void onA0Response(int result) {
            // Any response, whether success or failure, stops the 3-second resend timer from
            // sending again.
            a0Responded = true;

            // Result 0 means the scale accepted the parameters and the user may step on. Any other
            // value posts MSG_SEND_USER_PARAMS to send them again. That message's 3-second timer
            // does not resend, because a0Responded is already true.
            if (result == 0) { // 发送A0开启指令返回成功
                Message message = new Message();
                message.what = MSG_CONNECTED;
                handler.sendMessage(message);
            } else {// 失败
                Message message = new Message();
                message.what = MSG_SEND_USER_PARAMS;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onHealthRecord(HealthRecord record) {
            // The finished record goes to the handler, which shows it and uploads it.
            Message message = new Message();
            message.what = MSG_MEASURE_RESULT;
            message.obj = record;
            handler.sendMessage(message);
        }

        @Override
        public void onWeight(int type, double weight) {
            // Only type 1 readings above 20.0 kg are used. Example: 0.5 kg while stepping on is
            // ignored, while 65.3 kg is shown live.
            if (type == 1 && weight > 20.0) {
                Message message = new Message();
                message.what = MSG_WEIGHT;
                message.obj = weight;
                handler.sendMessage(message);
                // Before any A0 response, each qualifying reading resends the user parameters.
                if (a0Responded) {
                    // After a successful connection, the first qualifying reading sends the
                    // parameters once more and shows the measuring message. Clearing
                    // waitingMeasure keeps later readings from repeating this.
                    if (waitingMeasure && connectSuccess) {
                        waitingMeasure = !waitingMeasure;
                        sendUserParams();
                        Message measuringMessage = new Message();
                        measuringMessage.what = MSG_MEASURING;
                        handler.sendMessage(measuringMessage);
                    }
                } else {
                    sendUserParams();
                }
            }
        }

        @Override
        public void onSleepWarn(int sleepWarn) {
        }

        @Override
        public void onHealthRecords(List<HealthRecord> healthRecords) {

        }

        @Override
        public void onHeartRateMonitoring(int heartRateMonitoring) {
        }

        @Override
        public void onHeartRateMonitoringFail(int heartRateMonitoringFail) {
        }

        @Override
        public void onHeartRateWithVersion(String heartRateWithVersion) { // RY-1003以前版本的实时心率
        }

        @Override
        public void onHeartRateMonitoringTemp(int heartRateMonitoringTemp) {
        }

        @Override
        public void onHeartRateModelStatus(int heartRateModelStatus) {
        }

        @Override
        public void onA4Response(String a4Result) {
        }

        // 电池电量
        @Override
        public void onBatteryPower(int batteryPower) {

        }
    };
}
