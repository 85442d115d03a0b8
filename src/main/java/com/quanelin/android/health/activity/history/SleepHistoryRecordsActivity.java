/*
 * Shows sleep history. The header shows one record's sleep duration, date and progress ring, and
 * the list comes from an adapter built here. parseResponse turns the server's flat list of sleep
 * records into one dated group per record. onFirstItemChanged copies a record's fields into the
 * header views that bindViews looked up. formatHour and formatMinute split a total in minutes into
 * two zero-padded fields, and getDeletePath returns null, so sleep records get no delete path.
 */
package com.quanelin.android.health.activity.history;

import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.BaseHistoryAdapter;
import com.quanelin.android.health.adapter.SleepHistoryAdapter;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.BaseHistoryEntity;
import com.quanelin.android.health.entity.SleepHistoryEntity;
import com.quanelin.android.health.utils.DateUtils2;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

public class SleepHistoryRecordsActivity extends BaseHistoryRecordsActivity<SleepHistoryEntity> {

	/**
	 * Header views are set in bindViews and written by onFirstItemChanged, so bindViews must run
	 * before a record is shown or that method dereferences null fields.
	 */
	private TextView tv_hour;
	private TextView tv_mintum;
	private TextView tv_date;
	private TextView tv_progress;
	private RoundProgressBar roundProgressbar;

	@Override
	protected void setupTitle() {
		actionBar.setTitle("睡眠历史记录");
	}

	@Override
	protected void bindViews() {
		tv_hour = (TextView) findViewById(R.id.tv_hour_num);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_mintum = (TextView) findViewById(R.id.tv_minute_num);
		tv_progress = (TextView) findViewById(R.id.tv_progressNum);
		roundProgressbar = (RoundProgressBar) findViewById(R.id.roundProgressbar);
		// Starts the date view at the current date; onFirstItemChanged later overwrites it with
		// the record's own date.
		tv_date.setText(DateUtils2.formatDate(DateUtils2.getCurrentDate()));
	}

	@Override
	protected int getHeaderLayoutId() {
		return R.layout.activity_sleep_history_records_head_layout;
	}

	@Override
	protected BaseHistoryAdapter createAdapter() {
		// Builds the list adapter with the sleep group label plus sleep-specific left, middle and
		// right drawables and a text color.
		return new SleepHistoryAdapter(this, "睡眠记录",
                R.drawable.each_history_sleep_group_left_ic_selector,
                R.color.listitem_sleep_history_group_content_text_color,
                R.drawable.each_history_sleep_group_middle_ic_selector,
                R.drawable.each_history_sleep_group_right_ic_selector);
	}

	@Override
	protected BaseEntity<List<BaseHistoryEntity<SleepHistoryEntity>>> parseResponse(String responseData) {
		DebugLog.logDebugWithTag("history", responseData);
		Gson gson = new Gson();
		// The server sends records as a flat list; the TypeToken keeps the generic element type so
		// Gson builds SleepHistoryEntity items instead of plain maps.
		BaseEntity<List<SleepHistoryEntity>> baseEntity = gson.fromJson(responseData, new TypeToken<BaseEntity<List<SleepHistoryEntity>>>() {
		}.getType());
		BaseEntity<List<BaseHistoryEntity<SleepHistoryEntity>>> entity = new BaseEntity<List<BaseHistoryEntity<SleepHistoryEntity>>>();
		// When Gson yields null, as it does for empty input, the method returns null rather than
		// an empty wrapper.
		if (baseEntity == null) {
			entity = null;
		} else {
			// Code and description are copied for any parsed response, but detail is filled only
			// when the code is the string "200"; for other codes detail stays unset.
			entity.setCode(baseEntity.getCode());
			entity.setDescription(baseEntity.getDescription());
			if ("200".equals(baseEntity.getCode())) {
				List<SleepHistoryEntity> entities = baseEntity.getDetail();
				List<BaseHistoryEntity<SleepHistoryEntity>> baseEntityList = new ArrayList<BaseHistoryEntity<SleepHistoryEntity>>();
				// every record becomes its own group, dated by the record
				for (int i = 0; i < entities.size(); i++) {
					List<SleepHistoryEntity> entitiesList = new ArrayList<>();
					BaseHistoryEntity<SleepHistoryEntity> each = new BaseHistoryEntity<SleepHistoryEntity>();
					each.setDate(entities.get(i).getRecordDate());
					entitiesList.add(entities.get(i));
					each.setData(entitiesList);
					baseEntityList.add(each);
					// The same list is set again on each pass, so three records give three groups
					// of one record each; with zero records this line never runs and detail stays
					// unset.
					entity.setDetail(baseEntityList);

				}

			}
		}
		return entity;
	}

	@Override
	protected String getListUrl() {
		return "/sleep/history";
	}

	@Override
	public String getDeletePath(SleepHistoryEntity pHistoryEntity) {
		return null;
	}

	@Override
	public void onFirstItemChanged(SleepHistoryEntity sleepHistoryEntity) {
		if (sleepHistoryEntity != null) {
			// getSleepTime is a count of minutes: 485 shows as "08" hours and "05" minutes.
			tv_hour.setText(formatHour(sleepHistoryEntity.getSleepTime()));
			tv_mintum.setText(formatMinute(sleepHistoryEntity.getSleepTime()));
			// Keeps the first ten characters of the record date, the YYYY-MM-DD part, and swaps
			// dashes for dots; the date must be at least ten characters long.
			tv_date.setText(formatDate(sleepHistoryEntity.getRecordDate().substring(0, 10)));
			tv_progress.setText(sleepHistoryEntity.getProgress() + "%");
			roundProgressbar.setProgress(sleepHistoryEntity.getProgress());
		}
	}

	/**
	 * Whole hours of a minute total, padded only below ten: 485 / 60 is 8, shown as "08", while
	 * 650 gives "10".
	 */
	private String formatHour(int totle) {
		int hour = totle / 60;
		String s = "";
		if (hour < 10) {
			s = "0" + hour;
		} else {
			s += hour;
		}
		return s;
	}

	/**
	 * Minutes left after whole hours: 485 % 60 is 5, shown as "05"; 50 stays "50".
	 */
	private String formatMinute(int totle) {
		int minute = totle % 60;
		String s = "";
		if (minute < 10) {
			s = "0" + minute;
		} else {
			s += minute;
		}
		return s;
	}

	/**
	 * Replaces every dash, so YYYY-MM-DD becomes YYYY.MM.DD.
	 */
	public String formatDate(String date) {
		return date.replace("-", ".");
	}


}
