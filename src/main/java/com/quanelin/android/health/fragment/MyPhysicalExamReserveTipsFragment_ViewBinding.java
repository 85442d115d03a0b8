/*
 * Fills the tips fragment's WebView and ProgressBar fields from the inflated view by id, failing
 * if either view is missing or of the wrong type, and clears both fields again on unbind.
 */
package com.quanelin.android.health.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quanelin.android.health.R;

public class MyPhysicalExamReserveTipsFragment_ViewBinding implements Unbinder {
  private MyPhysicalExamReserveTipsFragment target;

  @UiThread
  public MyPhysicalExamReserveTipsFragment_ViewBinding(MyPhysicalExamReserveTipsFragment target,
      View source) {
    this.target = target;

    target.wvPhysicalReserve = Utils.findRequiredViewAsType(source, R.id.wv_physical_reserve, "field 'wvPhysicalReserve'", WebView.class);
    target.pbPhysicalReserve = Utils.findRequiredViewAsType(source, R.id.pb_physical_reserve, "field 'pbPhysicalReserve'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is cleared first, so a second unbind throws instead of running twice.
    MyPhysicalExamReserveTipsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wvPhysicalReserve = null;
    target.pbPhysicalReserve = null;
  }
}
