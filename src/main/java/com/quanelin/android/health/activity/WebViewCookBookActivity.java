package com.quanelin.android.health.activity;

import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.ApiConfig;
import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 菜谱网页：extras url、title、itemId、isCollect（"1" 已收藏）；有 itemId 时可收藏或取消收藏
 */
public class WebViewCookBookActivity extends WebViewActivity {

    private String itemId;
    private boolean collected;

    @Override
    protected void setupViews() {
        // super must run first. It assigns actionBar, url and title, which are used below.
        super.setupViews();
        itemId = getIntent().getStringExtra("itemId");
        // Only the exact string "1" counts as collected. A missing extra means not collected.
        collected = "1".equals(getIntent().getStringExtra("isCollect"));
        // 养生菜谱：分类与搜索
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public void onAction(View view) {
                openActivity(RegimenGoodActivity.class);
            }

            @Override
            public int getIconRes() {
                return -1;
            }
        });
        // The collect button is added only with an itemId, because both collect paths end with it.
        if (!StringValidator.isEmptyOrNull(itemId)) {
            actionBar.setViewPlusTwoAction(new ActionBar.ActionBarAction() {
                @Override
                public void onAction(View view) {
                    toggleCollect();
                }

                @Override
                public int getIconRes() {
                    // The icon is read when the action is set. Later changes go through
                    // setViewPlusTwoActionBackground.
                    return collected ? R.drawable.tab_btn_collect_pressed : R.drawable.tab_btn_collect_normal;
                }
            });
        }
    }

    private void toggleCollect() {
        // The current state picks the endpoint: cancel when collected, collect otherwise. itemId
        // is appended.
        String path = (collected ? ApiConfig.PATH_RECIPE_COLLECT_CANCEL : ApiConfig.PATH_RECIPE_COLLECT) + itemId;
        HttpUtils.post(path).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToastResource(WebViewCookBookActivity.this, R.string.default_toast_net_request_failed);
            }

            @Override
            public void onResponse(String response, int id) {
                BaseEntity<Object> entity = HttpUtils.parse(response, new TypeToken<BaseEntity<Object>>() {
                }.getType());
                if (entity != null && "200".equals(entity.getCode())) {
                    // The state flips only on code "200", so the icon follows what the server
                    // accepted.
                    collected = !collected;
                    actionBar.setViewPlusTwoActionBackground(collected ? R.drawable.tab_btn_collect_pressed
                            : R.drawable.tab_btn_collect_normal);
                } else {
                    ToastUtil.showToast(WebViewCookBookActivity.this, entity == null ? "" : entity.getDescription());
                }
            }
        });
    }
}
