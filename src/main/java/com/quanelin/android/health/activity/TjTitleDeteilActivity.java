/*
 * Shows a title passed in the Intent's "title" extra: the whole string goes in the action bar, and
 * whatever follows its first ten characters goes in the tv_title text view. setupViews works out
 * that remainder into titleTwo, and initViews only copies titleTwo to the screen, so the text view
 * shows it only if setupViews has already run.
 */
package com.quanelin.android.health.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.view.ActionBar;

public class TjTitleDeteilActivity extends BaseActivity {
    private ActionBar actionBar;
    private TextView tv_title;
    private String title = "";
    private String titleTwo = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tj_tititle_deteil;
    }
    @Override
    protected void setupViews() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // A missing title or one of ten characters or fewer leaves titleTwo as "".
        if(!StringValidator.isEmptyOrNull(title) && title.length() > 10){
            // For a 14-character title, substring(10) keeps indices 10 to 13, so titleTwo gets the
            // last four characters.
            titleTwo = title.substring(10);
        }

        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(title);
        // The back action only closes this screen; nothing is passed back to the caller.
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
        tv_title = (TextView) findViewById(R.id.tv_title);

        // If titleTwo has not been set yet, the text view is cleared to "".
        tv_title.setText(titleTwo);
    }
    @Override
    protected void setListeners() {

    }
    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View view) {

    }
}
