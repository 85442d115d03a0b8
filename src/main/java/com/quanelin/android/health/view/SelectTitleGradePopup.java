/*
 * Shows a full-screen popup where the user picks one entry from a grid of titles and one of two
 * grade labels, no limit or top grade. Each pick updates the matching summary TextView, closes the
 * popup and reports both current values together through TitleGradeSelectListener, so a title pick
 * carries the current grade and a grade pick carries the current title. The title choice lives in
 * the adapter's selected position, the grade choice in selectedGradeIndex, which indexes
 * gradeValues. Re-picking the current title or grade does nothing and leaves the popup open.
 */
package com.quanelin.android.health.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.TitleDepartmentAdapter;
import com.quanelin.android.health.entity.DoctorTitleDeparmentEntity;

import java.util.List;

/**
 * 找医生职称及医院等级选择弹出
 */
public class SelectTitleGradePopup extends PopupWindow implements View.OnClickListener {
    private Activity activity;
    private GridView gridView;
    private TextView titleTextView;
    private TextView gradeTextView;
    private TextView unlimitTextView;
    private TextView limitTextView;
    private TitleDepartmentAdapter titleAdapter;
    private View contentView;
    private TitleGradeSelectListener listener = null;
    private int initialGradeIndex = 0;
    /**
     * Index into gradeValues for the grade last reported; starts at 0, matching no limit.
     */
    private int selectedGradeIndex = 0; //0 不限，1 三级甲等
    /**
     * Grade values sent to the listener, where "-1" means no grade filter.
     */
    private String[] gradeValues = {"-1", "三甲"};

    public SelectTitleGradePopup(Activity activity, TitleGradeSelectListener listener, final List<DoctorTitleDeparmentEntity> titles) {
        super(activity);

        this.activity = activity;
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popup_select_title_grade_layout, null);
        gridView = (GridView) contentView.findViewById(R.id.gv_popup_select_title_grade_title);
        titleTextView = (TextView) contentView.findViewById(R.id.tv_popup_select_title_grade_title);
        gradeTextView = (TextView) contentView.findViewById(R.id.tv_popup_select_title_grade);
        unlimitTextView = (TextView) contentView.findViewById(R.id.tv_popup_select_title_grade_unlimit);
        unlimitTextView.setOnClickListener(this);
        limitTextView = (TextView) contentView.findViewById(R.id.tv_popup_select_title_grade_limit);
        limitTextView.setOnClickListener(this);

        setContentView(contentView);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        // Translucent dark backdrop behind the panel, covering the rest of the full-screen popup.
        setBackgroundDrawable(new ColorDrawable(0xB0000000));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onGradeDismissed();
            }
        });

        // Swallows all touches on the full-screen content and closes the popup when a finger is
        // lifted below the visible panel.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                int height = contentView.findViewById(R.id.pop_layout).getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y > height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        titleAdapter = new TitleDepartmentAdapter(activity, titles);
        gridView.setAdapter(titleAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TitleDepartmentAdapter titleAdapter = (TitleDepartmentAdapter) parent.getAdapter();
                // Only a different title is committed; the report pairs the tapped entry with
                // gradeValues at the current selectedGradeIndex, e.g. tapping entry 2 while index
                // 1 is set sends entry 2's value and "三甲".
                if (titleAdapter.getSelected() != position) {
                    titleAdapter.setSelected(position);
                    titleAdapter.notifyDataSetChanged();
                    titleTextView.setText(titles.get(position).getText());
                    dismiss();
                    notifySelection(titles.get(position).getValue(), gradeValues[selectedGradeIndex]);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both grade labels follow the same steps: store the index, update the summary text, swap
        // the highlight and normal colors between the two labels, close and report.
        switch (v.getId()) {
            case R.id.tv_popup_select_title_grade_unlimit:
                // Tapping the grade already in force is ignored and the popup stays open.
                if (selectedGradeIndex != 0) {
                    selectedGradeIndex = 0;
                    gradeTextView.setText("不限");
                    unlimitTextView.setBackgroundResource(R.color.login_btn_color_pressed);
                    unlimitTextView.setTextColor(activity.getResources().getColor(R.color.actionbar_background_start));
                    limitTextView.setBackgroundResource(R.color.actionbar_background_start);
                    limitTextView.setTextColor(activity.getResources().getColor(R.color.ky_color_search_doctor_region_normal));
                    dismiss();
                    // The title part is the adapter's highlighted entry, so the new grade is sent
                    // together with the title chosen earlier.
                    notifySelection(titleAdapter.getEntity(titleAdapter.getSelected()).getValue(), gradeValues[selectedGradeIndex]);
                }
                break;
            case R.id.tv_popup_select_title_grade_limit:
                if (selectedGradeIndex != 1) {
                    selectedGradeIndex = 1;
                    gradeTextView.setText("三级甲等");
                    limitTextView.setBackgroundResource(R.color.login_btn_color_pressed);
                    limitTextView.setTextColor(activity.getResources().getColor(R.color.actionbar_background_start));
                    unlimitTextView.setBackgroundResource(R.color.actionbar_background_start);
                    unlimitTextView.setTextColor(activity.getResources().getColor(R.color.ky_color_search_doctor_region_normal));
                    dismiss();
                    notifySelection(titleAdapter.getEntity(titleAdapter.getSelected()).getValue(), gradeValues[selectedGradeIndex]);
                }
                break;
                default:
                    break;
        }
    }

    private void notifySelection(String titleIndex, String gradeIndex) {
        listener.onGradeSelected(titleIndex, gradeIndex);
    }

    /**
     * Callbacks to the host; onGradeSelected gets the title entry's value and one element of
     * gradeValues.
     */
    public interface TitleGradeSelectListener {
        void onGradeDismissed();

        void onGradeSelected(String title, String grade);

    }

}
