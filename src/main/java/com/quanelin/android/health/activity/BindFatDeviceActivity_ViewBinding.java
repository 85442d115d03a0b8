/*
 * Connects BindFatDeviceActivity's three view fields and its two clickable rows to the views of a
 * layout, and undoes this in unbind. The one-argument constructor searches the window's decor
 * view. Both rows route to onViewClicked through debouncing listeners. The row views are kept here
 * so that unbind can remove those listeners.
 */
package com.quanelin.android.health.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanelin.android.health.R;
import com.quanelin.android.health.view.ActionBar;

public class BindFatDeviceActivity_ViewBinding implements Unbinder {

    private BindFatDeviceActivity target;

    private View llBindDeviceFat1;
    private View llBindDeviceFat2;

    @UiThread
    public BindFatDeviceActivity_ViewBinding(BindFatDeviceActivity target) {
        // The decor view holds the whole activity layout, so this constructor needs the content
        // view to be set already.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BindFatDeviceActivity_ViewBinding(final BindFatDeviceActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent or the view has the wrong type, and
        // the message names the field.
        target.actionBar = Utils.findRequiredViewAsType(source, R.id.actionbar, "field 'actionBar'", ActionBar.class);
        target.ivBindDeviceFat1 = Utils.findRequiredViewAsType(source, R.id.iv_bind_device_fat1, "field 'ivBindDeviceFat1'", ImageView.class);
        target.ivBindDeviceFat2 = Utils.findRequiredViewAsType(source, R.id.iv_bind_device_fat2, "field 'ivBindDeviceFat2'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.ll_bind_device_fat1, "method 'onViewClicked'");
        llBindDeviceFat1 = view;
        // The debouncing listener filters rapid repeat clicks before calling the activity's
        // handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_bind_device_fat2, "method 'onViewClicked'");
        llBindDeviceFat2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {

        BindFatDeviceActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.actionBar = null;
        target.ivBindDeviceFat1 = null;
        target.ivBindDeviceFat2 = null;

        // Clearing the listeners drops the rows' references back to the activity.
        llBindDeviceFat1.setOnClickListener(null);
        llBindDeviceFat1 = null;
        llBindDeviceFat2.setOnClickListener(null);
        llBindDeviceFat2 = null;
    }
}
