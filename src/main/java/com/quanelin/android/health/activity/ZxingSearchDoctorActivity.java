/*
 * Shows doctors matched to a scanned QR string in a paged pull-to-refresh list, filtered by
 * region, department, title and hospital level. The scan string comes from the launching intent's
 * extras, and without it the screen closes at once. loadData starts a refresh and two side
 * requests, and their results build the three filter popups. Picking a value in a popup updates
 * the filter fields and reloads page one, but only while no doctor request is running. Tapping a
 * doctor opens a detail screen for a result, and a pay status returned from it is passed on to
 * this screen's caller through finish.
 */
package com.quanelin.android.health.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.DoctorSearchAdapter;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.DoctorInfoEntity;
import com.quanelin.android.health.entity.DoctorTitleDepartmentMiddleEntity;
import com.quanelin.android.health.entity.PayProvinceSelectEntity;
import com.quanelin.android.health.entity.ServerBaseEntity;
import com.quanelin.android.health.utils.AreaDataLoader;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.view.DepartmentPopup;
import com.quanelin.android.health.view.SelectRegionPopup;
import com.quanelin.android.health.view.SelectTitleGradePopup;
import com.quanelin.android.health.view.loadmore.LoadMoreContainer;
import com.quanelin.android.health.view.loadmore.LoadMoreListLayout;
import com.quanelin.android.health.view.loadmore.LoadMoreListener;
import com.quanelin.android.health.widget.RefreshHeaderView;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;

/**
 * 二维码搜索医生
 */
public class ZxingSearchDoctorActivity extends BaseActivity {

	/**
	 * Rows asked for per page, and also the length that counts as a full page when deciding
	 * whether load-more may continue.
	 */
	private final static int pageSize = 20;
	/**
	 * One-based number of the next page to request. loadDoctors sends it and then steps it up, so
	 * after a refresh sends page 1 it holds 2.
	 */
	private int pageNumber = 1;
	/**
	 * Filled from the login id in setupViews. The filter fields below stay empty strings until a
	 * popup picks a value, and they are sent empty in that case.
	 */
	private String userId = "";
	private String provinceId = "";
	private String cityId = "";
	private String departmentId = "";
	private String scanString = "";
	private String userTitle = "";//职称
	private String hospitalLevel = "";//医院级别
	/**
	 * False while a doctor request is in flight and true once it ends, whether it succeeds or
	 * fails. It starts false, so filter picks have no effect until the first load finishes.
	 */
	private boolean requestIdle = false;

	private ImageView loadingImageView;
	private AnimationDrawable loadingAnimation;

	private PtrFrameLayout refreshLayout;
	private RelativeLayout regionLayout;
	private TextView regionTextView;
	private RelativeLayout departmentLayout;
	private TextView departmentTextView;
	private RelativeLayout titleLayout;
	private TextView titleTextView;
	private TextView emptyTextView;
	private ListView listView;
	private SelectRegionPopup regionPopup;
	private DepartmentPopup departmentPopup;

	private SelectTitleGradePopup titlePopup;

	private LoadMoreListLayout loadMoreContainer;
	private DoctorSearchAdapter doctorAdapter;

	/**
	 * True once the last department request has finished, whether it succeeded or failed. A tap on
	 * an unbuilt popup only starts a new request when this is true, so repeated taps never stack
	 * up parallel requests.
	 */
	private boolean departmentsLoaded = false;
	/**
	 * Same gate as departmentsLoaded, but for the region request.
	 */
	private boolean areasLoaded = false;

	private String payStatus = "";

	private static final String keyWordKey = "keyWord";
	private static final String provinceIdKey = "provinceId";
	private static final String cityIdKey = "cityId";
	private static final String departmentIdKey = "departmentId";
	private static final String userTitleKey = "userTitle";
	private static final String hospitalLevelKey = "hospitalLevel";
	/**
	 * Sent as "1" by loadAreas.
	 */
	private static final String hasDoctorsKey = "hasDoctors";
	private static final String userIdKey = "userId";
	private static final String doctorIdKey = "doctorId";

	private static final String pageKey = "page";
	private static final String rowsKey = "rows";

	private static final String doctorListPath = "/rest/doctor/listDoctor";
	private static final String departmentListPath = "/rest/doctor/listDepartment";
	private static final String areaPath = "/rest/area/getArea";
	private static final String clickDoctorPath = "/rest/doctor/clickDoc";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// If the popup exists, a tap toggles it. A null popup means the area request failed or
			// returned no provinces. In that case the request is retried if the earlier one has
			// finished, and the user must tap again to open the popup once it is built.
			case R.id.rlayout_search_doctor_region_select://点击选择地区列表
				if (regionPopup != null) {
					if (regionPopup.isShowing()) {
						regionPopup.dismiss();
					} else {
						regionTextView.setTextColor(getResources().getColor(R.color.login_btn_color_pressed));
						Drawable drawable = getResources().getDrawable(R.drawable.ic_each_history_group_right_selected);
						// setCompoundDrawables draws using the drawable's own bounds, so the
						// bounds are set to its natural size first, otherwise the arrow would not
						// show.
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						regionTextView.setCompoundDrawables(null, null, drawable, null);
						// All three popups drop down from the same divider view.
						regionPopup.showAsDropDown(findViewById(R.id.view_search_doctor_region_divider));
					}
				} else {
					if (areasLoaded) {
						areasLoaded = false;
						loadAreas();
					}
				}
				break;
			case R.id.rlayout_search_doctor_department_select://选择科室
				if (departmentPopup != null) {
					if (departmentPopup.isShowing()) {
						departmentPopup.dismiss();
					} else {
						departmentTextView.setTextColor(getResources().getColor(R.color.login_btn_color_pressed));
						Drawable drawable = getResources().getDrawable(R.drawable.ic_each_history_group_right_selected);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						departmentTextView.setCompoundDrawables(null, null, drawable, null);
						departmentPopup.showAsDropDown(findViewById(R.id.view_search_doctor_region_divider));
					}
				} else {
					if (departmentsLoaded) {
						departmentsLoaded = false;
						loadDepartments();
					}
				}
				break;
			// titlePopup is built in the same department response as departmentPopup, so a missing
			// title popup also retries loadDepartments.
			case R.id.rlayout_search_doctor_title_select://选择等级
				if (titlePopup != null) {
					if (titlePopup.isShowing()) {
						titlePopup.dismiss();
					} else {
						titleTextView.setTextColor(getResources().getColor(R.color.login_btn_color_pressed));
						Drawable drawable = getResources().getDrawable(R.drawable.ic_each_history_group_right_selected);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						titleTextView.setCompoundDrawables(null, null, drawable, null);
						titlePopup.showAsDropDown(findViewById(R.id.view_search_doctor_region_divider));
					}
				} else {
					if (departmentsLoaded) {
						departmentsLoaded = false;
						loadDepartments();
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Called after every filter change. When a load is already running the new filter values are
	 * still kept, and the next refresh or page uses them.
	 */
	private void refreshDoctorList() {
		if (requestIdle) {
			loadDoctors(true);
		}
	}


	public void hideSoftKeyboard() {
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
		}
	}

	//onActivityResult返回回来的数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 is the one used when opening DoctorOrderDetailActivity from a list tap. A
		// non-empty payStatus closes this screen too, and finish passes the status back up.
		if (data != null) {
			if (requestCode == 2 && RESULT_OK == resultCode) {
				//订单详情页面预约订单返回的数据
				if (!TextUtils.isEmpty(data.getStringExtra("payStatus"))) {
					payStatus = data.getStringExtra("payStatus");
					finish();
				}

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_zxing_search_doctor;
	}

	@Override
	protected void setupViews() {

		// Without extras scanString stays "", so the emptiness check below also covers a missing
		// bundle.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			scanString = bundle.getString("scanString");
		}
		DebugLog.logDebugWithTag("scanString", scanString);

		// Finishing here still runs the overridden finish, which sets a RESULT_OK result with an
		// empty payStatus.
		if (TextUtils.isEmpty(scanString)) {
			finish();
		} else {
			userId = KYunHealthApplication.getInstance().getLoginId();
			ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
			actionBar.setTitle("二维码扫描结果");
			actionBar.setBackAction(new ActionBar.ActionBarAction() {

				@Override
				public int getIconRes() {
					return -1;
				}

				@Override
				public void onAction(View backIcon) {
					finish();
				}
			});
		}

	}

	@Override
	protected void initViews() {
		regionTextView = (TextView) findViewById(R.id.tv_search_doctor_region_select);
		regionLayout = (RelativeLayout) findViewById(R.id.rlayout_search_doctor_region_select);
		departmentTextView = (TextView) findViewById(R.id.tv_search_doctor_department_select);
		departmentLayout = (RelativeLayout) findViewById(R.id.rlayout_search_doctor_department_select);
		titleTextView = (TextView) findViewById(R.id.tv_search_doctor_title_select);
		titleLayout = (RelativeLayout) findViewById(R.id.rlayout_search_doctor_title_select);
		emptyTextView = (TextView) findViewById(R.id.tv_search_doctor_empty_view);
		listView = (ListView) findViewById(R.id.listview_search_doctor_display);
		// Shows emptyTextView whenever the adapter holds no rows, including while a refresh has
		// just cleared it.
		listView.setEmptyView(emptyTextView);
		refreshLayout = (PtrFrameLayout) findViewById(R.id.ptr_frame_search_doctor);
		RefreshHeaderView header = new RefreshHeaderView(this);
		refreshLayout.setHeaderView(header);
		refreshLayout.addPtrUIHandler(header);
	}


	@Override
	protected void setListeners() {
		regionLayout.setOnClickListener(this);
		departmentLayout.setOnClickListener(this);
		titleLayout.setOnClickListener(this);
		// Keeps the refresh header visible for at least 1000 ms even when the response is faster.
		refreshLayout.setLoadingMinTime(1000);
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Allows a pull only when the list is scrolled to its top, so a downward drag
				// mid-list scrolls instead of refreshing.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadDoctors(true);
			}
		});
		doctorAdapter = new DoctorSearchAdapter(getApplicationContext());
		listView.setAdapter(doctorAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The position i indexes the adapter's doctors directly, and the same entry
				// supplies the id for the click report below.
				bundle.putSerializable("doctorInfo", doctorAdapter.getDoctor(i));
				intent.putExtras(bundle);
				intent.setClass(getApplicationContext(), DoctorOrderDetailActivity.class);
				startActivityForResult(intent, 2);

				// Reports the click to the server. Both callbacks are empty, so the outcome has no
				// effect on this screen.
				HttpUtils.post(clickDoctorPath).addParams(userIdKey, KYunHealthApplication.getInstance().getLoginId())
						.addParams(doctorIdKey, doctorAdapter.getDoctor(i).getId()).build().execute(new StringCallback() {
					@Override
					public void onResponse(String response, int id) {

					}

					@Override
					public void onError(Call call, Exception e, int id) {

					}
				});
			}
		});
		loadMoreContainer = (LoadMoreListLayout) findViewById(R.id.load_more_list_view_container);
		loadMoreContainer.useDefaultFooter();
		// Each load-more request asks for the page held in pageNumber, which the previous
		// successful load already stepped forward.
		loadMoreContainer.setLoadMoreHandler(new LoadMoreListener() {
			@Override
			public void onLoadMore(LoadMoreContainer container) {
				loadDoctors(false);
			}

		});
	}

	/**
	 * Uses refreshLayout, and through loadDoctors also doctorAdapter and loadMoreContainer. It
	 * therefore depends on initViews and setListeners having run first.
	 */
	@Override
	protected void loadData() {
		// autoRefresh is posted to the view's queue 100 ms later rather than called at once. It
		// ends in onRefreshBegin, which calls loadDoctors(true).
		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.autoRefresh();
			}
		}, 100);
		// The department and area requests run alongside the first doctor load, and each builds
		// its popups when its response arrives.
		loadDepartments();
		loadAreas();
	}

	/**
	 * With refresh, the page resets to 1 and the list is emptied and disabled, so no taps land on
	 * rows while page one loads. Without refresh, new rows are appended to the rows already shown.
	 */
	private void loadDoctors(final boolean refresh) {
		requestIdle = false;
		if (refresh) {
			pageNumber = 1;
			doctorAdapter.clear();
			doctorAdapter.notifyDataSetChanged();
			listView.setEnabled(false);
		}
		HttpUtils.get(doctorListPath).addParams("userId", userId)
				.addParams(pageKey, "" + pageNumber++).addParams(rowsKey, "" + pageSize)
				.addParams(provinceIdKey, provinceId).addParams(cityIdKey, cityId)
				.addParams(departmentIdKey, departmentId).addParams(userTitleKey, userTitle)
				.addParams(hospitalLevelKey, hospitalLevel).addParams("scanString", scanString).build().execute(new StringCallback() {
					@Override
					public void onResponse(String response, int id) {
						handleResponse(response, id);
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						// On failure requestIdle is set back to true, so the next filter change or
						// pull can retry. pageNumber is stepped back, so a load-more retry asks
						// for the same page that failed.
						ToastUtil.showToastResource(getApplicationContext(), R.string.default_toast_net_request_failed);
						pageNumber--;
						requestIdle = true;
						listView.setEnabled(true);
						loadMoreContainer.loadMoreError(0, "加载失败，点击加载更多");
						refreshLayout.refreshComplete();
					}

					@Override
					public void onAfter(int id) {
						super.onAfter(id);
					}

					public void handleResponse(String response, int id) {
						// These resets come before parsing, so the list, the refresh header and
						// the idle flag recover whatever the response holds.
						requestIdle = true;
						listView.setEnabled(true);
						refreshLayout.refreshComplete();
						Type resultType = new TypeToken<ServerBaseEntity<List<DoctorInfoEntity>>>() {
						}.getType();
						ServerBaseEntity<List<DoctorInfoEntity>> entity = HttpUtils.parse(response, resultType);
						// Gson returns null for an empty response body. A body that is not valid
						// JSON is treated the same way.
						if (entity == null) {
							ToastUtil.showToastResource(getApplicationContext(), R.string.ky_toast_net_failed_again);
						} else {
							// A non-empty page is appended. A page of fewer than 20 rows, for
							// example 12, passes false as the second flag to loadMoreFinish, while
							// a full page of 20 passes true, so only a full page leaves another
							// load-more expected.
							if ("success".equals(entity.getStatus())) {
								if (entity.getData() != null && entity.getData().size() > 0) {
									doctorAdapter.appendDoctors(entity.getData());
									if (entity.getData().size() < pageSize) {
										loadMoreContainer.loadMoreFinish(false, false);
									} else {
										loadMoreContainer.loadMoreFinish(false, true);
									}
									doctorAdapter.notifyDataSetChanged();
								} else {
									// A successful but empty or null data list takes the other
									// form of loadMoreFinish, with its first flag true.
									loadMoreContainer.loadMoreFinish(true, false);
								}
							} else {
								// On a non-success status the server's own error message is shown
								// as the toast text.
								ToastUtil.showToast(ZxingSearchDoctorActivity.this, entity.getErrorMsg());
							}
						}
					}
				});
	}

	private void loadDepartments() {
		HttpUtils.get(departmentListPath).build().execute(new StringCallback() {
			@Override
			public void onResponse(String response, int id) {
				handleResponse(response, id);
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				// Failure only reopens the gate. The popups stay null, so the next tap on a filter
				// retries the request.
				departmentsLoaded = true;
			}

			public void handleResponse(String response, int id) {
				departmentsLoaded = true;
				Type resultType = new TypeToken<ServerBaseEntity<DoctorTitleDepartmentMiddleEntity>>() {
				}.getType();
				ServerBaseEntity<DoctorTitleDepartmentMiddleEntity> entity = HttpUtils.parse(response, resultType);
				// Popups are built only when at least one department came back. The title popup
				// also receives getUserTitles, which is not checked here.
				if (entity != null && "success".equals(entity.getStatus())) {
					if (entity.getData() != null && entity.getData().getDeparments() != null && entity.getData().getDeparments().size() > 0) {

						departmentPopup = new DepartmentPopup(ZxingSearchDoctorActivity.this, departmentSelectListener, entity.getData().getDeparments());

						titlePopup = new SelectTitleGradePopup(ZxingSearchDoctorActivity.this, titleSelectListener, entity.getData().getUserTitles());
					}
				}
			}
		});
	}

	//加载地区
	private void loadAreas() {
		HttpUtils.get(areaPath).addParams(hasDoctorsKey, "1").build().execute(new StringCallback() {
			@Override
			public void onResponse(String response, int id) {
				handleResponse(response, id);
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				e.printStackTrace();
				areasLoaded = true;
			}

			public void handleResponse(String response, int id) {
				areasLoaded = true;
				// The raw body goes to AreaDataLoader. A null or empty province list leaves
				// regionPopup null, so the region filter retries on its next tap.
				if (response != null) {
					List<PayProvinceSelectEntity> provinces = AreaDataLoader.parseProvinceList(response);
					if (provinces != null && provinces.size() > 0) {
						regionPopup = new SelectRegionPopup(ZxingSearchDoctorActivity.this, regionSelectListener, provinces);
					}
				}
			}
		});
	}

	private SelectRegionPopup.RegionSelectListener regionSelectListener = new SelectRegionPopup.RegionSelectListener() {
		@Override
		public void onRegionDismissed() {
			// Restores the normal colour and arrow that onClick swapped out when opening the
			// popup.
			regionTextView.setTextColor(getResources().getColor(R.color.ky_color_search_doctor_region_normal));
			Drawable drawable = getResources().getDrawable(R.drawable.ic_search_doctor_region_normal);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			regionTextView.setCompoundDrawables(null, null, drawable, null);
			regionPopup.dismiss();
		}

		@Override
		public void onRegionSelected(String provinceLineNo, String cityLineNo) {
			// "-1" marks the "all" choice. ("-1", anything) clears both ids, ("p", "-1") filters
			// by province p only, and ("p", "c") filters by both.
			if ("-1".equals(provinceLineNo)) {
				provinceId = "";
				cityId = "";
			} else if ("-1".equals(cityLineNo)) {
				provinceId = provinceLineNo;
				cityId = "";
			} else {
				provinceId = provinceLineNo;
				cityId = cityLineNo;
			}
			refreshDoctorList();
		}
	};
	private DepartmentPopup.DepartmentSelectListener departmentSelectListener = new DepartmentPopup.DepartmentSelectListener() {
		@Override
		public void onDepartmentSelected(String departmentCode, String departmentName) {
			// "-1" clears the department filter, and any other code is sent as departmentId.
			if ("-1".equals(departmentCode)) {
				departmentId = "";
			} else {
				departmentId = departmentCode;
			}
			refreshDoctorList();
		}

		@Override
		public void onDepartmentDismissed() {
			departmentTextView.setTextColor(getResources().getColor(R.color.ky_color_search_doctor_region_normal));
			Drawable drawable = getResources().getDrawable(R.drawable.ic_search_doctor_region_normal);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			departmentTextView.setCompoundDrawables(null, null, drawable, null);
			departmentPopup.dismiss();
		}
	};

	/**
	 * 选择等级职称的回调
	 */
	private SelectTitleGradePopup.TitleGradeSelectListener titleSelectListener = new SelectTitleGradePopup.TitleGradeSelectListener() {
		@Override
		public void onGradeSelected(String selectedTitleCode, String selectedGradeCode) {
			// Title and hospital level are set independently, and "-1" clears either one. ("-1",
			// "g") keeps only the level filter g.
			if ("-1".equals(selectedTitleCode)) {
				userTitle = "";
			} else {
				userTitle = selectedTitleCode;
			}
			if ("-1".equals(selectedGradeCode)) {
				hospitalLevel = "";
			} else {
				hospitalLevel = selectedGradeCode;
			}
			refreshDoctorList();
		}

		@Override
		public void onGradeDismissed() {
			titleTextView.setTextColor(getResources().getColor(R.color.ky_color_search_doctor_region_normal));
			Drawable drawable = getResources().getDrawable(R.drawable.ic_search_doctor_region_normal);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			titleTextView.setCompoundDrawables(null, null, drawable, null);
			titlePopup.dismiss();
		}
	};

	@Override
	public void finish() {
		// The result is set on every exit, including the back action and the empty-scan case, so
		// the caller always receives RESULT_OK with the current payStatus, which may be empty.
		setPayStatusResult();
		super.finish();

	}

	private void setPayStatusResult() {
		Intent data = new Intent();
		data.putExtra("payStatus", payStatus);
		this.setResult(RESULT_OK, data);
	}
}
