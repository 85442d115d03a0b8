package com.quanelin.android.health.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.GroupMemberAdapter;
import com.quanelin.android.health.entity.MemberDeleteEntity;
import com.quanelin.android.health.entity.MemberInfoEntity;
import com.quanelin.android.health.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 群成员：extras memberList、isMaster、groupId；群主可选中成员删除，删除后返回 isAlert=true
 */
public class MemberListActivity extends GroupEditActivity {

    private ListView listView;
    private Button deleteButton;
    private ArrayList<MemberInfoEntity> memberInfos;
    /**
     * Kept index-aligned with memberInfos. Item clicks and the delete loop use the same position
     * in both lists.
     */
    private ArrayList<MemberDeleteEntity> members = new ArrayList<MemberDeleteEntity>();
    private GroupMemberAdapter adapter;
    private boolean isMaster;
    private boolean deleteMode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_list;
    }

    @Override
    protected void setupViews() {
        // Master only when the extra is the string "0". Any other value, or none, hides the delete
        // button.
        isMaster = "0".equals(getIntent().getStringExtra("isMaster"));
        memberInfos = getIntent().getParcelableArrayListExtra("memberList");
        // A missing member list shows an empty list.
        if (memberInfos == null) {
            memberInfos = new ArrayList<MemberInfoEntity>();
        }
        setupGroupViews(R.string.member_list_title);
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.lv_member_list);
        deleteButton = (Button) findViewById(R.id.btn_member_list_delete);
        deleteButton.setVisibility(isMaster ? View.VISIBLE : View.GONE);
        showMembers();
    }

    /**
     * Rebuilds the copies through a Gson round trip, which drops every selection flag. The adapter
     * gets "0" in delete mode and "1" otherwise.
     */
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
                // Taps toggle a row only in delete mode. Rows whose isMaster is "0" can never be
                // selected.
                if (deleteMode && !"0".equals(memberInfos.get(position).getIsMaster())) {
                    members.get(position).setFlag(!members.get(position).isFlag());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.btn_member_list_delete) {
            return;
        }
        // The first tap only enters delete mode; the second tap submits the selection.
        if (!deleteMode) {
            deleteMode = true;
            deleteButton.setText(R.string.member_list_delete_confirm);
            showMembers();
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).isFlag()) {
                // Selected ids are comma-joined with no trailing comma, so ids 3 and 7 give "3,7".
                ids.append(ids.length() > 0 ? "," : "").append(memberInfos.get(i).getId());
            }
        }
        if (ids.length() == 0) {
            ToastUtil.showToastResource(this, R.string.member_list_none_selected);
            return;
        }
        // With no button passed, the delete button stays enabled while the request runs.
        submit("/group/member/delete/", "memberIds", ids.toString(), null);
    }
}
