/*
 * Shows a menu of ten body-composition rows and opens GraphActivity for whichever row is tapped.
 * setupViews binds the views through ButterKnife, sets a fixed title on the action bar and gives
 * it a back action that finishes the activity; the other BaseActivity hooks are left empty here.
 * Taps reach onViewClicked through the listeners the binding installs. That method fills a Bundle
 * with a graph number, a title and a share key, then passes it to the inherited openActivity.
 */
package com.quanelin.android.health.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.view.ActionBar;

public class LSWeightDataCountActivity extends BaseActivity {
    /**
     * Set by ButterKnife.bind in setupViews. It is null before that call and again after the
     * binding is unbound, so it must not be used outside that span.
     */
    @BindView(R.id.actionbar)
    ActionBar actionBar;

    @Override
    protected int getLayoutId() {
        // Every id in the @OnClick list below must exist in this layout, because the binding looks
        // each one up as required and fails if one is missing.
        return R.layout.activity_lsweight_data_count;
    }

    @Override
    protected void setupViews() {
        // Must run before actionBar is used on the next line. Until bind assigns the field it is
        // null, and setTitle would throw a NullPointerException.
        ButterKnife.bind(this);
        actionBar.setTitle("体重体脂数据统计");

        // The back action ignores which view was tapped and only finishes this activity.
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View v) {
                finish();
            }
        });

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void loadData() {

    }

    /**
     * Left empty because taps on the ten rows arrive at onViewClicked instead.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * One handler serves all ten rows, and the id of the tapped view picks the case. Every case
     * writes the same three keys, so the receiver can always read 'graph' as an int and 'title'
     * and 'sharePoint' as strings. Example: tapping the muscle row sends graph 20, the muscle
     * string resource followed by the suffix as the title, and sharePoint "14".
     */
    @OnClick({R.id.ky_archive_weight_bmi_layout, R.id.ky_archive_body_fat_layout, R.id.ky_archive_muscle_layout,
            R.id.ky_archive_water_layout, R.id.ky_archive_bone_layout, R.id.ky_archive_control_layout,
            R.id.ky_archive_visceral_fat_layout, R.id.ky_archive_body_age_layout, R.id.ky_archive_body_score_layout,
            R.id.ky_archive_bmr_layout})
    public void onViewClicked(View view) {
        // A new Bundle is made for each tap, so no keys carry over from an earlier selection.
        Bundle bundle = new Bundle();
        // Using resource ids as case labels requires them to be compile-time constants. That holds
        // for R fields in an application module but not in a library module.
        switch (view.getId()) {
            case R.id.ky_archive_weight_bmi_layout:
                // The graph numbers do not follow row order: body fat is 16, visceral fat 17 and
                // muscle 20. When adding or moving a row, keep each row paired with its own
                // number.
                bundle.putInt("graph", 15);
                bundle.putString("title", getResources().getString(R.string.ky_str_archive_weight_bmi_title) + "数据统计");
                // sharePoint is the same "14" in every case; only graph and title differ between
                // rows.
                bundle.putString("sharePoint","14");
                openActivity(GraphActivity.class, bundle);
                break;
            case R.id.ky_archive_body_fat_layout:
                bundle.putInt("graph", 16);
                bundle.putString("title", getResources().getString(R.string.ky_str_archive_fat_title) + "数据统计");
                bundle.putString("sharePoint","14");
                openActivity(GraphActivity.class, bundle);
                break;
            case R.id.ky_archive_muscle_layout:
                bundle.putInt("graph", 20);
                bundle.putString("title", getResources().getString(R.string.str_archive_muscle) + "数据统计");
                bundle.putString("sharePoint","14");
                openActivity(GraphActivity.class, bundle);
                break;
            case R.id.ky_archive_water_layout:
                bundle.putInt("graph", 18);
                bundle.putString("title", getResources().getString(R.string.ky_str_archive_water_title) + "数据统计");
                bundle.putString("sharePoint","14");
                openActivity(GraphActivity.class, bundle);
                break;
            case R.id.ky_archive_bone_layout:
                bundle.putInt("graph", 21);
                bundle.putString("title", getResources().getString(R.string.str_archive_bone) + "数据统计");
                bundle.putString("sharePoint","14");
                openActivity(GraphActivity.class, bundle);
                break;
            case R.id.ky_archive_control_layout:
                bundle.putInt("graph", 22);
                // Unlike the other cases, this title is a literal rather than a resource plus
                // suffix, so it does not change with string-resource translations.
                bundle.putString("title", "脂肪控制.肌肉控制数据统计");
                bundle.putString("sharePoint","14");
                openActivity(GraphActivity.class, bundle);
                break;
            case R.id.ky_archive_visceral_fat_layout:
                bundle.putInt("graph", 17);
                bundle.putString("title", getResources().getString(R.string.ky_str_archive_visceral_fat_title) + "数据统计");
                bundle.putString("sharePoint","14");
                openActivity(GraphActivity.class, bundle);
                break;
            case R.id.ky_archive_body_age_layout:
                bundle.putInt("graph", 23);
                bundle.putString("title", getResources().getString(R.string.ky_str_physique_body_age) + "数据统计");
                bundle.putString("sharePoint","14");
                openActivity(GraphActivity.class, bundle);
                break;
            case R.id.ky_archive_body_score_layout:
                bundle.putInt("graph", 24);
                bundle.putString("title", getResources().getString(R.string.str_body_score) + "数据统计");
                bundle.putString("sharePoint","14");
                openActivity(GraphActivity.class, bundle);
                break;
            case R.id.ky_archive_bmr_layout:
                bundle.putInt("graph", 19);
                bundle.putString("title", getResources().getString(R.string.ky_str_archive_bmr_title) + "数据统计");
                bundle.putString("sharePoint","14");
                openActivity(GraphActivity.class, bundle);
                break;
            // Only the ten listed views carry this handler, so in practice this case is not
            // reached; any other id does nothing.
            default:
                break;
        }
    }
}
