/*
 * Lets the user choose which weekdays an alarm repeats on, or choose no repeat through a checkbox,
 * and returns the choice to the caller. The intent extras "mRepeat" and "repeatDayId" seed
 * repeatType and repeatIds. loadData fills seven RepeatDay rows and marks the saved ones, using
 * the adapter that initViews builds, so initViews must run first. Tapping a row flips its status,
 * and checking the checkbox clears every row. repeatType and the statuses in repeatDays are the
 * state shared by these handlers and the save action. Saving joins the selected names and ids with
 * commas and returns them as "result" and "resultIds".
 */
package com.quanelin.android.health.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.viewinjector.IViewInjector;
import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;

public class SetClockRepeatActivity extends BaseActivity {

    @BindView(R.id.actionBar)
    ActionBar actionBar;

    @BindView(R.id.cb_set_repeat_no)
    CheckBox cbSetRepeatNo;

    @BindView(R.id.rv_set_repeat)
    RecyclerView recyclerView;

    private SlimAdapter adapter;

    /**
     * Holds one row per weekday in display order, added in loadData. The adapter renders this same
     * list, so status changes show up after a notify.
     */
    private List<RepeatDay> repeatDays = new ArrayList<>(7);

    private String repeatIds = "";
    /**
     * "no" is the value returned when repeatType is 0. Otherwise the save action replaces it with
     * the joined day names.
     */
    private String resultRepeat = "no";

    /**
     * 0 means no repeat. The checkbox listener sets it to 1 when unchecked, and the save action
     * treats any nonzero value as repeating on the selected days.
     */
    private int repeatType = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_clock_repeat;
    }

    @Override
    protected void setupViews() {
        ButterKnife.bind(this);
        repeatType = this.getIntent().getExtras().getInt("mRepeat", 0);
        repeatIds = this.getIntent().getExtras().getString("repeatDayId", "");

        // 标题
        actionBar.setTitle("重复");
        // 后退
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View view) {
                SetClockRepeatActivity.this.finish();
            }
        });
        // 保存
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return R.drawable.personal_info_ok_save_selector;
            }

            @Override
            public void onAction(View view) {
                Intent intent = new Intent();
                // In no-repeat mode repeatIds is not rebuilt, so the value read from the intent
                // goes back unchanged alongside "no".
                if(repeatType == 0){
                    resultRepeat = "no";
                }else {
                    StringBuilder day = new StringBuilder();
                    StringBuilder id = new StringBuilder();
                    for (RepeatDay repeatDay : repeatDays) {
                        if (TextUtils.equals("1", repeatDay.getStatus())) {
                            day.append(repeatDay.getDayName()).append(",");
                            id.append(repeatDay.getDayId()).append(",");
                        }
                    }
                    // When repeating is on but no day is selected, the action stops with a toast
                    // and the screen stays open.
                    if(day.toString().length() == 0){
                        ToastUtil.showToast(SetClockRepeatActivity.this, "请选择重复类型");
                        return;
                    }
                    // Removes the trailing comma, for example ids 0 and 2 build "0,2," and return
                    // "0,2". This is safe here because the empty case has already returned.
                    resultRepeat = day.toString().substring(0, day.toString().length()-1);
                    repeatIds = id.toString().substring(0, id.toString().length()-1);
                }
                intent.putExtra("result", resultRepeat);
                intent.putExtra("resultIds", repeatIds);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = SlimAdapter.create().register(R.layout.item_one_tv, new SlimInjector<RepeatDay>() {
            @Override
            public void onInject(final RepeatDay repeatDay, IViewInjector holder) {
                // The click listener captures this row's RepeatDay and finds it again by indexOf,
                // so toggling changes the same object the adapter displays.
                holder.text(R.id.tv_item_one_tv, repeatDay.getDayName())
                        .clicked(R.id.ll_item_one_tv, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (TextUtils.equals("1", repeatDay.getStatus())) {
                                    repeatDays.get(repeatDays.indexOf(repeatDay)).setStatus("0");
                                }else {
                                    // Selecting a day unchecks "no repeat", which fires the
                                    // checkbox listener and switches repeatType to 1.
                                    cbSetRepeatNo.setChecked(false);
                                    repeatDays.get(repeatDays.indexOf(repeatDay)).setStatus("1");
                                }
                                refreshRepeatList();
                            }
                        });
                if(TextUtils.equals("1", repeatDay.getStatus())){
                    holder.visible(R.id.iv_item_one_tv);
                }else {
                    holder.gone(R.id.iv_item_one_tv);
                }
                // Hides the divider on the last row only.
                if(repeatDays.indexOf(repeatDay) == repeatDays.size()-1){
                    holder.gone(R.id.line_item_one_tv);
                }else {
                    holder.visible(R.id.line_item_one_tv);
                }
            }
        }).attachTo(new RecyclerView[]{recyclerView}).updateData(repeatDays);

        cbSetRepeatNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking "no repeat" clears every day. Unchecking only changes the mode and
                // leaves all days unselected until the user taps one.
                if(isChecked){
                    repeatType = 0;
                    for (RepeatDay repeatDay : repeatDays) {
                        repeatDay.setStatus("0");
                    }
                    refreshRepeatList();
                }else {
                    repeatType = 1;
                }
            }
        });
        // When repeatType is 0 this checks the box, which runs the listener above and clears all
        // days.
        cbSetRepeatNo.setChecked(repeatType==0);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void loadData() {

        repeatDays.add(new RepeatDay("0","周一", "0"));
        repeatDays.add(new RepeatDay("0","周二", "1"));
        repeatDays.add(new RepeatDay("0","周三", "2"));
        repeatDays.add(new RepeatDay("0","周四", "3"));
        repeatDays.add(new RepeatDay("0","周五", "4"));
        repeatDays.add(new RepeatDay("0","周六", "5"));
        repeatDays.add(new RepeatDay("0","周日", "6"));

        // ids are single characters "0" to "6", so a substring test on the comma-joined string
        // matches them. For example, "1,4" marks the rows with ids 1 and 4.
        if(repeatType != 0 && !TextUtils.isEmpty(repeatIds)) {
            for (RepeatDay repeatDay : repeatDays) {
                if(repeatIds.contains(repeatDay.getDayId())){
                    repeatDay.setStatus("1");
                }
            }
        }

        // Refreshes the adapter created in initViews now that the list is filled.
        adapter.updateData(repeatDays);
    }

    /** 刷新重复列表 **/
    private void refreshRepeatList() {
        // A Handler created here posts to the current thread's looper, so the refresh runs on a
        // later pass rather than inside the click or checkbox callback.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The dataset is notified only when the list is idle or not in the middle of a
                // layout.
                if(recyclerView.getScrollState() == 0 || !recyclerView.isComputingLayout()) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public class RepeatDay {
        /**
         * Every comparison in the activity checks for "1", so any other value counts as
         * unselected.
         */
        private String status; // "1" 选中, "0" 未选中
        private String dayName; // 中文名称
        private String dayId; // 编码

        public RepeatDay() {
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public RepeatDay(String status, String dayName, String dayId) {
            this.status = status;
            this.dayName = dayName;
            this.dayId = dayId;
        }

        public String getStatus() {
            return status;
        }

        public String getDayName() {
            return dayName;
        }

        public String getDayId() { return dayId; }

    }
}
