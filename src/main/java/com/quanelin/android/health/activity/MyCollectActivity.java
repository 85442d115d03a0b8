package com.quanelin.android.health.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.ContentPagerAdapter;
import com.quanelin.android.health.adapter.callback.StringAction;
import com.quanelin.android.health.adapter.callback.StringHandler;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.view.ActionBar;

/**
 * 我的收藏：菜谱、文章两页；“编辑”切换删除按钮（app.getEdit() 为 "1" 时显示）
 */
public class MyCollectActivity extends BaseActivity {

    private ActionBar actionBar;
    private TextView editView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private StringHandler articleListener;
    private StringAction recipeListener;
    private KYunHealthApplication app;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_collect;
    }

    @Override
    protected void setupViews() {
        app = KYunHealthApplication.getInstance();
        // Edit state lives on the application object and the pages read it from there. It is reset
        // to "0" on entry so every page starts in view mode.
        app.setEdit("0");
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.my_collect_title);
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
        editView = (TextView) findViewById(R.id.tv_my_collect_edit);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout_my_collect);
        viewPager = (ViewPager) findViewById(R.id.view_pager_my_collect);
        viewPager.setAdapter(new ContentPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void setListeners() {
        editView.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    /**
     * 菜谱页登记的刷新
     */
    public void setArticleListener(StringHandler listener) {
        this.articleListener = listener;
    }

    /**
     * 文章页登记的刷新
     */
    public void setRecipeListener(StringAction listener) {
        this.recipeListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_my_collect_edit) {
            // Toggles between "1" and "0". Any value other than "1" counts as off.
            String edit = "1".equals(app.getEdit()) ? "0" : "1";
            app.setEdit(edit);
            editView.setText("1".equals(edit) ? R.string.my_collect_done : R.string.my_collect_edit);
            // Each listener stays null until its page registers. A page that has not registered
            // yet misses this change.
            if (articleListener != null) {
                articleListener.accept(edit);
            }
            if (recipeListener != null) {
                recipeListener.accept(edit);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Reset on exit so no other screen sees edit mode still on.
        app.setEdit("0");
        super.onDestroy();
    }
}
