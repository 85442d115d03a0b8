/*
 * Binds the two view fields of LSAlarmClockActivity. The constructor finds the action bar and the
 * clock RecyclerView in the given root view, by default the window's decor view, and stores them
 * on the activity. unbind later sets both fields to null and clears the stored target.
 */
package com.quanelin.android.health.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quanelin.android.health.R;
import com.quanelin.android.health.view.ActionBar;

public class LSAlarmClockActivity_ViewBinding implements Unbinder {
    private LSAlarmClockActivity target;

    @UiThread
    public LSAlarmClockActivity_ViewBinding(LSAlarmClockActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LSAlarmClockActivity_ViewBinding(LSAlarmClockActivity target, View source) {
        this.target = target;

        target.actionBar = Utils.findRequiredViewAsType(source, R.id.actionBar, "field 'actionBar'", ActionBar.class);
        target.rvClock = Utils.findRequiredViewAsType(source, R.id.rv_clock, "field 'rvClock'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LSAlarmClockActivity target = this.target;
        // Because target is cleared on the first call, a second unbind throws instead of silently
        // repeating the release.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.actionBar = null;
        target.rvClock = null;
    }
}
