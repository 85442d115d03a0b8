/*
 * Lets the user look up a group by its invitation code and then join it. The query button trims
 * the input, rejects an empty code and calls queryGroup, which GETs "/group/query". On success
 * that fills the group card and stores groupId; on any failure it hides the card and clears
 * groupId. The join button needs a stored groupId and a network connection, then joinGroup POSTs
 * to "/group/join/{groupId}" with the login id and closes the screen on success. finish is
 * overridden to hide the soft keyboard first, so this happens on every exit path, including the
 * back button and a successful join.
 */
package com.quanelin.android.health.activity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.JoinGroupEntity;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import de.hdodenhof.circleimageview.CircleImageView;
import com.quanelin.android.health.widget.AlwaysMarqueeTextView;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class JoinGroupActivity extends BaseActivity{
    /**
     * Assigned in loadData. joinGroup reads the login id from it, so loadData must have run before
     * any join request.
     */
    private KYunHealthApplication app;
    private EditText numbersInput;
    private TextView queryView;
    private Button joinButton;
    private AlwaysMarqueeTextView groupNameText;
    private AlwaysMarqueeTextView groupDescText;
    private CircleImageView groupIconView;
    private LinearLayout groupInfoLayout;
    private TextView memberNumText;
    /**
     * Background view whose selected state follows the focus of the code input, see setListeners.
     */
    private View focusBgView;

    /**
     * Set only by a successful query; stays null until then, and is cleared if a later query
     * fails.
     */
    private String groupId;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_join_group;
    }

    @Override
    protected void setupViews() {
        findViewById(R.id.group_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        numbersInput = (EditText)findViewById(R.id.join_numbers);
        queryView = (TextView)findViewById(R.id.join_query);
        // Both the query text and the join button use this activity as their click listener, and
        // onClick tells them apart by view id.
        queryView.setOnClickListener(this);
        joinButton = (Button)findViewById(R.id.join_btn);
        groupIconView = (CircleImageView) findViewById(R.id.group_icon);
        joinButton.setOnClickListener(this);
        groupNameText = (AlwaysMarqueeTextView) findViewById(R.id.group_name_tv);
        groupDescText = (AlwaysMarqueeTextView)findViewById(R.id.group_desc_tv);
        groupInfoLayout = (LinearLayout)findViewById(R.id.ky_my_join_group_info_layout);
        memberNumText = (TextView)findViewById(R.id.group_mem_num);
        focusBgView = findViewById(R.id.view_focus_bg);
    }

    @Override
    protected void setListeners() {
        numbersInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                focusBgView.setSelected(hasFocus);
            }
        });
    }

    @Override
    protected void loadData() {
        app = KYunHealthApplication.getInstance();

    }

    private void queryGroup(String invitationCode){
        // When offline, no request is made and a connection toast is shown. groupId and the group
        // card are left as they were.
        if (NetworkUtils.isNetworkAvailable(this)) {
            HttpUtils.get("/group/query")
                    .addParams("invitationCode",invitationCode)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // Clearing groupId together with hiding the card means the join button can
                    // only act on a group whose card is visible.
                    groupId = null;
                    groupInfoLayout.setVisibility(View.GONE);
                    ToastUtil.showToastResource(JoinGroupActivity.this, R.string.default_toast_net_request_failed);
                }

                @Override
                public void onResponse(String response, int id) {
                    // A null parse result (empty response body) is treated as a failed request.
                    BaseEntity<JoinGroupEntity> entity = HttpUtils.parse(response,
                            new TypeToken<BaseEntity<JoinGroupEntity>>(){}.getType());
                    if (entity == null) {
                        groupId = null;
                        groupInfoLayout.setVisibility(View.GONE);
                        ToastUtil.showToastResource(JoinGroupActivity.this, R.string.default_toast_net_request_failed);
                        return;
                    }
                    if ("200".equals(entity.getCode())){
                        JoinGroupEntity detailEntity = entity.getDetail();
                        // The avatar is loaded only when the URL is non-empty. Otherwise
                        // groupIconView keeps whatever image it already holds.
                        if (!StringValidator.isEmptyOrNull(detailEntity.getAvatar())) {
                            Glide.with(JoinGroupActivity.this).load(detailEntity.getAvatar())
                                    .centerCrop().into(groupIconView);
                        }
                        // A stored groupId is what later allows joinGroup to run from the join
                        // button.
                        groupId = detailEntity.getGroupId();
                        groupNameText.setText(detailEntity.getGroupName());
                        // An empty or null description is replaced with a fixed placeholder
                        // sentence, so the marquee line is never blank.
                        if (StringValidator.isEmptyOrNull(detailEntity.getGroupDesc())) {
                            groupDescText.setText("还没有群简介。");
                        } else {
                            groupDescText.setText(detailEntity.getGroupDesc());
                        }
                        // The member count is shown in brackets with the unit, for example 12
                        // becomes "[12人]".
                        memberNumText.setText("["+detailEntity.getMemberNumber()+"人]");
                        // The card is made visible only after every field has been filled, so it
                        // never shows half-updated data.
                        groupInfoLayout.setVisibility(View.VISIBLE);

                    } else {
                        // A non-200 code shows the server's own description text and resets the
                        // query state in the same way as a network error.
                        groupId = null;
                        groupInfoLayout.setVisibility(View.GONE);
                        ToastUtil.showToast(JoinGroupActivity.this, entity.getDescription());
                    }
                }
            });
        } else {
            ToastUtil.showToastResource(JoinGroupActivity.this, R.string.connect_failuer_toast);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.join_query:
                // Trimming makes input that is only whitespace count as empty. For example, "   "
                // becomes "" and leads to the empty-code toast instead of a request.
                String numbers = numbersInput.getText().toString().trim();
                if (StringValidator.isEmptyOrNull(numbers)){
                    ToastUtil.showToast(this,"邀请码不能为空");
                    return ;
                }
                queryGroup(numbers);
                break;
            case R.id.join_btn:
                // joinGroup is called only once a successful query has set groupId.
                if (groupId == null) {
                    ToastUtil.showToast(this, "请先查询群组");
                    return;
                }
                // The connection is checked again at join time, because it may have dropped since
                // the query.
                if (NetworkUtils.isNetworkAvailable(JoinGroupActivity.this)) {
                    joinGroup(groupId);
                } else {
                    ToastUtil.showToastResource(JoinGroupActivity.this, R.string.connect_failuer_toast);
                }
                break;
        }
    }

    private void joinGroup(String groupId) {
        // groupId becomes a segment of the request path, while the user id is sent as a request
        // parameter.
        HttpUtils.post("/group/join/" + groupId)
                .addParams("userId",app.getLoginId())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToastResource(JoinGroupActivity.this, R.string.default_toast_net_request_failed);
            }

            @Override
            public void onResponse(String response, int id) {
                // The raw BaseEntity type is enough here, because only the code and description
                // are read and no detail object is needed.
                BaseEntity entity = HttpUtils.parse(response,
                        new TypeToken<BaseEntity>(){}.getType());
                if (entity == null) {
                    ToastUtil.showToastResource(JoinGroupActivity.this, R.string.default_toast_net_request_failed);
                    return;
                }
                if ("200".equals(entity.getCode())) {
                    // A successful join closes the screen. The overridden finish hides the
                    // keyboard first.
                    finish();
                } else {
                    ToastUtil.showToast(JoinGroupActivity.this, entity.getDescription());
                }
            }
        });
    }

    @Override
    public void finish() {
        // Using the decor view's window token hides the keyboard no matter which view currently
        // holds focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getSystemService can return null, so the hide call is skipped in that case and the
        // activity still finishes.
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        super.finish();
    }

}
