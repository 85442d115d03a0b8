package com.quanelin.android.health.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.GroupRankingAdapter;
import com.quanelin.android.health.adapter.GroupHealthRankingAdapter;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.GroupHealthRankingListEntity;
import com.quanelin.android.health.entity.GroupRunRankingListEntity;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

/**
 * 群组排行：extras groupId、position（0 健康，1 日，2 周，3 月运动排行）、positionDate
 */
public class GroupRankingActivity extends BaseActivity {

    /**
     * The index matches position. Slot 0 is empty because the health ranking uses its own path.
     */
    private static final String[] SPORT_RANKS = {"", "day", "week", "month"};

    private ActionBar actionBar;
    private RadioGroup radioGroup;
    private ListView listView;
    private String groupId;
    private String date;
    private int position;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_ranking;
    }

    @Override
    protected void setupViews() {
        groupId = getIntent().getStringExtra("groupId");
        position = getIntent().getIntExtra("position", 0);
        date = getIntent().getStringExtra("positionDate");
        // Without positionDate the request uses today's date, formatted yyyy-MM-dd with the China
        // locale.
        if (StringValidator.isEmptyOrNull(date)) {
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        }
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.group_ranking_title);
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
        radioGroup = (RadioGroup) findViewById(R.id.rg_group_ranking);
        listView = (ListView) findViewById(R.id.lv_group_ranking);
        int[] ids = {R.id.rb_group_ranking_health, R.id.rb_group_ranking_day, R.id.rb_group_ranking_week, R.id.rb_group_ranking_month};
        // A position outside 0..3 falls back to the health tab.
        radioGroup.check(ids[position >= 0 && position < ids.length ? position : 0]);
    }

    @Override
    protected void setListeners() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked tab back to position. Any id not listed becomes 0, the health
                // ranking.
                position = checkedId == R.id.rb_group_ranking_day ? 1 : checkedId == R.id.rb_group_ranking_week ? 2
                        : checkedId == R.id.rb_group_ranking_month ? 3 : 0;
                loadData();
            }
        });
    }

    @Override
    protected void loadData() {
        final String userId = KYunHealthApplication.getInstance().getLoginId();
        // rank is captured per request. The callback parses by the rank that was asked for, even
        // if the user has switched tabs since. Position 2 gives "/group/rank/sport/week/" +
        // groupId.
        final int rank = position >= 0 && position < SPORT_RANKS.length ? position : 0;
        String path = rank == 0 ? "/group/rank/health/" + groupId : "/group/rank/sport/" + SPORT_RANKS[rank] + "/" + groupId;
        HttpUtils.get(path).addParams("userId", userId).addParams("date", date).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToastResource(GroupRankingActivity.this, R.string.default_toast_net_request_failed);
            }

            @Override
            public void onResponse(String response, int id) {
                if (rank == 0) {
                    BaseEntity<List<GroupHealthRankingListEntity>> entity = HttpUtils.parse(response,
                            new TypeToken<BaseEntity<List<GroupHealthRankingListEntity>>>() {
                            }.getType());
                    // On a non-200 code or a null detail, only the description is toasted and the
                    // list is left as it was. An unparseable response changes nothing and shows
                    // nothing.
                    if (entity != null && "200".equals(entity.getCode()) && entity.getDetail() != null) {
                        listView.setAdapter(new GroupHealthRankingAdapter(GroupRankingActivity.this, entity.getDetail(), userId));
                    } else if (entity != null) {
                        ToastUtil.showToast(GroupRankingActivity.this, entity.getDescription());
                    }
                } else {
                    BaseEntity<List<GroupRunRankingListEntity>> entity = HttpUtils.parse(response,
                            new TypeToken<BaseEntity<List<GroupRunRankingListEntity>>>() {
                            }.getType());
                    if (entity != null && "200".equals(entity.getCode()) && entity.getDetail() != null) {
                        // The sport adapter also gets the date and the rank as a string, "1" to
                        // "3".
                        listView.setAdapter(new GroupRankingAdapter(GroupRankingActivity.this, entity.getDetail(), userId,
                                date, String.valueOf(rank)));
                    } else if (entity != null) {
                        ToastUtil.showToast(GroupRankingActivity.this, entity.getDescription());
                    }
                }
            }
        });
    }

    /**
     * Tab changes go through the RadioGroup listener, not this method.
     */
    @Override
    public void onClick(View view) {

    }
}
