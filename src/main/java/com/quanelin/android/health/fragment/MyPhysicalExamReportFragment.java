/*
 * Shows the logged-in user's physical-exam reports as a grouped, expandable list that the user can
 * pull down to refresh. Every refresh ends up in loadReport, which fetches the reports for the
 * current login id and parses the JSON with Gson. On success it refills both the adapter and the
 * local reports list, or shows the empty view when nothing comes back. Tapping a child row opens
 * either a web page or a report viewer, depending on that entry's flag. The boolean fields
 * viewCreated, dataLoaded and the static needsRefresh decide when a refresh is started again.
 */
package com.quanelin.android.health.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.AddTJReportActivity;
import com.quanelin.android.health.activity.KYReportShowAcitity;
import com.quanelin.android.health.activity.WebTestItem_activity;
import com.quanelin.android.health.adapter.ReportAdapter;
import com.quanelin.android.health.base.LazyFragment;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.BaseHistoryEntity;
import com.quanelin.android.health.entity.ReportEntity;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.widget.RefreshHeaderView;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MyPhysicalExamReportFragment extends LazyFragment {

    @BindView(R.id.listview_glycosylated_hemoglobin)
    ExpandableListView expandableListView;
    @BindView(R.id.ptr_frame_layout)
    PtrFrameLayout mPtrFrameLayout;
    @BindView(R.id.rl_post_report)
    RelativeLayout rl_post_report;
    @BindView(R.id.ll_empty)
    LinearLayout ll_empty;
    private  boolean viewCreated;//View已经创建

    private ReportAdapter adapter;
    private KYunHealthApplication app;
    /**
     * Mirrors the data given to the adapter, in the same order; the child-click handler indexes it
     * by group and child position, so it must be replaced together with the adapter data.
     */
    private List<BaseHistoryEntity<ReportEntity>> reports = new ArrayList<>();
    /**
     * Static, so every instance shares it. It is cleared on each response that reaches onResponse,
     * and onResume starts a refresh while it is still set.
     */
    public static boolean needsRefresh = false;
    private Unbinder unbinder;
    /**
     * Set on any response that reaches onResponse, including non-200 codes and unparsable JSON. It
     * is cleared in onDestroyView, so a rebuilt view loads again.
     */
    private boolean dataLoaded;

    public static   MyPhysicalExamReportFragment newInstance() {
        return new MyPhysicalExamReportFragment();
    }
    private   boolean initialized = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialized = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_glycosylated_hemoglobin, container, false);
        unbinder = ButterKnife.bind(this,view);
        // Must run after binding, because initViews uses the bound views.
        initViews();
        viewCreated = true;
        // viewCreated is set first, or lazyLoad would return without refreshing.
        lazyLoad();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(!initialized){

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(needsRefresh)
            mPtrFrameLayout.autoRefresh();
    }

    private void initViews() {
        app = KYunHealthApplication.getInstance();
        adapter = new ReportAdapter(getActivity(), "年 体检报告",R.drawable.each_history_group_left_ic_selector, R.color.listitem_each_history_group_content_text_color, R.drawable.each_history_group_middle_ic_selector, R.drawable.each_history_group_right_ic_selector);

        // header
        mPtrFrameLayout.setLoadingMinTime(1000);
        // The header is both the header view and a UI handler, so it is told about pull and
        // refresh state changes.
        final RefreshHeaderView headerView = new RefreshHeaderView(getActivity());
        mPtrFrameLayout.setHeaderView(headerView);
        mPtrFrameLayout.addPtrUIHandler(headerView);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only starts a refresh when the list cannot scroll further up; the list is
                // checked instead of the passed content view.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, expandableListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The refresh starts here on every path: a manual pull or autoRefresh from
                // initViews, onResume or lazyLoad.
                loadReport();
            }
        });
        expandableListView.setAdapter(adapter);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                // Flag "1" opens the entry's url in the web activity with empty collect fields.
                // Any other flag, including null, opens the report viewer.
                if("1".equals(reports.get(groupPosition).getData().get(childPosition).getFlag())) {
                    Intent intent = new Intent(getActivity(), WebTestItem_activity.class);
                    intent.putExtra("title", reports.get(groupPosition).getData().get(childPosition).getTitle());
                    intent.putExtra("url", reports.get(groupPosition).getData().get(childPosition).getUrl());
                    intent.putExtra("isCollect", "");
                    intent.putExtra("collectUrl", "");
                    intent.putExtra("cancelcollectUrl", "");
                    intent.putExtra("itemId", "");
                    intent.putExtra("sharePoint","0");
                    intent.putExtra("sharetitle","体检报告");
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), KYReportShowAcitity.class);
                    DebugLog.logLongError("dbg","tjtitle"+reports.get(groupPosition).getData().get(childPosition).getTitle());
                    intent.putExtra("title", reports.get(groupPosition).getData().get(childPosition).getTitle());
                    // The viewer receives the entry's photos as its showUrl extra, plus the report
                    // id.
                    intent.putExtra("showUrl", reports.get(groupPosition).getData().get(childPosition).getPhotos());
                    intent.putExtra("reportId", reports.get(groupPosition).getData().get(childPosition).getId());
                    startActivity(intent);
                }
                // Returning true consumes the click.
                return true;
            }
        });
        rl_post_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), AddTJReportActivity.class));
            }
        });
        // first refreshing
        mPtrFrameLayout.autoRefresh();
    }
    /**
     * Sends a GET to /report/physical/ plus the login id, for example "/report/physical/42" for
     * login id 42. Each outcome calls refreshComplete so the header stops spinning.
     */
    private void loadReport() {
        DebugLog.logLongError("dbg","userId"+app.getLoginId());
        HttpUtils.get("/report/physical/" + app.getLoginId())
                .build()
                .execute(new StringCallback() {
                  @Override
                  public void onError(Call call, Exception e, int id) {
                    // Unbinding nulls the bound views, so a response that arrives after
                    // onDestroyView is dropped here.
                    if (mPtrFrameLayout == null) return;
                    mPtrFrameLayout.refreshComplete();
                    ToastUtil.showToastResource(getActivity(), R.string.default_toast_net_request_failed);
                  }

                  @Override
                  public void onResponse(String json, int id) {
                    if (mPtrFrameLayout == null) return;
                    // The flags are set before the body is parsed, so even a failed parse marks
                    // the data as loaded and clears needsRefresh.
                    needsRefresh = false;
                    dataLoaded = true;
                    mPtrFrameLayout.refreshComplete();
                    Gson gson = new Gson();
                    BaseEntity<List<BaseHistoryEntity<ReportEntity>>> response;
                    try {
                      // The TypeToken keeps the nested generic type so Gson builds ReportEntity
                      // objects rather than maps. Malformed JSON becomes null and takes the first
                      // branch.
                      response = gson.fromJson(json,
                            new TypeToken<BaseEntity<List<BaseHistoryEntity<ReportEntity>>>>() {
                            }.getType());
                    } catch (JsonSyntaxException e) {
                      response = null;
                    }
                    DebugLog.logLongError("dbg",json);
                    if (response == null) {
                      ToastUtil.showToastResource(getActivity(), R.string.ky_toast_net_failed_again);
                    } else if ("200".equals(response.getCode())) {
                      if (response.getDetail() != null&&response.getDetail().size()>0) {
                        mPtrFrameLayout.setVisibility(View.VISIBLE);
                        ll_empty.setVisibility(View.GONE);
                        adapter.clearData();
                        // The adapter is cleared first so repeated refreshes do not stack
                        // duplicate groups.
                        adapter.appendData(response.getDetail());
                        // Safe because this branch requires at least one group.
                        expandableListView.expandGroup(0);
                        reports.clear();
                        reports.addAll(response.getDetail());
                      } else {
                          // An empty or missing detail hides the whole refresh layout and shows
                          // ll_empty in its place.
                          mPtrFrameLayout.setVisibility(View.GONE);
                          ll_empty.setVisibility(View.VISIBLE);
                      }
                    } else {
                        ToastUtil.showToast(getActivity(), response.getDescription());
                    }
                  }
                });
    }
    @Override
    protected void onInvisible() {
    }



  @Override
  public void onDestroyView() {
    // Resetting both flags makes lazyLoad load again for the next view this fragment creates.
    dataLoaded = false;
    viewCreated = false;
    unbinder.unbind();
    super.onDestroyView();
  }

  @Override
  protected void lazyLoad() {
      // A refresh starts only when the view exists, the inherited visible flag is set, and no
      // response has arrived yet for this view.
      if(viewCreated&&visible&&!dataLoaded)
        mPtrFrameLayout.autoRefresh();
  }
}
