/*
 * Connects BindLSWristbandActivity's five view fields to the layout and wires the finish button to
 * onViewClicked, then reverses both in unbind. The button view is also kept in its own field, so
 * its listener can still be cleared after the activity's field is nulled.
 */
package com.quanelin.android.health.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.quanelin.android.health.R;
import com.quanelin.android.health.view.ActionBar;

public class BindLSWristbandActivity_ViewBinding implements Unbinder {

    private BindLSWristbandActivity target;

    private View btnBindLsWristbandView;

    @UiThread
    public BindLSWristbandActivity_ViewBinding(BindLSWristbandActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BindLSWristbandActivity_ViewBinding(final BindLSWristbandActivity target, View source) {
        this.target = target;

        View view;
        target.actionBar = Utils.findRequiredViewAsType(source, R.id.actionBar, "field 'actionBar'", ActionBar.class);
        target.bannerBindLsWristband = Utils.findRequiredViewAsType(source, R.id.banner_bind_ls_wristband, "field 'bannerBindLsWristband'", BGABanner.class);
        target.etBindLsWristband = Utils.findRequiredViewAsType(source, R.id.et_bind_ls_wristband, "field 'etBindLsWristband'", EditText.class);
        // The button is both a field and a click target. It is looked up once here and then cast
        // to Button for the field.
        view = Utils.findRequiredView(source, R.id.btn_bind_ls_wristband, "field 'btnBindLsWristband' and method 'onViewClicked'");
        // castView throws if the view at this id is not a Button.
        target.btnBindLsWristband = Utils.castView(view, R.id.btn_bind_ls_wristband, "field 'btnBindLsWristband'", Button.class);
        btnBindLsWristbandView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // onViewClicked takes no argument, so the clicked view is not passed on.
                target.onViewClicked();
            }
        });
        // Bound after the button, but still required: a missing id throws.
        target.tv_state = Utils.findRequiredViewAsType(source, R.id.tv_bind_ls_state, "field 'tv_state'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {

        BindLSWristbandActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.actionBar = null;
        target.bannerBindLsWristband = null;
        target.etBindLsWristband = null;
        target.btnBindLsWristband = null;
        target.tv_state = null;

        // Clearing the listener drops the button's reference back to the activity.
        btnBindLsWristbandView.setOnClickListener(null);
        btnBindLsWristbandView = null;
    }
}
