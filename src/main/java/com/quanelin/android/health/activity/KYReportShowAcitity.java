/*
 * Shows a report's pictures as zoomable pages in a swipeable pager and lets the user delete the
 * report. The intent's showUrl is split on ";" into one ReportEntity per picture.
 * ReportPagerAdapter takes its count from that reports list and builds each page on demand through
 * createPageView, which loads the picture with Glide and adds an "n/total" footer. setupViews adds
 * a detail button shown only for long titles, and a delete button that confirms, posts the delete
 * by reportId and closes the screen on a "200" code.
 */
package com.quanelin.android.health.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import uk.co.senab.photoview.PhotoView;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.ReportEntity;
import com.quanelin.android.health.fragment.MyPhysicalExamReportFragment;
import com.quanelin.android.health.utils.DensityUtils;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.viewpager.ViewPagerFixed;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

//检查报告浏览activity
public class KYReportShowAcitity extends BaseActivity {
	private ViewPagerFixed viewPager;
	private ReportPagerAdapter pagerAdapter;
	private String[] urls; // 图片地址
	private ActionBar actionBar;
	/**
	 * Updated by pageListener on each page selection; its starting value 0 is the page selected
	 * first in initViews.
	 */
	private int currentPage = 0;
	private List<ReportEntity> reports = new ArrayList<ReportEntity>();
	private String showUrl = null;
	// 记录每个子页面的View
	private ArrayList<View> views = new ArrayList<View>();
	/**
	 * Overwritten from the intent in parseShowUrls and used as the last path segment of the delete
	 * request.
	 */
	private String reportId="";
	private String title="";
	
	// 解析传过来的图片地址
	private void parseShowUrls() {
		showUrl = getIntent().getStringExtra("showUrl");
		reportId=getIntent().getStringExtra("reportId");
		// showUrl must be present in the intent, since split is called on it directly.
		// String.split drops trailing empty pieces but keeps inner ones: "a.jpg;b.jpg;" gives 2
		// pages, while "a.jpg;;b.jpg" gives 3, the middle one with an empty photo that
		// createPageView leaves on the black background.
		urls = showUrl.split(";");
		// Clearing first means a repeated call rebuilds the list instead of appending to it.
		reports.clear();
		for (int i = 0; i < urls.length; i++) {
			ReportEntity item = new ReportEntity();
			item.setPhotos(urls[i]);
			reports.add(item);
		}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.act_zoom;
	}

	@Override
	protected void setupViews() {
		title=getIntent().getStringExtra("title");
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(title);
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
		
		//指标详解
		if(StringValidator.isEmptyOrNull(title)||title.length()<=10||StringValidator.isEmptyOrNull(title.substring(10))){
		}else{
		actionBar.setViewPlusVisibility(true);
		TextView btn = (TextView) findViewById(R.id.actionbar_plus);
		actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
			@Override
			public void onAction(View view) {
				Intent intent=new Intent(KYReportShowAcitity.this,TjTitleDeteilActivity.class);
				intent.putExtra("title",title);
				startActivity(intent);
			}
			
			@Override
			public int getIconRes() {
				return R.drawable.ky_title_detail_btn_bg_selector;
			}
		});
	}
		// The delete action is set for every title, outside the condition above.
		actionBar.setViewPlusTwoAction(new ActionBar.ActionBarAction() {

			@Override
			public void onAction(View v) {								
				deleteReport();
			}

			@Override
			public int getIconRes() {
				return R.drawable.button_selector_delete_picture;
			}
		});
	}

	@Override
	protected void initViews() {
		viewPager = (ViewPagerFixed) findViewById(R.id.viewpager);
		// ViewPager treats a limit below 1 as 1, so one page on each side of the current one is
		// still built.
		viewPager.setOffscreenPageLimit(0);
		// This must run before setAdapter, because the adapter reads reports for its count.
		parseShowUrls();
		pagerAdapter = new ReportPagerAdapter(views);
		viewPager.setOnPageChangeListener(pageListener);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentPage);

	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected void loadData() {

	}

	@Override
	public void onClick(View v) {

	}

	class ReportPagerAdapter extends PagerAdapter {
		private List<View> views = new ArrayList<View>();

		public ReportPagerAdapter(List<View> views) {
			super();
			this.views = views;
			reports.size(); 				
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page whenever
			// notifyDataSetChanged is called, instead of keeping existing pages.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a new view from createPageView, and the view itself is the key returned
			// to the pager; isViewFromObject therefore compares by identity.
			View view = createPageView(position, true);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
				// The page count follows reports, so an intent with one url gives exactly one
				// page.
				return reports.size();
		}

	}

	protected void deleteReport() {
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setTitleText("");
		dialog.setMessage(getString(R.string.toast_delete));
		dialog.setCancelText(getString(R.string.cancel));
		dialog.setConfirmText(getString(R.string.ok));
		dialog.show();
		dialog.setCancelListener(new ConfirmDialog.DialogClickListener() {
			@Override
			public void onClick(ConfirmDialog pDialog) {
				dialog.dismiss();
			}
		});
		dialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
			@Override
			public void onClick(ConfirmDialog pDialog) {				
				// Without a network the request is skipped and only a toast is shown. In both
				// cases the dialog is dismissed right away, before any server answer.
				if (NetworkUtils.isNetworkAvailable(KYReportShowAcitity.this)) {
					HttpUtils.post("/report/physical/delete/"+reportId)
							.build()						
							.execute(
									new StringCallback() {
										@Override
										public void onError(
												Call call,Exception e,int id) {
											e.printStackTrace();
											ToastUtil.showToastResource(
													KYReportShowAcitity.this,
													R.string.default_toast_net_request_failed);
										}

										@Override
										public void onResponse(String response, int id) {
											BaseEntity<Object> entity = HttpUtils.parse(
																response,
																new TypeToken<BaseEntity<Object>>() {
																}.getType());
											if (entity == null) {
												ToastUtil
													.showToastResource(
															KYReportShowAcitity.this,
															R.string.default_toast_server_back_error);
											} else {
												if ("200".equals(entity.getCode())) {
												  // On a "200" code this sets a static flag on
												  // MyPhysicalExamReportFragment and then closes the
												  // screen. Any other code keeps the screen open and
												  // shows two toasts: a fixed failure text, then the
												  // server's description.
												  MyPhysicalExamReportFragment.needsRefresh=true;
												  ToastUtil.showToast(getApplicationContext(), "删除成功!");
												  finish();
												} else {
												  ToastUtil.showToast(getApplicationContext(), "删除失败!");
												  ToastUtil
														.showToast(
																KYReportShowAcitity.this,
																entity.getDescription());
												}
											}
										}
										});
								} else {
								ToastUtil.showToastResource(getApplicationContext(),R.string.ky_toast_net_failed_again);
								}
				
				dialog.dismiss();
			}
		});
	}

	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int pos) {
			// Only records the selected index; no page is rebuilt here.
			currentPage = pos;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	private View createPageView(int position, boolean newView) {

		RelativeLayout.LayoutParams rlParamsFull = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout preRLayout = new RelativeLayout(this);
		preRLayout.setLayoutParams(rlParamsFull);

	
		// 加载网络上的图片
		PhotoView rawpic = new PhotoView(this);

		RelativeLayout.LayoutParams rlparmasPic = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		rawpic.setLayoutParams(rlparmasPic);
		rawpic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// The black color resource stays as the picture's content when there is no network or the
		// photo string is empty; otherwise Glide replaces it.
		rawpic.setImageResource(R.color.ky_color_black);
		if (NetworkUtils.isNetworkAvailable((Context) KYReportShowAcitity.this)) {
			if (!StringValidator.isEmptyOrNull(reports.get(position)
					.getPhotos())) {
				DebugLog.logLongError("zcy",reports.get(position).getPhotos());
				Glide.with(this)
						.load(reports.get(position).getPhotos()).fitCenter().placeholder(R.drawable.pic_loding)
						.into(rawpic);
				// The memory cache is cleared right after each load request is issued, so a
				// rebuilt page does not find its picture in memory.
				Glide.get(this).clearMemory();
			}
		} else {
			// With no network the page is still built and returned, showing only the black
			// background, together with a toast.
			ToastUtil.showToastResource((Context) KYReportShowAcitity.this,
					R.string.default_toast_net_request_failed);
		}
		rlparmasPic.addRule(RelativeLayout.CENTER_IN_PARENT);
		preRLayout.addView(rawpic, rlparmasPic);

		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);

		RelativeLayout mPageLly = new RelativeLayout(this);
		// 添加页脚
		rlParams.setMargins(0, 0, 0, DensityUtils.dp2px(this, 10.0F));
		mPageLly.setLayoutParams(rlParams);
		mPageLly.setBackgroundResource(R.drawable.bg_physical_browse);
		// These rules are added to rlParams after it is set on mPageLly. They still apply because
		// it is the same object, and the addView call without params below keeps it.
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mPageLly.setGravity(Gravity.CENTER);
		TextView tv = new TextView(KYReportShowAcitity.this);
		// Addition runs left to right, so position + 1 is summed as numbers before joining the
		// string: position 0 with 3 reports gives "1/3".
		tv.setText(position + 1 + "/" + reports.size());
		tv.setTextColor(Color.WHITE);
		mPageLly.addView(tv);
		
		   preRLayout.addView(mPageLly);
	
		return preRLayout;
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
	}
 }
