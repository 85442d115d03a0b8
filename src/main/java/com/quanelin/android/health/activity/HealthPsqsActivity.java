/*
 * Presents a menu of health-assessment rows, each opening a survey, test or report screen.
 * loadData fetches the user's detection summary from /home/detection/<loginId> and keeps only its
 * tizhi test, which supplies the URL and share fields for the constitution row. tizhiTest is set
 * to an empty TizhiTest before the request and is replaced only by a successful response, so the
 * constitution row does nothing until a test with a URL has arrived. Every failure path shows a
 * toast and keeps the empty test.
 */
package com.quanelin.android.health.activity;

import android.content.Intent;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.HeathTestFirstEntity;
import com.quanelin.android.health.entity.TizhiTest;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.view.KYHealthWebViewForArchiveActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class HealthPsqsActivity extends BaseActivity {

	private KYunHealthApplication app;

	private TizhiTest tizhiTest = null;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_heath_psqs;
	}

	@Override
	protected void setupViews() {
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("我的健康评估");
		app = KYunHealthApplication.getInstance();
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
		
		findViewById(R.id.rlayout_health_psqs_base).setOnClickListener(this);
		findViewById(R.id.rlayout_health_psqs_third).setOnClickListener(this);
		findViewById(R.id.rlayout_health_disease_risk).setOnClickListener(this);
		findViewById(R.id.rlayout_health_mental_health).setOnClickListener(this);
		findViewById(R.id.rlayout_health_selftest).setOnClickListener(this);
		findViewById(R.id.rlayout_health_tizhi).setOnClickListener(this);


	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected void loadData() {

		loadDetection();

	}

	private void loadDetection() {
		tizhiTest = new TizhiTest();
		// With no network the request is skipped and only the toast is shown, so tizhiTest stays
		// empty.
		if (NetworkUtils.isNetworkAvailable(this)) {
			HttpUtils.get("/home/detection/" + app.getLoginId())
					.build().execute(new StringCallback() {
				@Override
				public void onResponse(String o, int i) {
					parseDetection(o, i);
				}

				@Override
				public void onError(Call call, Exception e, int i) {
					e.printStackTrace();
					ToastUtil.showToastResource(HealthPsqsActivity.this, R.string.ky_toast_net_failed_again);
				}

				public void parseDetection(String o, int i) {
					// An empty or null body gets the same toast as an unparseable one.
					if (!StringValidator.isEmptyOrNull(o)) {
						BaseEntity<HeathTestFirstEntity> baseEntity = HttpUtils.parse(o, new TypeToken<BaseEntity<HeathTestFirstEntity>>(){}.getType());
						if (baseEntity == null) {
							ToastUtil.showToastResource(HealthPsqsActivity.this, R.string.ky_toast_net_failed_again);
							return;
						}
						// Only a "success" description updates tizhiTest; any other description
						// becomes the toast text.
						if ("success".equals(baseEntity.getDescription())) {
							HeathTestFirstEntity healthtestfirstentity = baseEntity.getDetail();
							// A successful response whose detail has no tizhi test keeps an empty
							// TizhiTest, so the constitution tap below does nothing.
							TizhiTest test = healthtestfirstentity.getTizhiTest();
							tizhiTest = test != null ? test : new TizhiTest();
						} else {
							ToastUtil.showToast(HealthPsqsActivity.this, baseEntity.getDescription());
						}
					} else {
						ToastUtil.showToastResource(HealthPsqsActivity.this, R.string.ky_toast_net_failed_again);
					}
				}
			});
		} else {
			ToastUtil.showToastResource(this, R.string.ky_toast_net_failed_again);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rlayout_health_psqs_base:
				openActivity(CHQActivity.class);
				break;
			case R.id.rlayout_health_selftest: {
				Intent intent = new Intent(this, WebViewActivity.class);
				// The server base comes from the health.server system property and falls back to
				// the built-in default host, with the user id in the query string; for example,
				// user 42 with no property set gives the default host plus
				// /survey/self-test/survey.html?userId=42.
				intent.putExtra("url", System.getProperty("health.server", "https://www.vendorapp.example") + "/survey/self-test/survey.html?userId=" + KYunHealthApplication.getInstance().getLoginId());
				intent.putExtra("title", "健康体检自测");
				intent.putExtra("useSelfTitle", "健康体检自测");
				startActivity(intent);
			}
			break;
			case R.id.rlayout_health_mental_health: {
				Intent intent = new Intent(this, HealthTestItemActivity.class);
				// The mental-health and disease-risk screens both receive comeFrom "personal".
				intent.putExtra("comeFrom", "personal");
				startActivity(intent);
			}
			break;
			case R.id.rlayout_health_disease_risk: {
				Intent intent = new Intent(this, RiskEvaluateItemActivity.class);
				intent.putExtra("comeFrom", "personal");
				startActivity(intent);
			}
			break;

			case R.id.rlayout_health_tizhi: {
				Intent intent = new Intent();
				// Opens the archive web view only once a test URL has been loaded; the share URL,
				// image and summary travel with it as extras.
				if (!StringValidator.isEmptyOrNull(tizhiTest.getUrl())) {
					intent.putExtra("url", tizhiTest.getUrl());
					intent.putExtra("shareUrl", tizhiTest.getShareUrl());
					intent.putExtra("title", "中医体质辨识");
					intent.putExtra("logo","no");
					intent.putExtra("flag", "4");
					intent.putExtra("image", tizhiTest.getImage());
					intent.putExtra("shareContent",tizhiTest.getSummary());
					intent.setClass(this, KYHealthWebViewForArchiveActivity.class);
					startActivity(intent);
				}

				break;
			}
			case R.id.rlayout_health_psqs_third:
					openActivity(KYHealthThirdReportActivity.class);
				break;

		}
	}
	
}
