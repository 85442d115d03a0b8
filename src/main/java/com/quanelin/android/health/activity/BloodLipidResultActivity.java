/*
 * Shows a blood lipid result handed over in the launching Intent, and lets the user share a
 * screenshot of it or go on to a health consultant screen. initViews binds the views and wires the
 * index icon, and loadData later fills those same views, so the views have to be bound first.
 * loadData writes the four readings, a summary sentence with one coloured phrase, and four state
 * icons, all taken from the Intent extras and the first BloodLipidEntity in the "blood" list.
 * Tapping the index icon posts the user id to the VIP endpoint. Depending on the reply it opens
 * one of three activities or shows a toast.
 */
package com.quanelin.android.health.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BloodLipidEntity;
import com.quanelin.android.health.entity.IsVipEntity;
import com.quanelin.android.health.entity.ServerBaseEntity;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.ScreenShotUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.utils.UmengShareUtil;
import com.quanelin.android.health.view.ActionBar;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import okhttp3.Call;

public class BloodLipidResultActivity extends BaseActivity {
    /**
     * Text views for the four lipid readings and the summary sentence, plus three dec_* labels
     * that initViews binds.
     */
    private TextView tcData, tgData, ldlData, hdlData, introduceText, decPre, decName, decNext;
    private ImageView eachIndexIcon, tcStateIcon, tgStateIcon, ldlStateIcon, hdlStateIcon;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blood_lipid_result;
    }

    @Override
    protected void setupViews() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("血脂结果");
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
        // Declared final so the share action below can capture it; only this layout is captured,
        // not the whole window.
        final LinearLayout screenShotLayout = (LinearLayout) findViewById(R.id.ky_screen_shot_layout);
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return R.drawable.share_iv_seletor;
            }

            @Override
            public void onAction(View view) {
                // The capture runs before the UMImage is built. The image is then read from the
                // fixed file name share_img_temp.cache under ScreenShotUtils.saveDir and passed to
                // the share board.
                ScreenShotUtils.saveViewToFile(screenShotLayout);
                UMImage image = new UMImage(BloodLipidResultActivity.this, new File(ScreenShotUtils.saveDir + "share_img_temp.cache"));
                UmengShareUtil.shareMediaWithBoard(BloodLipidResultActivity.this, image, "3");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any progress dialog opened through UmengShareUtil, so it does not stay on screen
        // once the user comes back from a share target.
        UmengShareUtil.dismissProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result on to UMShareAPI, so the share SDK can finish the callback
        // for a share started from this screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void setListeners() {

    }

    /**
     * Binds every view that loadData and the share action use, and makes the index icon start the
     * VIP check.
     */
    @Override
    protected void initViews() {
        tcData = (TextView) findViewById(R.id.ky_blood_lipid_tc_data);
        tgData = (TextView) findViewById(R.id.ky_blood_lipid_tg_data);
        ldlData = (TextView) findViewById(R.id.ky_blood_lipid_ldl_data);
        hdlData = (TextView) findViewById(R.id.ky_blood_lipid_hdl_data);
        tcStateIcon = (ImageView) findViewById(R.id.tc_state);
        tgStateIcon = (ImageView) findViewById(R.id.tg_state);
        ldlStateIcon = (ImageView) findViewById(R.id.ldl_state);
        hdlStateIcon = (ImageView) findViewById(R.id.hdl_state);
        introduceText = (TextView) findViewById(R.id.ky_blood_lipid_introduce);
        decPre = (TextView) findViewById(R.id.dec_pre);
        decName = (TextView) findViewById(R.id.dec_name);
        decNext = (TextView) findViewById(R.id.dec_next);
        eachIndexIcon = (ImageView) findViewById(R.id.ky_blood_lipid_each_index);
        eachIndexIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkVipAndNavigate();
            }
        });
    }


    /**
     * Asks the server whether the logged-in user has consultant service, and picks the next screen
     * from the answer. It sends nothing when the network check fails.
     */
    private void checkVipAndNavigate() {

        final KYunHealthApplication application = KYunHealthApplication.getInstance();
        // Offline, it shows connect_failuer_toast and no request is made.
        if (NetworkUtils.isNetworkAvailable((Context) this)) {
            // Posts the application's login id as userId. The body comes back to handleResponse
            // through onResponse.
            HttpUtils.post("/rest/vip/isVipNew")
                    .addParams("userId", application.getLoginId())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            handleResponse(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A transport failure only shows a toast. The user stays on this
                            // screen.
                            ToastUtil.showToastResource(BloodLipidResultActivity.this,
                                    R.string.default_toast_net_request_failed);
                        }

                        public void handleResponse(String response, int id) {
                            DebugLog.logInfoWithTag("isVip", response);
                            // Gson returns null for an empty body, and a malformed body is mapped to
                            // null as well; both are caught just below.
                            ServerBaseEntity<IsVipEntity> baseEntity = HttpUtils.parse(response, new TypeToken<ServerBaseEntity<IsVipEntity>>() {
                                    }.getType());
                            Intent intent = new Intent();
                            if (baseEntity == null) {
                                ToastUtil.showToastResource(BloodLipidResultActivity.this, R.string.default_toast_server_back_error);
                                return;
                            }
                            if ("success".equals(baseEntity.getStatus())) {
                                // Data status "1" opens BeOpenedHealthConsultantActivity with the
                                // status entity passed along, "2" opens
                                // MyHealthConsultantActivity, and any other value falls through to
                                // ZxingSearchDoctorActivity.
                                if ("1".equals(baseEntity.getData().getStatus())) {
                                    intent.setClass(BloodLipidResultActivity.this, BeOpenedHealthConsultantActivity.class);
                                    // The data object travels as a Serializable extra under
                                    // "isVipEntity". The cast succeeds at run time only if
                                    // IsVipEntity implements Serializable.
                                    intent.putExtra("isVipEntity", (Serializable) baseEntity.getData());
                                    startActivity(intent);
                                    return;
                                }
                                if ("2".equals(baseEntity.getData().getStatus())) {
                                    startActivity(new Intent(BloodLipidResultActivity.this, MyHealthConsultantActivity.class));
                                    return;
                                }
                                startActivity(new Intent(BloodLipidResultActivity.this, ZxingSearchDoctorActivity.class));
                                return;
                            } else {
                                // Any status other than "success" shows the server's errorMsg text
                                // as a toast.
                                ToastUtil.showToast(BloodLipidResultActivity.this, baseEntity.getErrorMsg());
                                return;
                            }
                        }
                    });
        } else {
            ToastUtil.showToastResource(BloodLipidResultActivity.this, R.string.connect_failuer_toast);
        }

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Fills the screen from the Intent. The "blood" extra is a list of BloodLipidEntity, and "tc",
     * "tg", "ldl" and "hdl" are the display strings for the four readings.
     */
    @Override
    protected void loadData() {
        Intent intent = getIntent();
        // getSerializableExtra returns a plain Serializable, so the cast to the list type cannot
        // be checked at run time; the warning is suppressed here.
        @SuppressWarnings("unchecked")
        ArrayList<BloodLipidEntity> bloodLipidList = (ArrayList<BloodLipidEntity>) intent.getSerializableExtra("blood");
        String tc = getIntent().getStringExtra("tc");
        String tg = getIntent().getStringExtra("tg");
        String ldl = getIntent().getStringExtra("ldl");
        String hdl = getIntent().getStringExtra("hdl");
        // tc and tg are shown exactly as they arrived.
        tcData.setText(tc);
        tgData.setText(tg);
        // A null or empty ldl or hdl value is written as an explicit empty string.
        if (!StringValidator.isEmptyOrNull(ldl)) {
            ldlData.setText(ldl);
        } else {
            ldlData.setText("");
        }
        if (!StringValidator.isEmptyOrNull(hdl)) {
            hdlData.setText(hdl);
        } else {
            hdlData.setText("");
        }
        // Only the first entry of the list drives the sentence and the icons. Any later entries
        // are not read.
        BloodLipidEntity bloodLipidEntity = bloodLipidList.get(0);
        // Type "0" gives the fixed all-normal sentence, and every other type gives the sentence
        // built from the entity's description.
        if ("0".equals(bloodLipidEntity.getType())) {
            SpannableStringBuilder str = new SpannableStringBuilder("您的血脂指标正常，请继续保持！");
            // Offsets 6 to 8 cover the two characters 正常 in the fixed sentence (您0 的1 血2 脂3 指4 标5
            // 正6 常7). Only those two characters take the colour.
            str.setSpan(new ForegroundColorSpan(Color.parseColor("#81bf0d")), 6, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            introduceText.setText(str);
            introduceText.setGravity(Gravity.LEFT);
        } else {
            // The first five characters, 您可能患有, come before the description, so the description
            // always starts at index 5.
            String text = "您可能患有" + bloodLipidEntity.getDescription() + "，需要及时调整，建议您可向专家咨询或去医院就医！";
            SpannableStringBuilder str = new SpannableStringBuilder(text);
            // The span runs from 5 to the first full-width comma. For a description 高血脂 the text
            // is 您可能患有高血脂，… and indexOf gives 8, so exactly 高血脂 is coloured. If the description
            // itself contains a full-width comma, the colour stops at that comma.
            str.setSpan(new ForegroundColorSpan(Color.parseColor("#f0398f")), 5, text.indexOf("，"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            introduceText.setText(str);
            introduceText.setGravity(Gravity.LEFT);
        }
        // State codes map to icons as 0 small, 1 normal, 2 pian and 3 big. Any other code leaves
        // the icon's background as the layout set it. The same mapping repeats for each of the
        // four readings.
        if ("0".equals(bloodLipidEntity.getTcType())) {
            tcStateIcon.setBackgroundResource(R.drawable.record_icon_small);
        } else if ("1".equals(bloodLipidEntity.getTcType())) {
            tcStateIcon.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("2".equals(bloodLipidEntity.getTcType())) {
            tcStateIcon.setBackgroundResource(R.drawable.record_icon_pian);
        } else if ("3".equals(bloodLipidEntity.getTcType())) {
            tcStateIcon.setBackgroundResource(R.drawable.record_icon_big);
        }
        // Same code-to-icon mapping as above, applied to the TG reading.
        if ("0".equals(bloodLipidEntity.getTgType())) {
            tgStateIcon.setBackgroundResource(R.drawable.record_icon_small);
        } else if ("1".equals(bloodLipidEntity.getTgType())) {
            tgStateIcon.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("2".equals(bloodLipidEntity.getTgType())) {
            tgStateIcon.setBackgroundResource(R.drawable.record_icon_pian);
        } else if ("3".equals(bloodLipidEntity.getTgType())) {
            tgStateIcon.setBackgroundResource(R.drawable.record_icon_big);
        }
        // Same mapping, applied to the LDL reading.
        if ("0".equals(bloodLipidEntity.getLdlType())) {
            ldlStateIcon.setBackgroundResource(R.drawable.record_icon_small);
        } else if ("1".equals(bloodLipidEntity.getLdlType())) {
            ldlStateIcon.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("2".equals(bloodLipidEntity.getLdlType())) {
            ldlStateIcon.setBackgroundResource(R.drawable.record_icon_pian);
        } else if ("3".equals(bloodLipidEntity.getLdlType())) {
            ldlStateIcon.setBackgroundResource(R.drawable.record_icon_big);
        }
        // Same mapping, applied to the HDL reading.
        if ("0".equals(bloodLipidEntity.getHdlType())) {
            hdlStateIcon.setBackgroundResource(R.drawable.record_icon_small);
        } else if ("1".equals(bloodLipidEntity.getHdlType())) {
            hdlStateIcon.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("2".equals(bloodLipidEntity.getHdlType())) {
            hdlStateIcon.setBackgroundResource(R.drawable.record_icon_pian);
        } else if ("3".equals(bloodLipidEntity.getHdlType())) {
            hdlStateIcon.setBackgroundResource(R.drawable.record_icon_big);
        }
    }
}
