/*
 * Base for screens that build themselves through a fixed sequence of abstract hooks. It adds two
 * shared behaviours: Umeng page and session tracking on resume and pause, and hiding the soft
 * keyboard when a touch lands outside the focused EditText. onCreate calls getLayoutId,
 * setupViews, initViews, setListeners and loadData in that order, so a subclass may rely on fields
 * set in earlier hooks but not in later ones. Subclasses must also supply onClick.
 */
package com.quanelin.android.health.base;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;

/**
 * 功能：Activity基类，放置一些公用的方法</br>
 */
public abstract class BaseActivity extends YunBaseActivity implements View.OnClickListener {
    /**
     * init button,textview,spanstext and so on.
     */
    protected abstract void initViews();

    /**
     * 获取当前Activity的layout文件id
     */
    protected abstract int getLayoutId();

    /**
     * init view's value and so on.
     */
    protected abstract void setupViews();

    /**
     * 设置各个控件监听器
     */
    protected abstract void setListeners();

    /**
     * send http request and so on.
     */
    protected abstract void loadData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(getLayoutId());
        setupViews();
        initViews();
        setListeners();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each subclass is reported under its own simple class name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    public boolean isOutsideEditText(View view, MotionEvent event) {
        // A null or non-EditText focus returns false, so the keyboard is left alone.
        if (view != null && (view instanceof EditText)) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            // The strict comparisons exclude the edges, so a touch exactly on a border counts as
            // outside.
            int left = location[0],
                    top = location[1],
                    right = left + view.getWidth(), bottom = top + view.getHeight();
            // 判断点击区域是否落在EditText上面
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * 点击空白区域隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the down event is checked, so one gesture triggers at most one hide.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isOutsideEditText(view, ev)) {
                InputMethodManager inputMethodManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Non-down events follow the same steps the framework Activity uses, without the
        // onUserInteraction call it makes only for down events.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus, because getCurrentFocus then returns null.
        View focus = getCurrentFocus();
        if (focus != null) {
            // HIDE_NOT_ALWAYS leaves a keyboard that was opened with SHOW_FORCED visible.
            imm.hideSoftInputFromWindow(focus
                            .getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }
}
