/*
 * Shows sport history. The header shows one record's step count, distance, date and progress ring,
 * and the list adapter is built with sport styling. parseResponse reads a flat list of sport
 * records, keeps the response code and description, and wraps each record in its own dated group.
 * onFirstItemChanged writes one record into the header views that bindViews found, so bindViews
 * has to run first. getDeletePath returns null, so sport records get no delete path.
 */
package com.quanelin.android.health.activity.history;

import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.BaseHistoryAdapter;
import com.quanelin.android.health.adapter.SportHistoryAdapter;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.BaseHistoryEntity;
import com.quanelin.android.health.entity.SportHistoryEntity;
import com.quanelin.android.health.utils.DateUtils2;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

public class SportHistoryRecordsActivity extends BaseHistoryRecordsActivity<SportHistoryEntity> {

	private TextView tv_result;
	private TextView tv_date;
	private TextView tv_disdance;
	private TextView tv_progress;
	private RoundProgressBar roundProgressbar;

	@Override
	protected void setupTitle() {
		actionBar.setTitle("运动历史记录");
	}

	@Override
	protected void bindViews() {
        tv_result = (TextView) findViewById(R.id.tv_result);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_disdance = (TextView) findViewById(R.id.tv_disdance);
		tv_progress = (TextView) findViewById(R.id.tv_progressNum);
		roundProgressbar = (RoundProgressBar) findViewById(R.id.roundProgressbar);
		// Starts the date view at today's date; onFirstItemChanged replaces it with the record's
		// date.
		tv_date.setText(DateUtils2.formatDate(DateUtils2.getCurrentDate()));
	}

	@Override
	protected int getHeaderLayoutId() {
		return R.layout.activity_sport_history_records_head_layout;
	}

	@Override
	protected BaseHistoryAdapter createAdapter() {
		// Adapter gets the sport group label plus sport-specific left, middle and right drawables
		// and a text color.
		return new SportHistoryAdapter(this, "运动记录",
				R.drawable.each_history_sport_group_left_ic_selector,
                R.color.listitem_sport_history_group_content_text_color,
				R.drawable.each_history_sport_group_middle_ic_selector,
				R.drawable.each_history_sport_group_right_ic_selector);
	}

	@Override
	protected BaseEntity<List<BaseHistoryEntity<SportHistoryEntity>>> parseResponse(String responseData) {
		DebugLog.logDebugWithTag("history", responseData);
		Gson gson = new Gson();
		// The TypeToken keeps the generic list type so Gson can build SportHistoryEntity elements
		// from the flat list.
		BaseEntity<List<SportHistoryEntity>> baseEntity = gson.fromJson(responseData, new TypeToken<BaseEntity<List<SportHistoryEntity>>>() {
		}.getType());
		BaseEntity<List<BaseHistoryEntity<SportHistoryEntity>>> entity = new BaseEntity<List<BaseHistoryEntity<SportHistoryEntity>>>();
		// A null result from Gson, as on empty input, gives a null return instead of a wrapper.
		if (baseEntity == null) {
			entity = null;
		} else {
			entity.setCode(baseEntity.getCode());
			entity.setDescription(baseEntity.getDescription());
			// Detail is built only when the code is the string "200"; any other code returns just
			// the code and description, with detail unset.
			if ("200".equals(baseEntity.getCode())) {
				List<SportHistoryEntity> entities = baseEntity.getDetail();
				List<BaseHistoryEntity<SportHistoryEntity>> baseEntityList = new ArrayList<BaseHistoryEntity<SportHistoryEntity>>();
				// every record becomes its own group, dated by the record
				for (int i = 0; i < entities.size(); i++) {
					List<SportHistoryEntity> entitiesList = new ArrayList<>();
					BaseHistoryEntity<SportHistoryEntity> each = new BaseHistoryEntity<SportHistoryEntity>();
					each.setDate(entities.get(i).getRecordDate());
					entitiesList.add(entities.get(i));
					each.setData(entitiesList);
					baseEntityList.add(each);
					// Set again on each pass to the same list, so two records give two one-record
					// groups; an empty list leaves detail unset.
					entity.setDetail(baseEntityList);

				}

			}
		}
		return entity;
	}

	@Override
	protected String getListUrl() {
		return "/sport/history";
	}

	@Override
	public String getDeletePath(SportHistoryEntity pHistoryEntity) {
		return null;
	}

	@Override
	public void onFirstItemChanged(SportHistoryEntity sportHistoryEntity) {
		if (sportHistoryEntity != null) {
			// Concatenating with an empty string turns the step count and distance into text
			// before they reach setText.
			tv_result.setText("" + sportHistoryEntity.getRunSteps() );
			// Uses the first ten characters of the record date with dashes turned into dots, so
			// the date needs at least ten characters.
			tv_date.setText(formatDate(sportHistoryEntity.getRecordDate().substring(0, 10)));
			tv_disdance.setText("" + sportHistoryEntity.getRunDistance());
			tv_progress.setText(sportHistoryEntity.getProgress() + "%");
			roundProgressbar.setProgress(sportHistoryEntity.getProgress());
		}
	}
	/**
	 * Replaces every dash, so YYYY-MM-DD becomes YYYY.MM.DD.
	 */
	public String formatDate(String date) {
		return date.replace("-", ".");
	}

}
