package com.quanelin.android.health.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.WebViewActivity;
import com.quanelin.android.health.adapter.FollowUpRecordAdapter;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.BaseHistoryEntity;
import com.quanelin.android.health.entity.FollowUpRecordEntity;
import com.quanelin.android.health.entity.FollowUpRecordListEntity;
import com.quanelin.android.health.entity.ServerBaseEntity;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 随访记录
 */
public class FollowUpRecordsFragment extends Fragment {
    /**
     * Follow-up records grouped by year in an expandable list. They load once when the view is
     * created, and again whenever the fragment becomes visible in a pager.
     */
    private FollowUpRecordAdapter recordAdapter;
    private TextView emptyText;
    /**
     * Starts true so a visibility hint that arrives before onCreateView does not start a load;
     * after the view exists, each visible hint reloads.
     */
    private boolean viewCreated = true;
    private boolean activityCreated = false;

    public static FollowUpRecordsFragment newInstance() {
        return new FollowUpRecordsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This is checked before super so the load runs on every hint to visible once the view
        // exists, because recordAdapter and emptyText are only set up by then.
        if (isVisibleToUser && !viewCreated) {
            loadFollowUpRecords();
        }

        super.setUserVisibleHint(isVisibleToUser);
        // Analytics are skipped for hints delivered before onCreate.
        if (activityCreated) {
            if (isVisibleToUser) {
                MobclickAgent.onPageStart("FollowUpRecordsFragment");
            } else {
                MobclickAgent.onPageEnd("FollowUpRecordsFragment");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewCreated = false;
        View rootView = inflater.inflate(R.layout.fragment_follow_up_records, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        ExpandableListView listView = (ExpandableListView) view.findViewById(R.id.listview_follow_up_records);

        recordAdapter = new FollowUpRecordAdapter(getActivity(), "年 随访记录", R.drawable.each_history_group_left_ic_selector,
                R.color.listitem_each_history_group_content_text_color,
                R.drawable.each_history_group_middle_ic_selector, R.drawable.each_history_group_right_ic_selector);
        listView.setAdapter(recordAdapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", recordAdapter.getChild(groupPosition, childPosition).getName());
                bundle.putString("url", recordAdapter.getChild(groupPosition, childPosition).getUrl());
                intent.putExtras(bundle);
                startActivity(intent);

                return true;
            }
        });

        View emptyView = view.findViewById(R.id.ll_empty);
        emptyText = (TextView) emptyView.findViewById(R.id.tv_empty_view);
        listView.setEmptyView(emptyView);

        // The first load happens here, since a visible hint may have come before the view existed
        // and been skipped.
        loadFollowUpRecords();
    }

    private void loadFollowUpRecords() {
        HttpUtils.post("/rest/followup/listFilled")
                .addParams("userId", KYunHealthApplication.getInstance().getLoginId()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToastResource(getActivity(), R.string.default_toast_net_request_failed);
            }

            @Override
            public void onResponse(String response, int id) {
                com.orhanobut.logger.Logger.d("response:" + response, new Object[0]);
                BaseEntity<List<BaseHistoryEntity<FollowUpRecordEntity>>> entity = parseResponse(response);

                // A null result means the response did not parse into an object, for example an
                // empty body.
                if (entity == null) {
                    ToastUtil.showToastResource(getActivity(), R.string.default_toast_server_back_error);
                } else {

                    if ("200".equals(entity.getCode())) {
                        if (entity.getDetail() != null) {
                            // The adapter is cleared before appending, so repeated loads from
                            // visibility changes do not duplicate groups.
                            recordAdapter.clearData();
                            recordAdapter.appendData(entity.getDetail());
                            recordAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // The server error goes into the empty view as well, so an empty list
                        // explains why it is empty.
                        emptyText.setText(entity.getDescription());
                        ToastUtil.showToast(getActivity(), entity.getDescription());

                    }

                }
            }
        });
    }

    /**
     * Converts the server format (status/errorMsg/data) into BaseEntity: status "success" becomes
     * code "200", anything else "201". Each year entry becomes a group whose date is the year and
     * whose children are its dtos. On success with null or empty data the detail is an empty list.
     */
    private BaseEntity<List<BaseHistoryEntity<FollowUpRecordEntity>>> parseResponse(String response) {
        ServerBaseEntity<List<FollowUpRecordListEntity>> baseEntity = 
                HttpUtils.parse(response, new TypeToken<ServerBaseEntity<List<FollowUpRecordListEntity>>>() {
                }.getType());


        BaseEntity<List<BaseHistoryEntity<FollowUpRecordEntity>>> newEntity = new
                BaseEntity<>();
        if (baseEntity == null) {
            newEntity = null;
        } else {
            newEntity.setCode("success".equals(baseEntity.getStatus()) ? "200" : "201");
            newEntity.setDescription(baseEntity.getErrorMsg());
            // On failure the detail stays unset, and the caller only reads the detail for code
            // "200".
            if ("success".equals(baseEntity.getStatus())) {
                List<FollowUpRecordListEntity> historyData = baseEntity.getData();
                List<BaseHistoryEntity<FollowUpRecordEntity>> datas = new ArrayList<>();

                if (historyData != null && historyData.size() > 0) {
                    for (int i = 0; i < historyData.size(); i++) {
                        BaseHistoryEntity<FollowUpRecordEntity> each = new BaseHistoryEntity<>();
                        each.setDate(historyData.get(i).getYear());
                        each.setData(historyData.get(i).getDtos());

                        datas.add(each);
                    }
                }

                newEntity.setDetail(datas);
            }
        }

        return newEntity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KYunHealthApplication.getAccountManager().watch(this);
    }
}
