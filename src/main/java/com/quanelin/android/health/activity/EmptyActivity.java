/*
 * Shows an empty-state screen with two ways forward: the action-bar plus button opens a QR scan
 * screen, and the "go see" button opens a doctor search screen. Both are started for result with
 * request code 1, so onActivityResult treats their replies the same way, using the "payStatus"
 * string they return to decide whether to open MyHealthConsultantActivity before closing.
 */
package com.quanelin.android.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.view.ActionBar;

public class EmptyActivity extends BaseActivity {


    private Button goSeeButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_empty;
    }

    @Override
    protected void setupViews() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("我的健康顾问");
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View view) {
                finish();
            }
        });
        // 扫医生名片二维码，返回的支付状态与"去看看"相同
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View view) {
                // Request code 1 is shared with the go-see button, which is why a single branch in
                // onActivityResult can handle both returns.
                openActivityForResult(ZxingScanActivity.class, 1);
            }
        });
    }

    @Override
    protected void initViews() {
        goSeeButton = (Button) findViewById(R.id.btn_empty_go_see);
    }

    @Override
    protected void setListeners() {
        goSeeButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_empty_go_see:
                Bundle bundle = new Bundle();
                // The search screen is told "needBack" is true; this activity relies on that
                // screen sending back a result that onActivityResult can read.
                bundle.putBoolean("needBack", true);
                openActivityForResult(ZxingSearchDoctorActivity.class, 1, bundle);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to request 1 returning RESULT_OK with non-null data. An empty or missing
        // payStatus keeps this screen open. Status "1" opens the consultant screen and then
        // finishes. Any other non-empty status, such as "0", finishes without opening anything.
        if(data != null && requestCode == 1 && RESULT_OK == resultCode){
            if(!TextUtils.isEmpty(data.getStringExtra("payStatus"))){
                if("1".equals(data.getStringExtra("payStatus"))){
                    startActivity(new Intent(EmptyActivity.this, MyHealthConsultantActivity.class));
                }
                finish();
            }

        }
        // The superclass callback runs in every case, whether or not the branch above handled the
        // result.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
