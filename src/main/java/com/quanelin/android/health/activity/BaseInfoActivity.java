/*
 * Runs a four-page form that collects gender, birthday, height and weight one page at a time and
 * posts them to the server. Starting values come from intent extras on a first visit, or otherwise
 * from values stored in the application object, with fixed defaults where those are empty. The
 * step counter picks the visible page. showStep points that page's picker at the matching string
 * field, and the picker listeners write each selection back into the same field. On the last page,
 * Next joins kilograms and tenths into one weight string, checks it against a 300 kg cap and
 * submits; a "200" reply stores the values back in the application object.
 */
package com.quanelin.android.health.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.WheelStringAdapter;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.view.CustomDatePicker;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class BaseInfoActivity extends BaseActivity {

    private static final String TAG = BaseInfoActivity.class.getSimpleName();
    private LinearLayout sexLayout, birthdayLayout, heightLayout, weightLayout;
    private Button firstButton, preButton, nextButton;
    private ImageView sexWomanIcon, sexManIcon, birthdayIcon, heightIcon, weightIcon;
    private CustomDatePicker datePicker;
    private WheelView heightWheel, weightPreWheel, weightGramWheel;
    private LinearLayout submitButton;
    /**
     * "0" selects the woman styling and is what the woman icon sets; "1" is set by the man icon,
     * and updateSexIcons styles any value other than "0" as man.
     */
    private String gender = "";
    /**
     * Kept as "yyyy-MM-dd" text; setupBirthdayPicker and goNextStep both split it on "-" and parse
     * three integers.
     */
    private String birthday = "";
    private String height = "";
    /**
     * Filled only when Next is pressed on the weight page, as weightKg followed by weightGram.
     */
    private String weight = "";
    /**
     * weightKg is the whole-kilogram text and also the kg wheel index. weightGram keeps its
     * leading dot (".5"), so joining them gives a decimal such as "72.5".
     */
    private String weightKg = "";
    private String weightGram = "";
    /**
     * Page index: 0 sex, 1 birthday, 2 height, 3 weight. onClick briefly raises it to 4 on the
     * last page, then steps it back to 3.
     */
    private int step = 0;
    private boolean animate = true;
    /**
     * In all three lists the index equals the shown number, which lets the pickers turn a stored
     * value straight into a wheel position.
     */
    private List<String> heightList = new ArrayList<String>();
    private ArrayList<String> weightKgList = new ArrayList<String>();
    private ArrayList<String> weightGramList = new ArrayList<String>();
    private KYunHealthApplication application;
    /**
     * Read from the "isFirstInto" extra with a default of true. It stays false only when there is
     * no intent or the extra says false.
     */
    private boolean isFirstInto;
    private boolean fromSetting;

    /**
     * Besides returning the layout id, seeds every form field, so the first page can style itself
     * from gender before the user touches anything.
     */
    @Override
    protected int getLayoutId() {
        application = KYunHealthApplication.getInstance();
        Intent intent = getIntent();
        if(intent != null) {
            isFirstInto = intent.getBooleanExtra("isFirstInto", true);
            fromSetting = intent.getBooleanExtra("setting", false);
            Log.e("wkk", "isFirstInto:" + isFirstInto);
        }
        // With a null intent isFirstInto keeps its default false, so the else branch runs and the
        // intent is never read.
        if(isFirstInto) {
            // Gender and birthday come from the card extras when they are present; height and
            // weight always start at 170.0 cm and 60.0 kg here.
            gender = TextUtils.isEmpty(intent.getStringExtra("cardGender")) ? "0" : intent.getStringExtra("cardGender");
            birthday = TextUtils.isEmpty(intent.getStringExtra("cardBirthday")) ? "1980-08-07" : intent.getStringExtra("cardBirthday");
            height = "170.0";
            weightKg = "60";
            weightGram = ".0";
        }else {
            if (StringValidator.isEmptyOrNull(application.getShareWeight())) {
                weightKg = "60";
                weightGram = ".0";
            } else {
                // Splits a stored weight such as "65.3" into "65" and ".3", the same shapes the kg
                // and tenths wheels use.
                String[] splitWeight = application.getShareWeight().split("\\.");
                weightKg = splitWeight[0];
                weightGram = "." + splitWeight[1];
            }
            // A stored height may be "175.0" or a bare "175" taken from the wheel;
            // setHeightListener accepts both because it keeps only the part before the dot.
            if (StringValidator.isEmptyOrNull(application.getShareHeight()))
                height = "170.0";
            else
                height = application.getShareHeight();
            if (StringValidator.isEmptyOrNull(application.getUserSexValue())) {
                gender = "0";
            } else {
                gender = application.getUserSexValue();
                Log.e("wkk", "性别：" + gender);
            }
            if (StringValidator.isEmptyOrNull(application.getUserBirthday()))
                birthday = "1980-08-07";
            else
                birthday = application.getUserBirthday();
        }
        return R.layout.kyun_activity_base_info_view;
    }

    @Override
    protected void setupViews() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("基础资料");
        // The back action closes the screen without submitting, so unsaved selections are dropped.
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        sexLayout = (LinearLayout) findViewById(R.id.sex_layout);
        birthdayLayout = (LinearLayout) findViewById(R.id.birthday_layout);
        heightLayout = (LinearLayout) findViewById(R.id.height_layout);
        weightLayout = (LinearLayout) findViewById(R.id.weight_layout);
        preButton = (Button) findViewById(R.id.basic_info_pre_btn);
        nextButton = (Button) findViewById(R.id.basic_info_next_btn);
        firstButton = (Button) findViewById(R.id.basic_info_first);
        submitButton = (LinearLayout) findViewById(R.id.kyun_more_basic_info_submit_btn);
        // Only the first-page button shows at step 0; every later step shows the submit container
        // instead. goNextStep and goPreviousStep repeat this rule.
        if(step <= 0) {
            firstButton.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);
        } else {
            firstButton.setVisibility(View.GONE);
            submitButton.setVisibility(View.VISIBLE);
        }
        preButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        firstButton.setOnClickListener(this);

        sexWomanIcon = (ImageView) findViewById(R.id.base_info_sex_woman_icon);
        sexManIcon = (ImageView) findViewById(R.id.base_info_man_icon);
        sexWomanIcon.setOnClickListener(this);
        sexManIcon.setOnClickListener(this);
        birthdayIcon = (ImageView) findViewById(R.id.base_info_birthday_icon);

        datePicker = (CustomDatePicker) findViewById(R.id.kyun_health_basic_info_datePicker);
        heightIcon = (ImageView) findViewById(R.id.base_info_height_icon);
        heightWheel = (WheelView) findViewById(R.id.height);
        weightIcon = (ImageView) findViewById(R.id.base_info_weight_icon);
        weightPreWheel = (WheelView) findViewById(R.id.weight_pre);
        weightGramWheel = (WheelView) findViewById(R.id.weight);
        // step is still 0 here, so this styles the icons for the seeded gender and shows only the
        // sex page.
        showStep(step, true);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void loadData() {
        // Builds heights 0–299, kilograms 0–500 and tenths ".0"–".9". Because the index equals the
        // value, setCurrentItem(Integer.parseInt(...)) lands on the matching entry.
        for (int i = 0; i < 300; i++)
            heightList.add("" + i);
        for (int i = 0; i < 501; i++)
            weightKgList.add("" + i);
        for (int i = 0; i < 10; i++)
            weightGramList.add("." + i);
        setHeightAdapter();
        setWeightAdapters();
        heightWheel.setTextSize(29);
        weightGramWheel.setTextSize(29);
        weightPreWheel.setTextSize(29);
    }

    private void setWeightAdapters() {
        WheelStringAdapter adapterPre = new WheelStringAdapter(weightKgList);
        weightPreWheel.setAdapter(adapterPre);
        WheelStringAdapter adapterNext = new WheelStringAdapter(weightGramList);
        weightGramWheel.setAdapter(adapterNext);
    }

    private void setHeightAdapter() {
        WheelStringAdapter adapter = new WheelStringAdapter(heightList);
        heightWheel.setAdapter(adapter);
    }

    /**
     * Runs on every page change and re-applies the current field value to that page's picker, so
     * going back shows what was picked before. Steps outside 0–3 change nothing.
     */
    private void showStep(int step, boolean animate) {
        switch (step) {
            case 0:
                updateSexIcons();
                showOnlyLayout(sexLayout, animate);
                break;
            case 1:
                setupBirthdayPicker();
                showOnlyLayout(birthdayLayout, animate);
                break;
            case 2:
                setHeightListener();
                showOnlyLayout(heightLayout, animate);
                break;
            case 3:
                setWeightListeners();
                showOnlyLayout(weightLayout, animate);
                break;
            default:
                break;
        }
    }

    private void setWeightListeners() {
        Log.e("wkk", "weightTemp：" + weight);
        // The kg text is used directly as the wheel index, so 60 selects the entry "60".
        weightPreWheel.setCurrentItem(Integer.parseInt(weightKg));
        // ".0".split("\\.") gives ["", "0"], so element 1 is the tenths digit and the wheel index.
        weightGramWheel.setCurrentItem(Integer.parseInt(weightGram.split("\\.")[1]));
        // The listeners are set again on each visit to the weight page and overwrite weightKg and
        // weightGram with the chosen list entries.
        weightPreWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                weightKg = "";
                weightKg = weightKgList.get(index);
                Log.e("wkk", "当前体重weightTemp_kg：" + weightKgList.get(index));
            }
        });
        weightGramWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                weightGram = "";
                weightGram += weightGramList.get(index);
                Log.e("wkk", "当前体重weightTemp_g：" + weightGramList.get(index));
            }
        });
    }

    private void setHeightListener() {
        // "170.0" yields index 170. After a wheel choice height becomes a bare "175", which the
        // split still returns whole in element 0.
        String[] splitHeight = height.split("\\.");
        Log.e("wkk", "身高默认：" + splitHeight[0]);
        heightWheel.setCurrentItem(Integer.parseInt(splitHeight[0]));
        heightWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Stores the list text, so the height sent to the server is a whole number once
                // the user has scrolled.
                height = heightList.get(index);
            }
        });
    }

    private void setupBirthdayPicker() {
        Log.e("wkk", "birthdayTemp:" + birthday);
        // With an empty birthday the picker is neither positioned nor given a listener, so
        // birthday stays empty.
        if (!StringValidator.isEmptyOrNull(birthday)) {
            String[] timeDate = birthday.split("-");
            int y = Integer.parseInt(timeDate[0]);
            int m = Integer.parseInt(timeDate[1]);
            int d = Integer.parseInt(timeDate[2]);
            Log.e("wkk", "当前是时间:" + y + m + d);
            // DatePicker months count from 0, so month m of the string is passed as m - 1.
            datePicker.init(y, m - 1, d, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                    // Undoes the 0-based month and zero-pads month and day: year 1990, monthOfYear
                    // 2, day 5 gives "1990-03-05", the same form the parsers expect.
                    monthOfYear += 1;
                    String moyStr = "";
                    if (monthOfYear < 10) {
                        moyStr = "0" + monthOfYear;
                    } else {
                        moyStr = monthOfYear + "";
                    }
                    String domStr = "";
                    if (dayOfMonth < 10) {
                        domStr = "0" + dayOfMonth;
                    } else {
                        domStr = dayOfMonth + "";
                    }
                    birthday = year + "-" + moyStr + "-" + domStr;
                }
            });
        }
    }

    /**
     * Applies the whole colour scheme for the current gender: the sex toggles, the page icons and
     * all three buttons. onClick sets the same resources directly when an icon is tapped.
     */
    private void updateSexIcons() {
        if ("0".equals(gender)) {
            Log.e("wkk", "女");
            sexWomanIcon.setBackgroundResource(R.drawable.login_sex_btn_woman_pressed);
            sexManIcon.setBackgroundResource(R.drawable.login_sex_btn_man_normal);
            birthdayIcon.setBackgroundResource(R.drawable.login_age_imgwoman);
            heightIcon.setBackgroundResource(R.drawable.login_height_img_woman);
            weightIcon.setBackgroundResource(R.drawable.login_weight_img_woman);
            preButton.setBackgroundResource(R.drawable.base_info_woman_pre_bg);
            nextButton.setBackgroundResource(R.drawable.base_info_woman_next_bg);
            firstButton.setBackgroundResource(R.drawable.base_info_first_btn_bg_woman);
        } else {
            sexWomanIcon.setBackgroundResource(R.drawable.login_sex_btn_woman_normal);
            sexManIcon.setBackgroundResource(R.drawable.login_sex_btn_man_pressed);
            birthdayIcon.setBackgroundResource(R.drawable.login_age_img_man);
            heightIcon.setBackgroundResource(R.drawable.login_height_img_man);
            weightIcon.setBackgroundResource(R.drawable.login_weight_img_man);
            firstButton.setBackgroundResource(R.drawable.base_info_first_btn_bg_man);
            preButton.setBackgroundResource(R.drawable.base_info_man_pre_bg);
            nextButton.setBackgroundResource(R.drawable.base_info_man_next_bg);
        }
    }

    /**
     * Expects onClick to have already raised step; it validates where needed, shows the new page
     * and updates the buttons.
     */
    private void goNextStep() {
        Calendar time = Calendar.getInstance();
        if (step < 4) {
            animate = true;
            // Reaching step 2 means the user is leaving the birthday page, so the birthday is
            // checked here against today.
            if (step == 2) {
                // 来判断输入的生日日期是否合法
                String[] timeDate = birthday.split("-");
                int y = Integer.parseInt(timeDate[0]);
                int m = Integer.parseInt(timeDate[1]);
                int d = Integer.parseInt(timeDate[2]);
                // A later year fails at once. In the same year, a later month fails
                // (Calendar.MONTH counts from 0, hence the + 1). In the same month, a later day
                // fails.
                if (y > time.get(time.YEAR)) {
                    Log.e("wkk", "y:" + y + "time.gety:" + time.get(time.YEAR));
                    ToastUtil.showToast(this, getString(R.string.base_info_toast_date_unform));
                    // Moves step back to 1 and returns before showStep and the button updates, so
                    // the birthday page and its labels stay as they were.
                    step -= 1;
                    return;
                } else if (y == time.get(time.YEAR)) {
                    if (m > time.get(time.MONTH) + 1) {
                        Log.e("wkk", "m:" + m + "time.getm:" + time.get(time.MONTH) + "1");
                        ToastUtil.showToast(this, getString(R.string.base_info_toast_date_unform));
                        step -= 1;
                        return;
                    } else if (m == time.get(time.MONTH) + 1) {
                        if (d > time.get(time.DAY_OF_MONTH)) {
                            Log.e("wkk", "d:" + d + "time.getd:" + time.get(time.DAY_OF_MONTH));
                            ToastUtil.showToast(this, getString(R.string.base_info_toast_date_unform));
                            step -= 1;
                            return;
                        }
                    }
                }
            }
            showStep(step, animate);
        } else
            animate = false;
        if(step == 0) {
            firstButton.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);
        } else {
            firstButton.setVisibility(View.GONE);
            submitButton.setVisibility(View.VISIBLE);
        }
        // Labels Next as finish on the weight page, where the next press submits instead of
        // advancing.
        if(step == 3){
            nextButton.setText("完  成");
        }else {
            nextButton.setText("下一步");
        }
    }

    /**
     * onClick has already lowered step and stops it at 0, so Previous on the first page simply
     * redraws page 0.
     */
    private void goPreviousStep() {
        if (step >= 0) {
            animate = true;
            showStep(step, animate);
        }
        if(step == 0) {
            firstButton.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);
        } else {
            firstButton.setVisibility(View.GONE);
            submitButton.setVisibility(View.VISIBLE);
        }

        if(step == 3){
            nextButton.setText("完  成");
        }else {
            nextButton.setText("下一步");
        }
    }

    @Override
    public void onClick(View view) {
        // step is changed here before goNextStep or goPreviousStep runs, and those methods read
        // the new value.
        switch (view.getId()) {
            case R.id.basic_info_first: {
                step++;
                goNextStep();
            }
            break;
            case R.id.basic_info_pre_btn: {
                if (step > 0)
                    step--;
                if (step >= 0)
                    goPreviousStep();
            }
            break;
            case R.id.basic_info_next_btn: {
                // Only steps 0–2 advance. From step 3 the counter reaches 4, so the else branch
                // runs and moves it back to 3. The user stays on the weight page whether the check
                // or the submit fails.
                if (step <= 3)
                    step++;
                if(step < 4) {
                    goNextStep();
                }else {
                    step--;
                    weight = "";
                    // Joins the two wheel parts, e.g. "72" + ".5" = "72.5", for the cap check and
                    // the request.
                    weight = weightKg+weightGram;
                    Log.e("wkk","判断是否大于300："+weight);
                    // The kg wheel offers up to 500, so this check is what keeps submitted weights
                    // at or below 300.
                    if(Float.parseFloat(weight)>300){
                        ToastUtil.showToast(this,"体重不能超过300kg");
                    }else {
                        Log.e("wkk", gender + birthday + height + weight);
                        submitBaseInfo();
                    }

                }
            }
            break;
            // Sets gender to "0" and applies the same drawables as the "0" branch of
            // updateSexIcons.
            case R.id.base_info_sex_woman_icon:
                gender = "0";
                sexWomanIcon.setBackgroundResource(R.drawable.login_sex_btn_woman_pressed);
                sexManIcon.setBackgroundResource(R.drawable.login_sex_btn_man_normal);
                birthdayIcon.setBackgroundResource(R.drawable.login_age_imgwoman);
                heightIcon.setBackgroundResource(R.drawable.login_height_img_woman);
                weightIcon.setBackgroundResource(R.drawable.login_weight_img_woman);
                preButton.setBackgroundResource(R.drawable.base_info_woman_pre_bg);
                firstButton.setBackgroundResource(R.drawable.base_info_first_btn_bg_woman);
                nextButton.setBackgroundResource(R.drawable.base_info_woman_next_bg);
                break;
            // Sets gender to "1" and applies the man drawables that updateSexIcons uses for any
            // value other than "0".
            case R.id.base_info_man_icon:
                gender = "1";
                sexWomanIcon.setBackgroundResource(R.drawable.login_sex_btn_woman_normal);
                sexManIcon.setBackgroundResource(R.drawable.login_sex_btn_man_pressed);
                birthdayIcon.setBackgroundResource(R.drawable.login_age_img_man);
                heightIcon.setBackgroundResource(R.drawable.login_height_img_man);
                weightIcon.setBackgroundResource(R.drawable.login_weight_img_man);
                firstButton.setBackgroundResource(R.drawable.base_info_first_btn_bg_man);
                preButton.setBackgroundResource(R.drawable.base_info_man_pre_bg);
                nextButton.setBackgroundResource(R.drawable.base_info_man_next_bg);
                break;
            default:
                break;
        }
    }

    private void submitBaseInfo() {
        // Without a network connection the user only sees a toast and no request is built.
        if (NetworkUtils.isNetworkAvailable((Context) this)) {
            // The login id from the application object forms the path; all four fields go as form
            // parameters in their current string shapes.
            HttpUtils.post("/user/basicInfo/" + KYunHealthApplication.getInstance().getLoginId())
                    .addParams("gender", gender)
                    .addParams("birthday", birthday)
                    .addParams("height", height)
                    .addParams("weight", weight)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            handleResponse(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtil.showToastResource(BaseInfoActivity.this, R.string.default_toast_net_request_failed);
                        }

                        // Called from onResponse. A reply that fails to parse shows the same toast
                        // as a transport error.
                        public void handleResponse(String response, int id) {
                            Type type = new TypeToken<BaseEntity<String>>() {
                            }.getType();
                            BaseEntity<String> baseEntity = HttpUtils.parse(response, type);
                            if (baseEntity == null) {
                                ToastUtil.showToastResource(BaseInfoActivity.this, R.string.default_toast_net_request_failed);
                                return;
                            }
                            // Only the exact code string "200" counts as success; anything else
                            // shows the server's description in a dialog and leaves the screen
                            // open.
                            if ("200".equals(baseEntity.getCode())) {
                                // Saves the submitted values back to the application object, which
                                // getLayoutId reads the next time this screen opens without
                                // isFirstInto.
                                application.setShareWeight(weight);
                                application.setShareHeight(height);
                                application.saveUserSexBirthday(gender, birthday);
                                // Stores "0" with setBasicInfo; what that value means is defined
                                // in the application class.
                                application.setBasicInfo("0");
                                ToastUtil.showToast(BaseInfoActivity.this, "资料已提交成功");
                                // When opened from settings the screen just closes; otherwise it
                                // starts MainActivity first.
                                if(fromSetting) {
                                    finish();
                                }else {
                                    startActivity(new Intent(BaseInfoActivity.this,MainActivity.class));
                                    finish();
                                }

                            } else {
                                final ConfirmDialog dialog = new ConfirmDialog(BaseInfoActivity.this);
                                dialog.setTitleText("温馨提示");
                                dialog.setMessage(baseEntity.getDescription());
                                dialog.setConfirmText("知道了");
                                dialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
                                    @Override
                                    public void onClick(ConfirmDialog clickedDialog) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            DialogUtils.showProgress(BaseInfoActivity.this, false, "正在上传中...");
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            DialogUtils.dismissProgress();
                        }
                    });
        } else {
            ToastUtil.showToastResource(this, R.string.connect_failuer_toast);
        }
    }

    /**
     * Hides all four pages, then shows one. INVISIBLE keeps each hidden page's layout space, so
     * the visible page does not shift.
     */
    private void showOnlyLayout(View layout, boolean animate) {
        hideAllLayouts();
        layout.setVisibility(View.VISIBLE);
    }

    private void hideAllLayouts() {
        sexLayout.setVisibility(View.INVISIBLE);
        birthdayLayout.setVisibility(View.INVISIBLE);
        heightLayout.setVisibility(View.INVISIBLE);
        weightLayout.setVisibility(View.INVISIBLE);
    }
}
