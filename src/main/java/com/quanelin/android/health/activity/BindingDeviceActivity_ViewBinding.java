/*
 * Connects BindingDeviceActivity's annotated field and tap handler to views found under a given
 * root. The action bar view is stored into the activity, and both device rows forward taps to
 * onViewClicked. unbind reverses this by nulling the activity's field and detaching both
 * listeners, and it may run only once.
 */
package com.quanelin.android.health.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanelin.android.health.R;
import com.quanelin.android.health.view.ActionBar;

public class BindingDeviceActivity_ViewBinding implements Unbinder {
    private BindingDeviceActivity target;

    private View bindDeviceSportView;
    private View bindDeviceFatView;

    @UiThread
    public BindingDeviceActivity_ViewBinding(BindingDeviceActivity target) {
        // With no explicit root, the activity window's decor view is searched, so any id in the
        // activity's layout can be found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BindingDeviceActivity_ViewBinding(final BindingDeviceActivity target, View source) {
        this.target = target;

        View view;
        // The findRequired calls throw when the id is absent, and the quoted text names the field
        // or method in that error.
        target.actionBar = Utils.findRequiredViewAsType(source, R.id.actionbar, "field 'actionBar'", ActionBar.class);
        view = Utils.findRequiredView(source, R.id.ll_bind_device_sport, "method 'onViewClicked'");
        bindDeviceSportView = view;
        // DebouncingOnClickListener drops a rapid second tap, so one tap opens only one screen.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_bind_device_fat, "method 'onViewClicked'");
        bindDeviceFatView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BindingDeviceActivity target = this.target;
        // Clearing target first makes a second unbind throw rather than clearing views that are
        // already gone.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.actionBar = null;

        bindDeviceSportView.setOnClickListener(null);
        bindDeviceSportView = null;
        bindDeviceFatView.setOnClickListener(null);
        bindDeviceFatView = null;
    }
}
