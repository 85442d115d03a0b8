/*
 * Hosts a single fragment in fl_container and gives the action bar a matching title. setupViews
 * reads the "tag" extra into the field and picks the title. setListeners then adds the fragment
 * using the same field, so it relies on setupViews having run first; if it has not, tag is null
 * and the case fragment is added.
 */
package com.quanelin.android.health.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.fragment.CaseFragment;
import com.quanelin.android.health.fragment.FollowUpRecordsFragment;
import com.quanelin.android.health.fragment.GuidenceFragment;
import com.quanelin.android.health.view.ActionBar;

/**
 * 需要作为别的Fragment的容器的Activity
 */
public class ContainerActivity extends BaseActivity{

    /**
     * Read from the "tag" intent extra. Only the exact value "followUp" selects the follow-up
     * records screen and "guidence" the personal guidance; null, empty or any other value falls back to the case screen.
     */
    private String tag;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_container;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void setupViews() {
        Intent intent = getIntent();
        // With no intent, tag stays null, which falls through to the case screen.
        if (intent != null) {
            tag = intent.getStringExtra("tag");
        }
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        // The isEmpty check guards the equals call against a null tag. The second test puts the
        // literal first, so it needs no guard.
        if(!TextUtils.isEmpty(tag) && (tag.equals("followUp"))){
            actionBar.setTitle("\u6211\u7684\u968f\u8bbf\u8bb0\u5f55");
        }else if("guidence".equals(tag)){
            actionBar.setTitle("\u4e2a\u6027\u5316\u6307\u5bfc");
        }else {
            actionBar.setTitle("\u6211\u7684\u75c5\u5386");
        }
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
    }

    @Override
    protected void setListeners() {
        FragmentManager manager = getSupportFragmentManager();
        // Must reach the same branch as the title choice in setupViews, and both compare tag in
        // the same way.
        if(!TextUtils.isEmpty(tag) && (tag.equals("followUp"))){
            // add puts a new fragment into the container without removing any fragment already
            // there.
            manager.beginTransaction()
                    .add(R.id.fl_container, FollowUpRecordsFragment.newInstance())
                    .commit();
        }else if("guidence".equals(tag)){
            manager.beginTransaction()
                    .add(R.id.fl_container, GuidenceFragment.newInstance())
                    .commit();
        }else {
            manager.beginTransaction()
                    .add(R.id.fl_container, CaseFragment.newInstance())
                    .commit();
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View view) {

    }
}
