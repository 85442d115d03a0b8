/*
 * Binds HeartRateActivity's sixteen view fields with Butter Knife and nulls them again on unbind.
 * Each field is looked up by id in the source view and cast to the class passed in, which is not
 * always what its name suggests: rlLeftBottom is a LinearLayout and llShowNum a RelativeLayout.
 * The stored target doubles as the bound flag, so unbind can succeed only once per binding.
 */
package com.quanelin.android.health.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quanelin.android.health.R;
import com.quanelin.android.health.view.ColorCircleRingProgressView;
import com.quanelin.android.health.view.ColorfulRingProgressView;

public class HeartRateActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null after unbind, which marks the binding as cleared.
     */
    private HeartRateActivity target;

    @UiThread
    public HeartRateActivity_ViewBinding(HeartRateActivity target) {
        // Uses the window's decor view as the search root, so the activity's content view must
        // already be set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HeartRateActivity_ViewBinding(HeartRateActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from source or the view is not of the
        // given class. The quoted field text serves only in that error message.
        target.tvHeartRateNum = Utils.findRequiredViewAsType(source, R.id.tv_heart_rate_num, "field 'tvHeartRateNum'", TextView.class);
        target.connectBluetooth = Utils.findRequiredViewAsType(source, R.id.connect_bluetooth, "field 'connectBluetooth'", RelativeLayout.class);
        target.webview = Utils.findRequiredViewAsType(source, R.id.heart_rate_web_view, "field 'webview'", WebView.class);
        target.kyHeartRateDeviceIntroduceInfo = Utils.findRequiredViewAsType(source, R.id.ky_heart_rate_device_introduce_info, "field 'kyHeartRateDeviceIntroduceInfo'", ImageView.class);
        target.kyHeartRateBluetoothDeviceComment = Utils.findRequiredViewAsType(source, R.id.ky_heart_rate_bluetooth_device_comment, "field 'kyHeartRateBluetoothDeviceComment'", TextView.class);
        target.kyHeartRateEnterStartLayout = Utils.findRequiredViewAsType(source, R.id.ky_heart_rate_enter_start_layout, "field 'kyHeartRateEnterStartLayout'", RelativeLayout.class);
        target.llShowNum = Utils.findRequiredViewAsType(source, R.id.ll_show_num, "field 'llShowNum'", RelativeLayout.class);
        target.llAll = Utils.findRequiredViewAsType(source, R.id.ll_all, "field 'llAll'", RelativeLayout.class);
        target.rlLeftBottom = Utils.findRequiredViewAsType(source, R.id.rl_left_bottom, "field 'rlLeftBottom'", LinearLayout.class);
        target.llTwoTwo = Utils.findRequiredViewAsType(source, R.id.ll_two_two, "field 'llTwoTwo'", LinearLayout.class);
        target.llTwo = Utils.findRequiredViewAsType(source, R.id.ll_two, "field 'llTwo'", LinearLayout.class);
        target.tv_hint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tv_hint'", TextView.class);
        // deviceRotation is bound from the id rb_heart_rate_num, whose name does not match the
        // field.
        target.deviceRotation = Utils.findRequiredViewAsType(source, R.id.rb_heart_rate_num, "field 'deviceRotation'", ColorCircleRingProgressView.class);
        target.deviceRotationNoColor = Utils.findRequiredViewAsType(source, R.id.rb_heart_rate_no_color, "field 'deviceRotationNoColor'", ColorCircleRingProgressView.class);
        target.colorfulRingProgressView = Utils.findRequiredViewAsType(source, R.id.colorful_progress_view, "field 'colorfulRingProgressView'", ColorfulRingProgressView.class);
        target.tv_heart_rate_desc = Utils.findRequiredViewAsType(source, R.id.tv_heart_rate_desc, "field 'tv_heart_rate_desc'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        HeartRateActivity target = this.target;
        // A second unbind fails here rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the activity's references to the bound views.
        target.tvHeartRateNum = null;
        target.connectBluetooth = null;
        target.webview = null;
        target.kyHeartRateDeviceIntroduceInfo = null;
        target.kyHeartRateBluetoothDeviceComment = null;
        target.kyHeartRateEnterStartLayout = null;
        target.llShowNum = null;
        target.llAll = null;
        target.rlLeftBottom = null;
        target.llTwoTwo = null;
        target.llTwo = null;
        target.tv_hint = null;
        target.deviceRotation = null;
        target.deviceRotationNoColor = null;
        target.colorfulRingProgressView = null;
        target.tv_heart_rate_desc = null;
    }
}
