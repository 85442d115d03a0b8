/*
 * Wires AddAlarmClockActivity's view fields and click handlers to the views in its layout, and
 * undoes that wiring. The constructor looks up each required view by id and assigns it to the
 * matching activity field. Clicks on the delete button and on the repeat and vibrate rows all go
 * to the activity's single onViewClicked method. unbind clears those fields and listeners, and it
 * can run only once per binding.
 */
package com.quanelin.android.health.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.contrarywind.view.WheelView;
import com.quanelin.android.health.R;
import com.quanelin.android.health.view.ActionBar;

public class AddAlarmClockActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind runs. Null afterwards marks the binding as cleared, which is how a second
     * unbind call is detected.
     */
    private AddAlarmClockActivity target;

    /**
     * Kept so unbind can detach the click listener from the exact view it was set on.
     */
    private View viewClockDelete;
    private View viewAddClockRepeat;
    private View viewAddClockVibrate;
    @UiThread
    public AddAlarmClockActivity_ViewBinding(AddAlarmClockActivity target) {
        // Uses the window's decor view as the search root, so ids anywhere in the activity's
        // content are found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddAlarmClockActivity_ViewBinding(final AddAlarmClockActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has the wrong type, and the quoted
        // text names the field in that error.
        target.actionBar = Utils.findRequiredViewAsType(source, R.id.actionBar, "field 'actionBar'", ActionBar.class);
        target.wheelAddClockH = Utils.findRequiredViewAsType(source, R.id.wheel_add_clock_h, "field 'wheelAddClockH'", WheelView.class);
        target.wheelAddClockM = Utils.findRequiredViewAsType(source, R.id.wheel_add_clock_m, "field 'wheelAddClockM'", WheelView.class);
        target.tvAddClockRepeat = Utils.findRequiredViewAsType(source, R.id.tv_add_clock_repeat, "field 'tvAddClockRepeat'", TextView.class);
        target.tvAddClockVibrate = Utils.findRequiredViewAsType(source, R.id.tv_add_clock_vibrate, "field 'tvAddClockVibrate'", TextView.class);
        // The delete button is both a field and a click target. It is found once as a plain View
        // for the listener, then cast to Button for the field.
        View view = Utils.findRequiredView(source, R.id.btn_clock_delete, "field 'btnDelete' and method 'onViewClicked'");
        target.btnDelete = Utils.castView(view, R.id.btn_clock_delete, "field 'btnDelete'", Button.class);
        viewClockDelete = view;
        // The debouncing listener drops repeat clicks that arrive in quick succession. All three
        // views share onViewClicked, which receives the clicked view to tell them apart.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View doClick) {
                target.onViewClicked(doClick);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_add_clock_repeat, "method 'onViewClicked'");
        viewAddClockRepeat = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View doClick) {
                target.onViewClicked(doClick);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_add_clock_vibrate, "method 'onViewClicked'");
        viewAddClockVibrate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View doClick) {
                target.onViewClicked(doClick);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AddAlarmClockActivity target = this.target;
        // A second call fails here instead of dereferencing views that were already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.actionBar = null;
        target.wheelAddClockH = null;
        target.wheelAddClockM = null;
        target.tvAddClockRepeat = null;
        target.tvAddClockVibrate = null;
        target.btnDelete = null;

        // Removing the listeners stops the views from calling back into the activity after
        // unbinding.
        viewClockDelete.setOnClickListener(null);
        viewClockDelete = null;
        viewAddClockRepeat.setOnClickListener(null);
        viewAddClockRepeat = null;
        viewAddClockVibrate.setOnClickListener(null);
        viewAddClockVibrate = null;
    }
}
