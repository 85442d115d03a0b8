package com.quanelin.android.health.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.ApiConfig;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.RecipeSearchAdapter;
import com.quanelin.android.health.adapter.RegimenTypeAdapter;
import com.quanelin.android.health.adapter.ReportPagerAdapter;
import com.quanelin.android.health.adapter.callback.StringConsumer;
import com.quanelin.android.health.adapter.callback.StringSink;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.RegimenRecipesEntity;
import com.quanelin.android.health.entity.SearchRegimenRecipesEntity;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.view.ActionBar;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * 养生菜谱：菜谱类别，综合、收藏两页；输入关键词时提示菜谱，搜索后两页都换成搜索结果
 */
public class RegimenGoodActivity extends BaseActivity {

    private ActionBar actionBar;
    private AutoCompleteTextView keywordEdit;
    private Button searchButton;
    private GridView typeGrid;
    private RegimenTypeAdapter typeAdapter;
    private RecipeSearchAdapter searchAdapter;
    private int pageSet;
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
        // The search state lives in the application and outlives this page, so it is reset on each
        // open. Otherwise the pages would start in search mode with an old keyword or category.
        app.setShareIsSearch("no");
        app.setShareKeyword("");
        app.setShareCategoryId("");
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
        keywordEdit = (AutoCompleteTextView) findViewById(R.id.et_regimen_good_keyword);
        searchAdapter = new RecipeSearchAdapter(this);
        keywordEdit.setAdapter(searchAdapter);
        typeGrid = (GridView) findViewById(R.id.gv_regimen_good_types);
        typeAdapter = new RegimenTypeAdapter(this);
        typeGrid.setAdapter(typeAdapter);
        searchButton = (Button) findViewById(R.id.btn_regimen_good_search);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout_regimen_good);
        viewPager = (ViewPager) findViewById(R.id.view_pager_regimen_good);
        showPages();
    }

    private void showPages() {
        // pageSet counts adapter generations, and each showPages call takes the next value.
        final int set = pageSet++;
        viewPager.setAdapter(new ReportPagerAdapter(getSupportFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                return getResources().getStringArray(R.array.regimen_good_tabs)[position];
            }

            // With two pages, the first generation uses ids 0 and 1, the second 2 and 3, the third
            // 4 and 5. The formula assumes at most two pages; a third page would collide with the
            // next generation's first id.
            @Override
            public long getItemId(int position) {
                // 每次换页（搜索、换类别）另用 id，不沿用原来的 fragment
                return set * 2 + position;
            }
        });
        // Called again for each new adapter, so the tabs follow the current one.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void setListeners() {
        searchButton.setOnClickListener(this);
        typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 选类别：两页换成该类别的菜谱
                app.setShareCategoryId(typeAdapter.getId2(position));
                // Choosing a category leaves search mode. The category id is stored in the
                // application before the pages are rebuilt.
                app.setShareIsSearch("no");
                showPages();
            }
        });
        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set by picking a suggestion starts no new suggest request, and blank input
                // sends none.
                if (keywordEdit.isPerformingCompletion() || s.toString().trim().isEmpty()) {
                    return;
                }
                HttpUtils.get(ApiConfig.PATH_RECIPE_SUGGEST).addParams("keywords", s.toString().trim()).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseEntity<List<SearchRegimenRecipesEntity>> entity = HttpUtils.parse(response,
                                new TypeToken<BaseEntity<List<SearchRegimenRecipesEntity>>>() {
                                }.getType());
                        // Old suggestions are cleared even when the response fails to parse, and
                        // then the filter runs on the current text. The view is passed as the
                        // filter listener, so the dropdown updates when filtering completes.
                        searchAdapter.clear();
                        if (entity != null && entity.getDetail() != null) {
                            searchAdapter.addRecipes(entity.getDetail());
                        }
                        searchAdapter.getFilter().filter(keywordEdit.getText(), keywordEdit);
                    }
                });
            }
        });
        keywordEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点提示的菜谱即按它搜索
                keywordEdit.setText(searchAdapter.getKeyword(position));
                searchButton.performClick();
            }
        });
    }

    @Override
    protected void loadData() {
        HttpUtils.get(ApiConfig.PATH_RECIPE_CATEGORY).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                BaseEntity<List<RegimenRecipesEntity>> entity = HttpUtils.parse(response,
                        new TypeToken<BaseEntity<List<RegimenRecipesEntity>>>() {
                        }.getType());
                // The category grid is replaced only when the response parses with a detail.
                // Failures keep the current grid.
                if (entity != null && entity.getDetail() != null) {
                    typeAdapter.clear();
                    typeAdapter.addAll(entity.getDetail());
                    typeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * A listener set here gets each search keyword after the first search.
     */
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
            // The keyword is stored in the application before either path, so rebuilt pages and
            // listeners see the same value.
            app.setShareKeyword(keyword);
            if (!"yes".equals(app.getShareIsSearch())) {
                // 第一次搜索：两页换成搜索结果页，它们从 app 取关键词
                app.setShareIsSearch("yes");
                showPages();
                return;
            }
            // Later searches keep the existing pages and only pass the keyword to the registered
            // listeners. With none set, only the stored keyword changes.
            if (searchListener != null) {
                searchListener.accept(keyword);
            }
            if (keywordListener != null) {
                keywordListener.accept(keyword);
            }
        }
    }
}
