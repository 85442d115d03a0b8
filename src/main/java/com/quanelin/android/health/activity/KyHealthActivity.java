/*
 * Shows the user's health reports grouped by year in an expandable list and opens a tapped report
 * in WebTestItem_activity. onResume calls autoRefresh on the pull-to-refresh frame, whose handler
 * from setListeners calls requestHealthReports; a manual pull takes the same path. The response is
 * sorted newest first by end date and cut into groups by the first four characters of that date.
 * The groups go both to the adapter and to historyGroups, which the child click listener indexes.
 * An empty result hides the list and shows the empty view; errors and non-"200" codes only show a
 * toast.
 */
package com.quanelin.android.health.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.HealthReportAdapter;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.BaseHistoryEntity;
import com.quanelin.android.health.entity.KyHealthEntity;
import com.quanelin.android.health.widget.RefreshHeaderView;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.view.loadmore.LoadMoreListLayout;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Call;

/**
 * 我的健康报告页面
 *
 */
public class KyHealthActivity extends BaseActivity {

	private ImageView postImage;
	private TextView postText;
	private ExpandableListView listView;
	private ImageView emptyImage;
	private TextView emptyText;
	private LinearLayout emptyLayout;
	private KYunHealthApplication app;
	private LoadMoreListLayout loadMoreContainer;
    private List<KyHealthEntity> entities;
    private HealthReportAdapter adapter;
	private PtrFrameLayout ptrFrame;
	//添加数据集合
	List<BaseHistoryEntity<KyHealthEntity>> historyGroups = new ArrayList<BaseHistoryEntity<KyHealthEntity>>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_ky_health;
	}

	@Override
	protected void setupViews() {
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("我的健康报告");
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
		app=KYunHealthApplication.getInstance();
		entities=new ArrayList<KyHealthEntity>();
		//健康报告
		ptrFrame=(PtrFrameLayout) findViewById(R.id.ptr_frame_layout);
		listView=(ExpandableListView) findViewById(R.id.listview_glycosylated_hemoglobin);
		adapter = new HealthReportAdapter(this, "年健康报告",R.drawable.each_history_group_left_ic_selector, R.color.listitem_each_history_group_content_text_color,R.drawable.each_history_group_middle_ic_selector,R.drawable.each_history_group_right_ic_selector);
		listView.setAdapter(adapter);
		postImage=(ImageView) findViewById(R.id.iv_post);
		postText=(TextView) findViewById(R.id.tv_post);
		emptyLayout=(LinearLayout) findViewById(R.id.ll_empty);
		emptyImage=(ImageView) findViewById(R.id.iv_nullData);
		emptyText=(TextView) findViewById(R.id.tv_opened_customers_empty_view);
    	//处理点击事件
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			// Returning true marks the click as handled; the extras other than title, url and
			// sharePoint are passed as empty strings.
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			 Intent intent=new Intent(KyHealthActivity.this,WebTestItem_activity.class);
			 intent.putExtra("title", "我的健康报告");
			 intent.putExtra("url", historyGroups.get(groupPosition).getData().get(childPosition).getUrl());
			 intent.putExtra("isCollect", "");
			 intent.putExtra("collectUrl", "");
			 intent.putExtra("cancelcollectUrl", "");
			 intent.putExtra("itemId", "");
			 intent.putExtra("sharePoint", "0");
			 startActivity(intent);	
				return true;
			}
			 });
	}

	@Override
	protected void setListeners() {

		//添加下拉刷新部分代码
		ptrFrame.setLoadingMinTime(1000);
		RefreshHeaderView header=new RefreshHeaderView(this);
		ptrFrame.setHeaderView(header);
		ptrFrame.addPtrUIHandler(header);
		ptrFrame.setPtrHandler(new PtrHandler()
		{
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout arg0, View arg1, View arg2) 
			{
				// A pull starts a refresh only when the list is already scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(arg0, listView,arg2);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout arg0)
			{
				requestHealthReports();
			}
		});
	}
	//请求服务器健康报告
    private void requestHealthReports(){
    	HttpUtils.get("/report/health/"+app.getLoginId()).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
			    // Failures close the header and show a toast, leaving any groups already on
			    // screen.
			    ptrFrame.refreshComplete();
			    DebugLog.logLongError("zcy", "erro");
			    ToastUtil.showToastResource(KyHealthActivity.this, R.string.default_toast_net_request_failed);
			}
			
			@Override
			public void onResponse(String response, int id) {
			DebugLog.logLongError("zcy", "健康报告"+response);
			// The header is closed before parsing, so it closes on every outcome.
			ptrFrame.refreshComplete();
			Gson gson=new Gson();
			BaseEntity<List<KyHealthEntity>> entity = HttpUtils.parse(response, new TypeToken<BaseEntity<List<KyHealthEntity>>>(){}.getType());
			DebugLog.logLongError("zcy",response);
			// Gson returns null for an empty body, and a body that is not JSON is taken as null too.
			if(entity==null){
			    ToastUtil.showToastResource(KyHealthActivity.this, R.string.default_toast_server_back_error);
			}else {
			    if("200".equals(entity.getCode())){
				    if(entity.getDetail() != null && entity.getDetail().size() > 0){
					  // 请求一次数据后才能显示内容
					  ptrFrame.setVisibility(View.VISIBLE);
					  emptyLayout.setVisibility(View.GONE);
                      List<KyHealthEntity> list=entity.getDetail();
                      // End dates are compared as strings, which gives newest-first order when
                      // they begin with a fixed-width year. getEndDate must not be null for any
                      // entry, or the comparison throws.
                      Collections.sort(list, new Comparator<KyHealthEntity>() {
                        @Override
                        public int compare(KyHealthEntity lhs, KyHealthEntity rhs) {
                       //按结束日期倒序
                          return (rhs.getEndDate()).compareTo(lhs.getEndDate());
                       }
                     });
                         // The loop walks the sorted list once and opens a new group whenever the
                         // first four characters of the end date change. For example,
                         // "2021-05-01", "2021-01-10", "2020-07-03" give group "2021" with two
                         // reports and group "2020" with one. Each end date needs at least four
                         // characters, or substring throws.
                         String thisDate = null;
                     	 //新建一个数组，存放每个成员的数据
                         List<KyHealthEntity> everyGroupData = null;
                         List<BaseHistoryEntity<KyHealthEntity>> groups = new ArrayList<BaseHistoryEntity<KyHealthEntity>>();
                         BaseHistoryEntity<KyHealthEntity> group = null;
                         for(int i=0;i <list.size();i++){
                           	 if(thisDate != null && thisDate.equals(list.get(i).getEndDate().substring(0,4))){
                               //所在组不发生变化，继续添加数据

                           	 }else{
                                 // At i == 0 no group is open yet, so nothing is closed; later, a
                                 // changed prefix closes the previous group before the new one
                                 // starts.
                                 if(i != 0){
                                 	//不是最后一组
                                 	group.setData(everyGroupData);
                                   groups.add(group);
                                 }
                               //下一组
                                thisDate = list.get(i).getEndDate().substring(0,4);
                               //初始化组对象
                                group = new BaseHistoryEntity<KyHealthEntity>();
                                everyGroupData = new ArrayList<KyHealthEntity>();
                                group.setDate(thisDate);
                            }
                                everyGroupData.add(list.get(i));
                            // The last entry closes whatever group is open, which for a one-item
                            // list is the group opened at i == 0.
                            if(i == (list.size() -1)){
                               	//最后一组
                               	    group.setData(everyGroupData);
                                    groups.add(group);
                                }
                           }
                             // clearData before appendData replaces the old groups instead of
                             // adding to them. expandGroup(0) has a group to open here, because
                             // list was non-empty.
                             adapter.clearData();
		        	         adapter.appendData(groups);
		        	         listView.expandGroup(0);
		        	         historyGroups.clear();
		        	         historyGroups.addAll(groups);  	
				    }else{
				    	//隐藏列表
				    	ptrFrame.setVisibility(View.GONE);
				    	//显示空数据界面
				    	emptyLayout.setVisibility(View.VISIBLE);
				  }
				}else{
				    // A non-"200" code leaves the list and the empty view as they were and shows
				    // the server's description.
				    ToastUtil.showToast(KyHealthActivity.this,entity.getDescription());
				}
			}
			}
		});
    }
	@Override
	protected void loadData() {
		
	}
	@Override
	public void onClick(View v) {
		
	}
	/**
	 * Each return to this screen reloads the reports through autoRefresh. It needs ptrFrame from
	 * initViews and the refresh handler from setListeners to be in place already.
	 */
	@Override
	protected void onResume() {
		//自动刷新以请求健康报告数据
		ptrFrame.autoRefresh();
		super.onResume();
	}
}
