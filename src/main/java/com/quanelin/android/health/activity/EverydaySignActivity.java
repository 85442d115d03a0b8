/*
 * Shows the user's daily sign-in status and signs them in. loadData fetches the sign record with a
 * GET to /user/sign and fills in the total, the points text, the button label and the highlighted
 * weekdays. Pressing the button posts to the same path. On success it shows the points earned,
 * highlights today's weekday button and fetches the record again to refresh everything else. The
 * exchange row opens the points shop. The first time, a help overlay is also launched on top of
 * the screen.
 */
package com.quanelin.android.health.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.SignEntity;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

/**
 * 每日签到
 */

public class EverydaySignActivity extends BaseActivity {
    private TextView dayNumText;
    private TextView signPointText;
    private Button signButton;
    private TextView prevText;
    private TextView nextText;
    private Button weekButton1;
    private Button weekButton2;
    private Button weekButton3;
    private Button weekButton4;
    private Button weekButton5;
    private Button weekButton6;
    private Button weekButton7;
    /**
     * Index 0 to 6 stands for Monday to Sunday. Server week values 1 to 7 map to index week-1, and
     * signIn turns Calendar's Sunday-first numbering into the same indexes.
     */
    private Button[] weekButtons = new Button[7];
    /**
     * Provides the login id sent with both the GET and the POST.
     */
    private KYunHealthApplication app;
    private RelativeLayout exchangeLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_everyday_sign;
    }

    @Override
    protected void setupViews() {
        app = KYunHealthApplication.getInstance();
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("每日签到");
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View view) {
                EverydaySignActivity.this.finish();
            }
        });
    }

    @Override
    protected void initViews() {
        exchangeLayout = (RelativeLayout) findViewById(R.id.ll_exchange);
        dayNumText = (TextView) findViewById(R.id.day_num);
        signPointText = (TextView) findViewById(R.id.sign_point);
        signButton = (Button) findViewById(R.id.btn_sign_statue);
        prevText = (TextView) findViewById(R.id.pre);
        nextText = (TextView) findViewById(R.id.next);
        weekButton1 = (Button) findViewById(R.id.btn_sport_sign_week_1);
        weekButton2 = (Button) findViewById(R.id.btn_sport_sign_week_2);
        weekButton3 = (Button) findViewById(R.id.btn_sport_sign_week_3);
        weekButton4 = (Button) findViewById(R.id.btn_sport_sign_week_4);
        weekButton5 = (Button) findViewById(R.id.btn_sport_sign_week_5);
        weekButton6 = (Button) findViewById(R.id.btn_sport_sign_week_6);
        weekButton7 = (Button) findViewById(R.id.btn_sport_sign_week_7);
        weekButtons[0] = weekButton1;
        weekButtons[1] = weekButton2;
        weekButtons[2] = weekButton3;
        weekButtons[3] = weekButton4;
        weekButtons[4] = weekButton5;
        weekButtons[5] = weekButton6;
        weekButtons[6] = weekButton7;
    }

    @Override
    protected void setListeners() {
        signButton.setOnClickListener(this);
        exchangeLayout.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        loadSignInfo();
        // Opens the help overlay only while the application's isHelpImgEight flag is false,
        // passing "8" as thisLayout and using a fade transition.
        if (!KYunHealthApplication.getInstance().isHelpImgEight()) {
            Intent intent = new Intent();
            intent.setClass(EverydaySignActivity.this, HelpImgActivity.class);
            intent.putExtra("thisLayout", "8");
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Sends the request only when the network is available; otherwise it shows a retry toast and
     * leaves the views as they are.
     */
    private void loadSignInfo() {
        if(NetworkUtils.isNetworkAvailable(this)) {
            HttpUtils.get("/user/sign").
                    addParams("userId", app.getLoginId()).build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    handleResponse(response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtil.showToastResource(EverydaySignActivity.this, R.string.default_toast_net_request_failed);
                }

                // A response that can't be parsed gives a server-error toast. Code "200" fills in
                // the views. Any other code shows the server's description text.
                public void handleResponse(String response, int id) {
                    BaseEntity<SignEntity> baseEnity = HttpUtils.parse(response,
                            new TypeToken<BaseEntity<SignEntity>>() {
                            }.getType());
                    if (baseEnity == null) {
                        ToastUtil.showToastResource(EverydaySignActivity.this, R.string.default_toast_server_back_error);
                    } else if ("200".equals(baseEnity.getCode())) {
                        SignEntity signEntity = baseEnity.getDetail();
                        dayNumText.setText(signEntity.getTotal());
                        // isSigned "0" means today is already signed. The button shows the signed
                        // label, the surrounding labels are hidden, and the points field shows
                        // getNext. Any other value shows the sign label, the labels and the points
                        // this sign-in would earn.
                        if ("0".equals(signEntity.getIsSigned())) {
                            signButton.setText("已签到");
                            nextText.setVisibility(View.GONE);
                            prevText.setVisibility(View.GONE);
                            signPointText.setText(signEntity.getNext());
                        } else {
                            nextText.setVisibility(View.VISIBLE);
                            prevText.setVisibility(View.VISIBLE);
                            signButton.setText("签到");
                            prevText.setText("本次签到即可获得");
                            signPointText.setText(signEntity.getThisPoint());
                        }
                        List<SignEntity.DataBean> list = signEntity.getData();
                        highlightSignedDays(list);
                    } else {
                        ToastUtil.showToast(EverydaySignActivity.this, baseEnity.getDescription());
                    }
                }
            });
        }else {
            ToastUtil.showToastResource(this, R.string.ky_toast_net_failed_again);
        }
    }

    /**
     * @param list 已高亮显示已签到的日子
     */
    private void highlightSignedDays(List<SignEntity.DataBean> list) {
        if(list != null && list.size() !=0){
            for(int i = 0;i<list.size();i++){
                switch (list.get(i).getStatus()){
                    case "0":
                        // The week value must parse as an integer from 1 to 7. For example, week
                        // "3" styles weekButtons[2], Wednesday.
                        weekButtons[Integer.parseInt(list.get(i).getWeek())-1].setBackgroundResource(R.drawable.pic_rili_pressed);
                        weekButtons[Integer.parseInt(list.get(i).getWeek())-1].setTextColor(getResources().getColor(R.color.login_btn_color_pressed));
                        break;
                    case "1":
                        weekButtons[Integer.parseInt(list.get(i).getWeek())-1].setBackgroundResource(R.drawable.pic_rili_normal);
                        weekButtons[Integer.parseInt(list.get(i).getWeek())-1].setTextColor(getResources().getColor(R.color.homePage_959595));
                        break;
                    default:
                        break;
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        // The exchange row opens the points shop, and the sign button posts the sign-in.
        switch (view.getId()) {
            case R.id.ll_exchange:
                openActivity(ExchangePointActivity.class);
                break;
            case R.id.btn_sign_statue:
                signIn(view);
                break;
        }
    }

    /**
     * Unlike loadSignInfo, this posts without checking the network first, so a failure shows up
     * through onError.
     */
    private void signIn(final View view) {
        HttpUtils.post("/user/sign").addParams("userId", app.getLoginId()).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToastResource(EverydaySignActivity.this, R.string.default_toast_net_request_failed);
            }

            public void handleResponse(String response, int id) {
                BaseEntity<SignEntity.Sign> baseEnity = HttpUtils.parse(response,
                        new TypeToken<BaseEntity<SignEntity.Sign>>() {
                        }.getType());
                if (baseEnity == null) {
                    ToastUtil.showToastResource(EverydaySignActivity.this, R.string.default_toast_server_back_error);
                } else if ("200".equals(baseEnity.getCode())) {
                    // Shows the points returned by the sign-in before the local highlight and the
                    // refresh below.
                    DialogUtils.showPointAlert(baseEnity.getDetail().getPoint(), EverydaySignActivity.this);
                    Calendar calendar =Calendar.getInstance();
                    Integer dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Sunday maps to index 6
                    // and every other day to dayOfWeek-2; Wednesday, for example, is 4, which
                    // gives index 2.
                    if (dayOfWeek.intValue()==1){
                        weekButtons[6].setBackgroundResource(R.drawable.pic_rili_pressed);
                        weekButtons[6].setTextColor(getResources().getColor(R.color.login_btn_color_pressed));
                    }else {
                        weekButtons[dayOfWeek-2].setBackgroundResource(R.drawable.pic_rili_pressed);
                        weekButtons[dayOfWeek-2].setTextColor(getResources().getColor(R.color.login_btn_color_pressed));
                    }

                    // Fetches the record again so the total, the button label and the points text
                    // match the server after signing in.
                    loadSignInfo();
                } else {
                    ToastUtil.showToast(EverydaySignActivity.this, baseEnity.getDescription());
                }
            }
        });
    }
}
