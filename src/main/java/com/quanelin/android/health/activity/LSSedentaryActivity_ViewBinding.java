/*
 * Connects LSSedentaryActivity to its layout: looks up each required view by id, assigns it to the
 * matching activity field, and attaches debounced click listeners to the three setting rows that
 * forward to onViewClicked. It keeps the target and the row views so unbind can clear the
 * activity's view fields and detach the listeners; unbind may run only once.
 */
package com.quanelin.android.health.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanelin.android.health.R;
import com.quanelin.android.health.view.ActionBar;
import com.zhy.view.flowlayout.TagFlowLayout;

public class LSSedentaryActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; null means the bindings have been released.
     */
    private LSSedentaryActivity target;

    /**
     * Row views kept only so unbind can remove their click listeners.
     */
    private View frequencyView;
    private View startTimeView;
    private View endTimeView;

    /**
     * Uses the window's decor view as the search root, so views anywhere in the activity's layout
     * are found.
     */
    @UiThread
    public LSSedentaryActivity_ViewBinding(LSSedentaryActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * The lookups throw if an id is missing or a view has the wrong type; each quoted string names
     * the field or method for that error message.
     */
    @UiThread
    public LSSedentaryActivity_ViewBinding(final LSSedentaryActivity target, View source) {
        this.target = target;

        View view;
        target.actionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'actionBar'", ActionBar.class);
        target.sb_OffOn = Utils.findRequiredViewAsType(source, R.id.sb_ls_sedentary_off_on, "field 'sb_OffOn'", Switch.class);
        target.tv_Frequency = Utils.findRequiredViewAsType(source, R.id.tv_ls_sedentary_frequency, "field 'tv_Frequency'", TextView.class);
        target.tv_StartTime = Utils.findRequiredViewAsType(source, R.id.tv_ls_sedentary_start_time, "field 'tv_StartTime'", TextView.class);
        target.tv_EndTime = Utils.findRequiredViewAsType(source, R.id.tv_ls_sedentary_end_time, "field 'tv_EndTime'", TextView.class);
        target.tfl_Sedentary = Utils.findRequiredViewAsType(source, R.id.tfl_ls_sedentary, "field 'tfl_Sedentary'", TagFlowLayout.class);
        view = Utils.findRequiredView(source, R.id.ll_ls_sedentary_frequency, "method 'onViewClicked'");
        frequencyView = view;
        // Debouncing drops rapid repeat taps, so a quick double tap opens the popup or picker
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_ls_sedentary_start_time, "method 'onViewClicked'");
        startTimeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_ls_sedentary_end_time, "method 'onViewClicked'");
        endTimeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    /**
     * A second call throws IllegalStateException; otherwise the activity's view fields are nulled
     * and the row listeners removed, so the views no longer reference the activity.
     */
    @Override
    @CallSuper
    public void unbind() {
        // The local copy lets the target field be cleared first while still nulling the activity's
        // fields through it.
        LSSedentaryActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.actionBar = null;
            target.sb_OffOn = null;
            target.tv_Frequency = null;
            target.tv_StartTime = null;
            target.tv_EndTime = null;
            target.tfl_Sedentary = null;
            this.frequencyView.setOnClickListener(null);
            this.frequencyView = null;
            this.startTimeView.setOnClickListener(null);
            this.startTimeView = null;
            this.endTimeView.setOnClickListener(null);
            this.endTimeView = null;
        }
    }
}
