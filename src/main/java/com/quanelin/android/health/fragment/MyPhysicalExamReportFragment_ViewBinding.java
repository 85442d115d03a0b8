/*
 * Connects MyPhysicalExamReportFragment's annotated fields to views in an inflated layout and
 * clears them again. The constructor looks up each view by id and casts it to the field's type.
 * unbind nulls all four fields, which is what the fragment's null checks on mPtrFrameLayout rely
 * on after its view is gone.
 */
package com.quanelin.android.health.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quanelin.android.health.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class MyPhysicalExamReportFragment_ViewBinding implements Unbinder {
  private MyPhysicalExamReportFragment target;

  @UiThread
  public MyPhysicalExamReportFragment_ViewBinding(MyPhysicalExamReportFragment target, View source) {
    this.target = target;

    // A view that is missing from the layout, or has another type, makes this lookup throw; the
    // quoted field name is used in that error message.
    target.expandableListView = Utils.findRequiredViewAsType(source, R.id.listview_glycosylated_hemoglobin, "field 'expandableListView'", ExpandableListView.class);
    target.mPtrFrameLayout = Utils.findRequiredViewAsType(source, R.id.ptr_frame_layout, "field 'mPtrFrameLayout'", PtrFrameLayout.class);
    target.rl_post_report = Utils.findRequiredViewAsType(source, R.id.rl_post_report, "field 'rl_post_report'", RelativeLayout.class);
    target.ll_empty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'll_empty'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyPhysicalExamReportFragment target = this.target;
    // A second unbind throws instead of doing nothing, so each binding must be unbound exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are cleared, so this binding holds no
    // reference to the fragment after unbind.
    this.target = null;

    target.expandableListView = null;
    target.mPtrFrameLayout = null;
    target.rl_post_report = null;
    target.ll_empty = null;
  }
}
