package com.quanelin.android.health.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.MyGroupAdapter;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.GroupListEntity;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 我的群组：群组列表（点击进群信息、排行），创建群组、加入群组
 */
public class MyGroupActivity extends BaseActivity {

    private ActionBar actionBar;
    private ListView listView;
    private Button createButton;
    private Button joinButton;
    /**
     * The adapter holds this same list. Refresh it in place with clear/addAll; replacing the
     * reference would leave the adapter showing the old data.
     */
    private List<GroupListEntity> groups = new ArrayList<GroupListEntity>();
    private MyGroupAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_group;
    }

    @Override
    protected void setupViews() {
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.my_group_title);
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public void onAction(View view) {
                finish();
            }

            @Override
            public int getIconRes() {
                return -1;
            }
        });
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.lv_my_group);
        // The empty view shows whenever groups has no entries.
        listView.setEmptyView(findViewById(R.id.tv_my_group_empty));
        createButton = (Button) findViewById(R.id.btn_my_group_create);
        joinButton = (Button) findViewById(R.id.btn_my_group_join);
        adapter = new MyGroupAdapter(this, groups);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setListeners() {
        createButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so groups created or joined in the screens opened below appear
        // on return.
        loadData();
    }

    @Override
    protected void loadData() {
        // When offline, the toast is shown and the current list is kept.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showToastResource(this, R.string.default_toast_net_request_failed);
            return;
        }
        HttpUtils.get("/group/list/" + KYunHealthApplication.getInstance().getLoginId()).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToastResource(MyGroupActivity.this, R.string.default_toast_net_request_failed);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseEntity<List<GroupListEntity>> entity = HttpUtils.parse(response,
                                new TypeToken<BaseEntity<List<GroupListEntity>>>() {
                                }.getType());
                        if (entity != null && "200".equals(entity.getCode())) {
                            // Cleared even when detail is null, so a 200 with no detail shows the
                            // empty view.
                            groups.clear();
                            if (entity.getDetail() != null) {
                                groups.addAll(entity.getDetail());
                            }
                            adapter.notifyDataSetChanged();
                        } else if (entity != null) {
                            // A non-200 code keeps the previous list. An unparseable response is
                            // ignored silently.
                            ToastUtil.showToast(MyGroupActivity.this, entity.getDescription());
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_my_group_create) {
            openActivity(CreateGroupActivity.class);
        } else if (view.getId() == R.id.btn_my_group_join) {
            openActivity(JoinGroupActivity.class);
        }
    }
}
