package com.quanelin.android.health.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanelin.android.health.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 下拉刷新头部：下拉刷新 / 释放刷新 / 正在刷新 / 刷新完成
 */
public class RefreshHeaderView extends FrameLayout implements PtrUIHandler {
    private TextView textView;
    private ProgressBar progressBar;

    public RefreshHeaderView(Context context) {
        super(context);
        // Inflates straight into this view. The layout must contain both ids below, or the calls
        // in the callbacks will fail.
        LayoutInflater.from(context).inflate(R.layout.refresh_header_view, this);
        textView = (TextView) findViewById(R.id.tv_refresh_header);
        progressBar = (ProgressBar) findViewById(R.id.pb_refresh_header);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        progressBar.setVisibility(View.GONE);
        textView.setText(R.string.refresh_header_pull_down);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        // Starts from the same state as a reset. The text then changes as the finger moves.
        progressBar.setVisibility(View.GONE);
        textView.setText(R.string.refresh_header_pull_down);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        progressBar.setVisibility(View.VISIBLE);
        textView.setText(R.string.refresh_header_refreshing);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        progressBar.setVisibility(View.GONE);
        // The spinner stops and the complete text stays until the next reset.
        textView.setText(R.string.refresh_header_complete);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // Only while the finger is down and before refreshing starts. Other states keep the text
        // set by the state callbacks.
        if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
            // The release text shows only when strictly past the offset: with offset 100, position
            // 120 shows release and 100 shows pull down.
            boolean overOffset = ptrIndicator.getCurrentPosY() > frame.getOffsetToRefresh();
            textView.setText(overOffset ? R.string.refresh_header_release : R.string.refresh_header_pull_down);
        }
    }
}
