package com.quanelin.android.health.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.quanelin.android.health.utils.SessionManager;

/**
 * 所有页面的基类：登记到SessionManager，并提供页面跳转的公用方法
 */
public class YunBaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and removed before super.onDestroy; subclasses
        // overriding either must call super to stay in SessionManager's list.
        SessionManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        SessionManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // A null bundle starts the activity with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void openActivityForResult(Class<?> cls, int requestCode) {
        openActivityForResult(cls, requestCode, null);
    }

    public void openActivityForResult(Class<?> cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * 打开新页面并关闭当前页面
     */
    public void switchToActivity(Class<?> cls) {
        // The target is started before this activity finishes, so this one is not left on the back
        // stack.
        openActivity(cls);
        finish();
    }
}
