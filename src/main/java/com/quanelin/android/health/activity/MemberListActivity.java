package com.quanelin.android.health.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.GroupMemberAdapter;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.MemberDeleteEntity;
import com.quanelin.android.health.entity.MemberInfoEntity;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 群成员：extras memberList、isMaster、groupId；群主可选中成员删除，删除后返回 isAlert=true
 */
public class MemberListActivity extends BaseActivity {

    private ActionBar actionBar;
    private ListView listView;
    private Button deleteButton;
    private ArrayList<MemberInfoEntity> memberInfos;
    private ArrayList<MemberDeleteEntity> members = new ArrayList<MemberDeleteEntity>();
    private GroupMemberAdapter adapter;
    private String groupId;
    private boolean isMaster;
    private boolean deleteMode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_list;
    }

    @Override
    protected void setupViews() {
        groupId = getIntent().getStringExtra("groupId");
        isMaster = "0".equals(getIntent().getStringExtra("isMaster"));
        memberInfos = getIntent().getParcelableArrayListExtra("memberList");
        if (memberInfos == null) {
            memberInfos = new ArrayList<MemberInfoEntity>();
        }
        setResult(RESULT_CANCELED, new Intent().putExtra("isAlert", false));
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.member_list_title);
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
        listView = (ListView) findViewById(R.id.lv_member_list);
        deleteButton = (Button) findViewById(R.id.btn_member_list_delete);
        deleteButton.setVisibility(isMaster ? View.VISIBLE : View.GONE);
        showMembers();
    }

    private void showMembers() {
        Gson gson = new Gson();
        members.clear();
        for (MemberInfoEntity info : memberInfos) {
            members.add(gson.fromJson(gson.toJson(info), MemberDeleteEntity.class));
        }
        adapter = new GroupMemberAdapter(this, members, deleteMode ? "0" : "1");
        listView.setAdapter(adapter);
    }

    @Override
    protected void setListeners() {
        deleteButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (deleteMode && !"0".equals(memberInfos.get(position).getIsMaster())) {
                    members.get(position).setFlag(!members.get(position).isFlag());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.btn_member_list_delete) {
            return;
        }
        if (!deleteMode) {
            deleteMode = true;
            deleteButton.setText(R.string.member_list_delete_confirm);
            showMembers();
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).isFlag()) {
                ids.append(ids.length() > 0 ? "," : "").append(memberInfos.get(i).getId());
            }
        }
        if (ids.length() == 0) {
            ToastUtil.showToastResource(this, R.string.member_list_none_selected);
            return;
        }
        HttpUtils.post("/group/member/delete/" + groupId).addParams("userId", KYunHealthApplication.getInstance().getLoginId())
                .addParams("memberIds", ids.toString()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToastResource(MemberListActivity.this, R.string.default_toast_net_request_failed);
            }

            @Override
            public void onResponse(String response, int id) {
                BaseEntity<Object> entity = new Gson().fromJson(response, new TypeToken<BaseEntity<Object>>() {
                }.getType());
                if (entity != null && "200".equals(entity.getCode())) {
                    setResult(RESULT_OK, new Intent().putExtra("isAlert", true));
                    finish();
                } else {
                    ToastUtil.showToast(MemberListActivity.this, entity == null ? "" : entity.getDescription());
                }
            }
        });
    }
}
