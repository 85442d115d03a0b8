package com.quanelin.android.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.PushMessageAdapter;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.db.DataBaseManager;
import com.quanelin.android.health.db.NotiMessageTableItem;
import com.quanelin.android.health.entity.PushMessageEntity;
import com.quanelin.android.health.utils.NumberUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.view.ActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息：登录用户收到的推送消息（NOTIMESSAGE表），点击后标为已读并打开消息对应的页面
 */
public class MyMessageActivity extends BaseActivity {

    private ActionBar actionBar;
    private ListView listView;
    private TextView emptyView;
    /**
     * items and messages are parallel lists: row n shows messages[n], built from items[n], and the
     * click handler reads items by the adapter position. Both must be filled together and in the
     * same order.
     */
    private List<NotiMessageTableItem> items = new ArrayList<NotiMessageTableItem>();
    /**
     * The adapter holds this same list object, so loadData refills it in place rather than
     * replacing it.
     */
    private List<PushMessageEntity> messages = new ArrayList<PushMessageEntity>();
    private PushMessageAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_message;
    }

    @Override
    protected void setupViews() {
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.my_message_title);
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
        listView = (ListView) findViewById(R.id.lv_my_message);
        emptyView = (TextView) findViewById(R.id.tv_my_message_empty);
        listView.setEmptyView(emptyView);
        adapter = new PushMessageAdapter(this, messages);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The database and the badge count are updated only when the item is still unread.
                // The message opens either way.
                NotiMessageTableItem item = items.get(position);
                if (item.isUnread()) {
                    item.setUnread(false);
                    DataBaseManager.getInstance().UpdateNotiMessageIsUnread(item);
                    NumberUtils.update(MyMessageActivity.this);
                }
                openMessage(item);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the page, so read flags and newly stored messages show up.
        loadData();
    }

    @Override
    protected void loadData() {
        items.clear();
        messages.clear();
        String loginId = KYunHealthApplication.getInstance().getLoginId();
        // Without a login id both lists stay empty and the list view shows the empty view.
        if (!StringValidator.isEmptyOrNull(loginId)) {
            items.addAll(DataBaseManager.getInstance().getNotiMessageListData(loginId));
        }
        Gson gson = new Gson();
        for (NotiMessageTableItem item : items) {
            // Gson maps the date, title and status properties onto PushMessageEntity, so these
            // keys must match its fields.
            JsonObject json = new JsonObject();
            json.addProperty("date", String.valueOf(item.getDate()));
            json.addProperty("title", item.getContent());
            // 未读消息显示标记
            json.addProperty("status", item.isUnread() ? 1 : 0);
            messages.add(gson.fromJson(json, PushMessageEntity.class));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 与通知栏点开推送消息时去同样的页面
     */
    private void openMessage(NotiMessageTableItem item) {
        Bundle bundle = new Bundle();
        Class<?> target = null;
        String module = item.getModule();
        // A url wins over any module. A null or unknown module opens nothing.
        if (!StringValidator.isEmptyOrNull(item.getUrl())) {
            bundle.putString("url", item.getUrl());
            target = WebViewActivity.class;
        } else if ("everyday".equals(module)) {
            bundle.putInt("position", 2);
            target = MainActivity.class;
        } else if ("plan".equals(module)) {
            bundle.putInt("position", 1);
            target = MainActivity.class;
        } else if ("survey".equals(module)) {
            target = CHQActivity.class;
        } else if ("point".equals(module)) {
            target = MyPointActivity.class;
        } else if ("vip".equals(module)) {
            target = BeOpenedHealthConsultantActivity.class;
        } else if ("group".equals(module)) {
            target = MyGroupActivity.class;
        } else if (module != null && module.startsWith("group")) {
            bundle.putString("groupId", item.getGroupId());
            bundle.putString("positionDate", item.getPostionDate());
            if ("groupSportDayRank".equals(module)) {
                bundle.putInt("position", 1);
            } else if ("groupSportWeekRank".equals(module)) {
                bundle.putInt("position", 2);
            } else if ("groupSportMonthRank".equals(module)) {
                bundle.putInt("position", 3);
            }
            target = GroupRankingActivity.class;
        }
        if (target != null) {
            Intent intent = new Intent(this, target);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {

    }
}
