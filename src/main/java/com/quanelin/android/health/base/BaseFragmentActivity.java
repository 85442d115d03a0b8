/*
 * Base for screens that only need Umeng session tracking: it reports resume and pause, without the
 * page start and end calls BaseActivity adds.
 */
package com.quanelin.android.health.base;

import com.umeng.analytics.MobclickAgent;

/**
 * Description：Activity基类，放置一些公用的方法
 */
public class BaseFragmentActivity extends YunBaseActivity {
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }
}
