/*
 * Connects MyPhysicalExamReserveFragment's WebView and ProgressBar fields to views in the inflated
 * layout, and nulls them when unbind is called.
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

public class MyPhysicalExamReserveFragment_ViewBinding implements Unbinder {
  private MyPhysicalExamReserveFragment target;

  @UiThread
  public MyPhysicalExamReserveFragment_ViewBinding(MyPhysicalExamReserveFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type.
    target.wvPhysicalReserve = Utils.findRequiredViewAsType(source, R.id.wv_physical_reserve, "field 'wvPhysicalReserve'", WebView.class);
    target.pbPhysicalReserve = Utils.findRequiredViewAsType(source, R.id.pb_physical_reserve, "field 'pbPhysicalReserve'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyPhysicalExamReserveFragment target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wvPhysicalReserve = null;
    target.pbPhysicalReserve = null;
  }
}
