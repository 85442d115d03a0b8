/*
 * Shows the logged-in user's record list, fetched by POST from /rest/medicalRecord/list with the
 * login id, in a ListView, and opens a tapped record in WebViewActivity. onCreateView builds the
 * list and adapter and then starts the first fetch. After that, setUserVisibleHint fetches again
 * each time the fragment turns visible. Each fetch callback overwrites the shared cases list in
 * place and shows or hides the empty view. The fragment also reports page start and end to Umeng
 * analytics and forwards activity results to the Umeng share API.
 */
package com.quanelin.android.health.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.WebViewActivity;
import com.quanelin.android.health.adapter.CaseAdapter;
import com.quanelin.android.health.entity.ServerBaseEntity;
import com.quanelin.android.health.entity.CaseEntity;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.utils.UmengShareUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class CaseFragment extends Fragment {
    /**
     * Starts true and is set false in onCreateView, so setUserVisibleHint triggers a fetch only
     * once a view and adapter exist; visibility changes before that request nothing.
     */
    private boolean viewReady = true;
    /**
     * Stays false until onCreate, so visibility hints delivered before creation send no analytics
     * events.
     */
    private boolean statsEnabled = false;
    private KYunHealthApplication app;

    /**
     * The adapter is given this same list instance, so each fetch must change it in place rather
     * than assign a new list.
     */
    private List<CaseEntity> cases;
    private CaseAdapter adapter;
    LinearLayout emptyView;

    public CaseFragment() {
        // Required empty public constructor
    }

    public static CaseFragment newInstance() {
        CaseFragment fragment = new CaseFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statsEnabled = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Runs before super so the fetch starts as the page turns visible; while viewReady is
        // still true, meaning no view yet, nothing is requested.
        if (isVisibleToUser && !viewReady) {
            onVisible();
        }
        super.setUserVisibleHint(isVisibleToUser);
        if (statsEnabled) {
            if (isVisibleToUser) {
                MobclickAgent.onPageStart("CaseFragment");
            } else {
                MobclickAgent.onPageEnd("CaseFragment");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewReady = false;
        // Cached for the click handler, which reads the share and login names from it.
        app = KYunHealthApplication.getInstance();
        View view = inflater.inflate(R.layout.fragment_case, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        emptyView = (LinearLayout)view.findViewById(R.id.ll_empty);
        ListView listView = (ListView) view.findViewById(R.id.listview_case);
        // cases and adapter must exist before onVisible below, because its callback writes to
        // both.
        cases = new ArrayList<>();
        adapter = new CaseAdapter(getActivity(),cases);
        listView.setAdapter(adapter);
        // First fetch happens on view creation, whatever the visibility; later visible hints fetch
        // again.
        onVisible();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                Bundle b=new Bundle();
                b.putString("title", "病历详情");
                b.putString("useSelfTitle", "我的病历病程");
                // The row position maps straight to the adapter's record, whose URL becomes the
                // page the web activity opens.
                b.putString("url", adapter.getCase(i).getUrl());
                // The name extra falls back to the login name when the share real name is null or
                // empty.
                if (!StringValidator.isEmptyOrNull(app.getShareRealName())) {
                    b.putString("name",app.getShareRealName());
                }else {
                    b.putString("name",app.getLoginName());
                }
                b.putString("TAG","0");
                intent.putExtras(b);
                startActivity(intent);
            }
        });

    }

    private void onVisible(){
        DebugLog.logLongError("zcy", "getData");
        // Each call posts the current login id, and each successful non-empty reply overwrites the
        // whole list.
        HttpUtils.post("/rest/medicalRecord/list")
                .addParams("userId", KYunHealthApplication.getInstance().getLoginId())
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                // A malformed, null or empty body leaves entity null and is treated as a failed
                // request.
                ServerBaseEntity<List<CaseEntity>> entity = HttpUtils.parse(response,new TypeToken<ServerBaseEntity<List<CaseEntity>>>(){}.getType());
                DebugLog.logLongError("zcy", "病例" + response);
                if (entity == null) {
                    ToastUtil.showToastResource(getContext(), R.string.default_toast_net_request_failed);
                    return;
                }
                // Only the status "success" updates the list; any other status shows the server's
                // error message as a toast.
                if ("success".equals(entity.getStatus())) {
                    if (entity.getData() != null && entity.getData().size() > 0) {
                        // Clear then addAll keeps the adapter's list reference valid; for example,
                        // a later fetch returning 3 records leaves exactly those 3 on screen.
                        cases.clear();
                        cases.addAll(entity.getData());
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.GONE);
                    }else {
                        DebugLog.logLongError("zcy", "暂无数据");
                        // The earlier items stay in the list.
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }else {
                    DebugLog.logLongError("zcy", "请求失败" + entity.getErrorMsg());
                    ToastUtil.showToast(getContext(), entity.getErrorMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                ToastUtil.showToastResource(getContext(), R.string.default_toast_net_request_failed);
            }
        });
    }


    @Override
    public void onResume() {
        // Also closes any progress dialog the share utility left open when returning to this
        // screen.
        super.onResume();
        //友盟分享
        UmengShareUtil.dismissProgressDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Umeng share API so share flows started from this fragment can
        // finish.
        UMShareAPI.get(getContext()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KYunHealthApplication.getAccountManager().watch(this);
    }

}
