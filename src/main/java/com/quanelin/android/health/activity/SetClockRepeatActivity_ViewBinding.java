/*
 * ButterKnife binding for SetClockRepeatActivity that fills its actionBar, cbSetRepeatNo and
 * recyclerView fields from views found by id. The found views must have the expected types, and
 * unbind clears all three fields so the activity no longer holds them.
 */
package com.quanelin.android.health.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quanelin.android.health.R;
import com.quanelin.android.health.view.ActionBar;

public class SetClockRepeatActivity_ViewBinding implements Unbinder {
  private SetClockRepeatActivity target;

  @UiThread
  public SetClockRepeatActivity_ViewBinding(SetClockRepeatActivity target) {
    // Without an explicit root, views are looked up under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetClockRepeatActivity_ViewBinding(SetClockRepeatActivity target, View source) {
    this.target = target;

    target.actionBar = Utils.findRequiredViewAsType(source, R.id.actionBar, "field 'actionBar'", ActionBar.class);
    target.cbSetRepeatNo = Utils.findRequiredViewAsType(source, R.id.cb_set_repeat_no, "field 'cbSetRepeatNo'", CheckBox.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_set_repeat, "field 'rv'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetClockRepeatActivity target = this.target;
    // A second unbind call throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionBar = null;
    target.cbSetRepeatNo = null;
    target.recyclerView = null;
  }
}
