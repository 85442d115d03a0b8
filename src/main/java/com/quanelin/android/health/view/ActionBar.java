package com.quanelin.android.health.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanelin.android.health.R;

/**
 * 自定义标题栏：返回按钮、标题、右侧两个操作按钮和进度条
 */
public class ActionBar extends RelativeLayout {
    private ImageView backView;
    private TextView titleView;
    private TextView plusView;
    private ImageView plusTwoView;
    private ProgressBar progressBar;

    public ActionBar(Context context) {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A background set in XML is kept; the default colour applies only when none is given.
        if (getBackground() == null) {
            setBackgroundResource(R.color.actionbar_background_start);
        }
        // Children are inflated into this layout, so the lookups below depend on the ids in
        // R.layout.actionbar.
        LayoutInflater.from(context).inflate(R.layout.actionbar, this);
        backView = (ImageView) findViewById(R.id.actionbar_home_is_back);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        plusView = (TextView) findViewById(R.id.actionbar_plus);
        plusTwoView = (ImageView) findViewById(R.id.actionbar_plus_two);
        progressBar = (ProgressBar) findViewById(R.id.actionbar_progress);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setBackAction(ActionBarAction action) {
        bind(backView, action);
    }

    public void setViewPlusAction(ActionBarAction action) {
        bind(plusView, action);
    }

    public void setViewPlusTwoAction(ActionBarAction action) {
        bind(plusTwoView, action);
    }

    /**
     * Binding always makes the view visible, even if the layout hid it.
     */
    private void bind(View view, final ActionBarAction action) {
        // -1: 保留默认图标
        if (action.getIconRes() != -1) {
            // The icon is applied as the background, replacing any background set in the layout.
            view.setBackgroundResource(action.getIconRes());
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each call replaces the earlier listener on this view.
                action.onAction(v);
            }
        });
        view.setVisibility(VISIBLE);
    }

    public void settDisplayBackAsUpEnabled(boolean show) {
        backView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setViewPlusVisibility(boolean visible) {
        plusView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setViewPlusTwoClickEvent(boolean clickable) {
        // This changes only clickability; the icon and visibility stay as they are.
        plusTwoView.setClickable(clickable);
    }

    public void setViewPlusTwoActionBackground(int resId) {
        plusTwoView.setBackgroundResource(resId);
    }

    /**
     * GONE removes the bar from layout, so the title row may shift when it appears.
     */
    public void setProgressBarVisibility(boolean visible) {
        progressBar.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 标题栏按钮：图标和点击事件
     */
    public interface ActionBarAction {
        int getIconRes();

        void onAction(View view);
    }
}
