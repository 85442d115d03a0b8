package com.quanelin.android.health.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.ReportPagerAdapter;
import com.quanelin.android.health.adapter.callback.StringConsumer;
import com.quanelin.android.health.adapter.callback.StringSink;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.view.ActionBar;

/**
 * 养生菜谱：综合、收藏两页；输入关键词搜索后两页都换成搜索结果
 */
public class RegimenGoodActivity extends BaseActivity {

    private ActionBar actionBar;
    private EditText keywordEdit;
    private Button searchButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private StringSink searchListener;
    private StringConsumer keywordListener;
    private KYunHealthApplication app;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_regimen_good;
    }

    @Override
    protected void setupViews() {
        app = KYunHealthApplication.getInstance();
        app.setShareIsSearch("no");
        app.setShareKeyword("");
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.regimen_good_title);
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
        keywordEdit = (EditText) findViewById(R.id.et_regimen_good_keyword);
        searchButton = (Button) findViewById(R.id.btn_regimen_good_search);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout_regimen_good);
        viewPager = (ViewPager) findViewById(R.id.view_pager_regimen_good);
        showPages();
    }

    private void showPages() {
        viewPager.setAdapter(new ReportPagerAdapter(getSupportFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                return getResources().getStringArray(R.array.regimen_good_tabs)[position];
            }

            @Override
            public long getItemId(int position) {
                // 搜索结果页另用 id，换成搜索页时不沿用原来的 fragment
                return "yes".equals(app.getShareIsSearch()) ? position + 2 : position;
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void setListeners() {
        searchButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    public void setSearchListener(StringSink listener) {
        this.searchListener = listener;
    }

    public void setKeywordListener(StringConsumer listener) {
        this.keywordListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_regimen_good_search) {
            String keyword = keywordEdit.getText().toString().trim();
            app.setShareKeyword(keyword);
            if (!"yes".equals(app.getShareIsSearch())) {
                // 第一次搜索：两页换成搜索结果页，它们从 app 取关键词
                app.setShareIsSearch("yes");
                showPages();
                return;
            }
            if (searchListener != null) {
                searchListener.accept(keyword);
            }
            if (keywordListener != null) {
                keywordListener.accept(keyword);
            }
        }
    }
}
