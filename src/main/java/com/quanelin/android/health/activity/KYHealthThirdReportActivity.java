/*
 * Shows a pull-to-refresh list of third-party questionnaires for the logged-in user and opens a
 * tapped one in WebTestItem_activity. initViews builds the refresh header, the list and its
 * adapter. requestReports runs on every onResume and on each pull, and fetches the list by login
 * id. On a "200" code with a non-empty detail, it replaces the shared list and redraws it. The
 * activity's reports list and the adapter's entities field are the same ArrayList object, so the
 * click handler reads exactly the rows the adapter shows.
 */
package com.quanelin.android.health.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.ThirdReportEntity;
import com.quanelin.android.health.widget.RefreshHeaderView;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 第三方问卷列表界面
 */
public class KYHealthThirdReportActivity extends BaseActivity {

    private ActionBar actionBar;//标题栏
    private ListView listView;
    private PtrFrameLayout ptrFrameLayout;
    private ThirdReportAdapter adapter;
    /**
     * Created once in initViews and handed to the adapter, which keeps the same reference; it is
     * only refilled through adapter.entities in requestReports.
     */
    private ArrayList<ThirdReportEntity> reports;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        //每次回退显示此活动都需要重新请求
        requestReports();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kyun_activity_more_report;
    }

    @Override
    protected void setupViews() {
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("第三方问卷");
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public void onAction(View v) {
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
        actionBar.setViewPlusVisibility(true);
        listView = (ListView) findViewById(R.id.kyun_health_more_list_view);
        ptrFrameLayout = (PtrFrameLayout) findViewById(R.id.ptr_frame_layout_third_psqs);
        // The refresh header stays shown for at least 1000 ms, even when the response arrives
        // sooner.
        ptrFrameLayout.setLoadingMinTime(1000);
        RefreshHeaderView header = new RefreshHeaderView(this);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        //下拉刷新监听
        ptrFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when listView cannot scroll further up; in the
                // middle of the list the gesture scrolls the list instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestReports();
            }
        });
        reports = new ArrayList<>();

        adapter = new ThirdReportAdapter(this, reports);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // A row with a null or empty url ignores the tap; the other fields are passed as
                // they are and may be null.
                if (!StringValidator.isEmptyOrNull(reports.get(position).getUrl())) {
                    intent.putExtra("url", reports.get(position).getUrl());
                    intent.putExtra("shareContent", reports.get(position).getDescription());
                    intent.putExtra("title", reports.get(position).getName());
                    intent.putExtra("shareImgUrl", reports.get(position).getImage());
                    intent.putExtra("sharePoint", "0");
                    intent.setClass(getApplicationContext(), WebTestItem_activity.class);
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void loadData() {

    }

    //请求第三方问卷列表数据
    private void requestReports() {

        //请求接口中参数中加入用户的id
        HttpUtils.get("/survey/third/" + KYunHealthApplication.getInstance().getLoginId())
                .build().execute(new StringCallback() {

            @Override
            public void onResponse(String response, int id) {

                DebugLog.logDebug("response:" + response);
                // The header is closed before parsing, so it closes on every response path,
                // including a parse failure or an error code.
                ptrFrameLayout.refreshComplete();
                BaseEntity<List<ThirdReportEntity>> entity = HttpUtils.parse(
                                response,
                                new TypeToken<BaseEntity<List<ThirdReportEntity>>>() {
                                }.getType());
                if (entity == null) {
                    ToastUtil.showToastResource(KYHealthThirdReportActivity.this,
                            R.string.default_toast_server_back_error);
                } else {
                    if ("200".equals(entity.getCode())) {

                        if (entity.getDetail() != null
                                && entity.getDetail().size() > 0) {
                            // Rows are replaced only when detail has at least one entry; a null or
                            // empty detail leaves the rows already shown. Clearing
                            // adapter.entities also empties reports, since both are the same list.
                            adapter.entities.clear();
                            adapter.entities.addAll(entity.getDetail());
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Any code other than "200" shows the server's description text as the
                        // toast.
                        ToastUtil.showToast(
                                KYHealthThirdReportActivity.this, entity.getDescription());
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Network or HTTP failures also close the header before the toast, and they leave
                // the current rows unchanged.
                ptrFrameLayout.refreshComplete();
                ToastUtil.showToastResource(
                        KYHealthThirdReportActivity.this,
                        R.string.default_toast_server_back_error);
            }

        });
    }

    /**
     * 第三方问卷适配器
     */
    class ThirdReportAdapter extends BaseAdapter {
        /**
         * Used for Glide requests and to obtain the inflater.
         */
        private Context context;
        public LayoutInflater inflater;
        /**
         * Same ArrayList as the activity's reports; getCount and getView index into it directly.
         */
        ArrayList<ThirdReportEntity> entities;

        public ThirdReportAdapter(Context context, ArrayList<ThirdReportEntity> entities2) {
            super();
            this.context = context;
            this.entities = entities2;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return entities.size();

        }

        @Override
        public Object getItem(int position) {

            // Returns the position itself, boxed as an Integer, rather than the entity.
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ThirdReportViewHolder holder = null;
            // A row is inflated only when the list offers no recycled view; otherwise the holder
            // stored in the tag is reused, so every field below must be set again for the new
            // position.
            if (convertView == null) {
                holder = new ThirdReportViewHolder();
                // Inflating with a null parent means the layout_ attributes on the item's root
                // element are not applied.
                convertView = inflater.inflate(R.layout.kyun_view_more_report_list_item, null);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.tv_third_report_item_title);
                holder.descriptionView = (TextView) convertView
                        .findViewById(R.id.tv_third_report_item_description);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.imgView_third_report_item);
                holder.stateView = (ImageView) convertView
                        .findViewById(R.id.imgView_third_report_item_state);
                convertView.setTag(holder);
            } else {
                holder = (ThirdReportViewHolder) convertView.getTag();
            }
            holder.titleView.setText(entities.get(position).getName());
            holder.descriptionView.setText(entities.get(position).getDescription());
            // The image load is skipped for an empty url, and the row shows the placeholder
            // picture instead.
            if (!TextUtils.isEmpty(entities.get(position).getImage())) {
                Glide.with(context)
                        .load(entities.get(position).getImage()).placeholder(R.drawable.home_img_assess).into(holder.imageView);
            } else {
                // Clearing first cancels any load still pending for this recycled ImageView, so an
                // image meant for an earlier row cannot land after the placeholder is set.
                Glide.clear(holder.imageView);
                holder.imageView.setImageResource(R.drawable.home_img_assess);
            }

            // Only a hasDone value of exactly "0" shows the state icon; null or any other value
            // hides it. The GONE branch is needed because a recycled row may still carry a visible
            // icon.
            if ("0".equals(entities.get(position).getHasDone())) {
                holder.stateView.setVisibility(View.VISIBLE);
            } else {
                holder.stateView.setVisibility(View.GONE);
            }

            return convertView;
        }

    }

    // END 自定义adapter
    //第三方问卷对应的Holder
    public class ThirdReportViewHolder {
        /**
         * Filled once when a row is inflated, then reached again through the row's tag.
         */
        public TextView titleView;
        public TextView descriptionView;
        public ImageView imageView;
        public ImageView stateView;
    }

}
