/*
 * Shows a menu of five rows for weight and body composition readings, and tapping a row opens
 * GraphActivity with a bundle that picks the graph to draw. initViews makes this activity the
 * click listener of every row. onClick maps each row id to a graph number from 1 to 5, a screen
 * title and the same sharePoint value.
 */
package com.quanelin.android.health.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.view.ActionBar;


public class WeightDataCountActivity extends BaseActivity  {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weight_data_count;
    }

    @Override
    protected void setupViews() {
        ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);
        actionBar.setTitle("体重体脂数据统计");
        // The back action returns -1 from getIconRes and closes this screen when tapped.
        actionBar.setBackAction(new ActionBar.ActionBarAction(){

            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View view) {
                finish();
            }
     });
    }

    @Override
    protected void initViews() {
        RelativeLayout ky_archive_weight_bmi_layout = (RelativeLayout)findViewById(R.id.ky_archive_weight_bmi_layout);
        RelativeLayout ky_archive_muscle_body_fat_layout = (RelativeLayout)findViewById(R.id.ky_archive_muscle_body_fat_layout);
        RelativeLayout ky_archive_visceral_fat_layout = (RelativeLayout)findViewById(R.id.ky_archive_visceral_fat_layout);
        RelativeLayout ky_archive_water_layout = (RelativeLayout)findViewById(R.id.ky_archive_water_layout);
        RelativeLayout ky_archive_bmr_layout = (RelativeLayout)findViewById(R.id.ky_archive_bmr_layout);
        // All five rows send their clicks to this activity's onClick, so adding a row needs both a
        // listener here and a matching case there.
        ky_archive_weight_bmi_layout.setOnClickListener(this);
        ky_archive_muscle_body_fat_layout.setOnClickListener(this);
        ky_archive_visceral_fat_layout.setOnClickListener(this);
        ky_archive_water_layout.setOnClickListener(this);
        ky_archive_bmr_layout.setOnClickListener(this);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void loadData() {

    }


    @Override
    public void onClick(View v) {
        // Each case builds its own bundle. The weight_bmi row sends graph 1, muscle_body_fat sends
        // 2, visceral_fat sends 3, water sends 4 and bmr sends 5. Any view id not listed matches
        // no case and does nothing.
        switch (v.getId()){
            case R.id.ky_archive_weight_bmi_layout:
                // The bundle variable is declared in this first case and only reassigned in the
                // later ones, because all cases of a switch share one scope and a second
                // declaration would not compile.
                Bundle bundle = new Bundle();
                bundle.putInt("graph", 1);
                bundle.putString("title","体重数据统计");
                bundle.putString("sharePoint", "14");
                openActivity(GraphActivity.class, bundle);
                break;
            case R.id.ky_archive_muscle_body_fat_layout:
                bundle = new Bundle();
                bundle.putInt("graph", 2);
                bundle.putString("title","肌肉·体脂率数据统计");
                bundle.putString("sharePoint", "14");
                openActivity(GraphActivity.class, bundle);
                break;
            case R.id.ky_archive_visceral_fat_layout:
                bundle = new Bundle();
                bundle.putInt("graph", 3);
                bundle.putString("title","皮下·内脏脂肪数据统计");
                bundle.putString("sharePoint", "14");
                openActivity(GraphActivity.class, bundle);
                break;
            case R.id.ky_archive_water_layout:
                bundle = new Bundle();
                bundle.putInt("graph", 4);
                bundle.putString("title","水含量数据统计");
                bundle.putString("sharePoint", "14");
                openActivity(GraphActivity.class, bundle);
                break;
            case R.id.ky_archive_bmr_layout:
                bundle = new Bundle();
                bundle.putInt("graph", 5);
                bundle.putString("title","基础新陈代谢数据统计");
                bundle.putString("sharePoint", "14");
                openActivity(GraphActivity.class, bundle);
                break;
        }
    }


}
