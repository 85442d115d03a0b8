/*
 * Connects UricAcidDeviceActivity's view fields and its onViewClicked method to the layout under
 * source, and undoes this in unbind. Several fields take views whose ids differ from the field
 * names. tv_ua_num fills tv_start, ll_all fills rl_share and high_num fills tv_deviceResult. Eight
 * views get a DebouncingOnClickListener forwarding to onViewClicked, so that method must tell them
 * apart by view id. Five of those eight have no field in the activity and are referenced only
 * here. unbind nulls the activity's eleven fields, removes the eight listeners and may run only
 * once.
 */
package com.quanelin.android.health.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanelin.android.health.R;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.view.ColorCircleRingProgressView;

public class UricAcidDeviceActivity_ViewBinding implements Unbinder {
  private UricAcidDeviceActivity target;

  private View viewUaNum;

  private View viewConnectBluetooth;

  private View viewUaNorm;

  private View viewEnterData;

  private View viewLeftBottom;

  private View viewRightBottom;

  private View viewDeviceIntroduceInfo;

  private View viewShowNum;

  @UiThread
  public UricAcidDeviceActivity_ViewBinding(UricAcidDeviceActivity target) {
    // With no source given, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UricAcidDeviceActivity_ViewBinding(final UricAcidDeviceActivity target, View source) {
    this.target = target;

    View view;
    // This layout's id is actionBar with a capital B, which is not the same id as actionbar used
    // by other screens.
    target.actionBar = Utils.findRequiredViewAsType(source, R.id.actionBar, "field 'actionBar'", ActionBar.class);
    // Two ring progress views are bound here: rb_ua_num and rb_ua_num_no_color.
    target.rbUaNum = Utils.findRequiredViewAsType(source, R.id.rb_ua_num, "field 'rbUaNum'", ColorCircleRingProgressView.class);
    target.rbUaNumNoColor = Utils.findRequiredViewAsType(source, R.id.rb_ua_num_no_color, "field 'rbUaNumNoColor'", ColorCircleRingProgressView.class);
    // The view with id tv_ua_num is both a field, tv_start, and a click target.
    view = Utils.findRequiredView(source, R.id.tv_ua_num, "field 'tv_start' and method 'onViewClicked'");
    target.tv_start = Utils.castView(view, R.id.tv_ua_num, "field 'tv_start'", TextView.class);
    viewUaNum = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The connect_bluetooth layout is a field and also forwards its clicks.
    view = Utils.findRequiredView(source, R.id.connect_bluetooth, "field 'connectBluetooth' and method 'onViewClicked'");
    target.connectBluetooth = Utils.castView(view, R.id.connect_bluetooth, "field 'connectBluetooth'", RelativeLayout.class);
    viewConnectBluetooth = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The view with id ll_all fills the field rl_share as a RelativeLayout; the cast fails if the
    // layout declares another type.
    target.rl_share = Utils.findRequiredViewAsType(source, R.id.ll_all, "field 'rl_share'", RelativeLayout.class);
    target.kyUaBluetoothDeviceComment = Utils.findRequiredViewAsType(source, R.id.ky_ua_bluetooth_device_comment, "field 'kyUaBluetoothDeviceComment'", TextView.class);
    target.kyUaEnterStartLayout = Utils.findRequiredViewAsType(source, R.id.ky_ua_enter_start_layout, "field 'kyUaEnterStartLayout'", RelativeLayout.class);
    // The view with id high_num fills tv_deviceResult.
    target.tv_deviceResult = Utils.findRequiredViewAsType(source, R.id.high_num, "field 'tv_deviceResult'", TextView.class);
    target.tv_ua_result = Utils.findRequiredViewAsType(source, R.id.tv_ua_result, "field 'tv_ua_result'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_ua_norm, "field 'iv_norm' and method 'onViewClicked'");
    target.iv_norm = Utils.castView(view, R.id.iv_ua_norm, "field 'iv_norm'", ImageView.class);
    viewUaNorm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // From here on, rl_enter_data, rl_left_bottom, rl_right_bottom, ky_ua_device_introduce_info
    // and ll_show_num are bound for clicks only; the activity has no field for them.
    view = Utils.findRequiredView(source, R.id.rl_enter_data, "method 'onViewClicked'");
    viewEnterData = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_left_bottom, "method 'onViewClicked'");
    viewLeftBottom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_right_bottom, "method 'onViewClicked'");
    viewRightBottom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_ua_device_introduce_info, "method 'onViewClicked'");
    viewDeviceIntroduceInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_show_num, "method 'onViewClicked'");
    viewShowNum = view;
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
    UricAcidDeviceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind throw at the null check.
    this.target = null;

    target.actionBar = null;
    target.rbUaNum = null;
    target.rbUaNumNoColor = null;
    target.tv_start = null;
    target.connectBluetooth = null;
    target.rl_share = null;
    target.kyUaBluetoothDeviceComment = null;
    target.kyUaEnterStartLayout = null;
    target.tv_deviceResult = null;
    target.tv_ua_result = null;
    target.iv_norm = null;

    // Each of the eight clickable views loses its listener and is then dropped, so none of them
    // still references the activity.
    viewUaNum.setOnClickListener(null);
    viewUaNum = null;
    viewConnectBluetooth.setOnClickListener(null);
    viewConnectBluetooth = null;
    viewUaNorm.setOnClickListener(null);
    viewUaNorm = null;
    viewEnterData.setOnClickListener(null);
    viewEnterData = null;
    viewLeftBottom.setOnClickListener(null);
    viewLeftBottom = null;
    viewRightBottom.setOnClickListener(null);
    viewRightBottom = null;
    viewDeviceIntroduceInfo.setOnClickListener(null);
    viewDeviceIntroduceInfo = null;
    viewShowNum.setOnClickListener(null);
    viewShowNum = null;
  }
}
