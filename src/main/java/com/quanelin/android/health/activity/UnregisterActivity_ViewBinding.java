/*
 * Connects UnregisterActivity's @BindView fields and its onViewClicked method to views in the
 * layout, and undoes this in unbind. The constructor looks up each view under source, casts it to
 * the field's type, and stores it in the activity. It gives four views a DebouncingOnClickListener
 * that forwards to onViewClicked: the two delete buttons, the get-code button and the complete
 * button. It keeps those four views in its own fields so unbind can detach their listeners after
 * it has nulled the activity's fields.
 */
package com.quanelin.android.health.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanelin.android.health.R;
import com.quanelin.android.health.view.ActionBar;

public class UnregisterActivity_ViewBinding implements Unbinder {
  private UnregisterActivity target;

  private View viewUsernameDelete;

  private View viewGetCaptcha;

  private View viewCaptchaDelete;

  private View viewComplete;

  @UiThread
  public UnregisterActivity_ViewBinding(UnregisterActivity target) {
    // By default it searches the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UnregisterActivity_ViewBinding(final UnregisterActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field in the exception ButterKnife throws when the view is missing
    // or has another type.
    target.actionBar = Utils.findRequiredViewAsType(source, R.id.actionbar, "field 'actionBar'", ActionBar.class);
    target.edt_Username = Utils.findRequiredViewAsType(source, R.id.edt_unregister_input_username, "field 'edt_Username'", EditText.class);
    view = Utils.findRequiredView(source, R.id.imgBtn_unregister_username_delete, "field 'imgBtn_UsernameDelete' and method 'onViewClicked'");
    target.imgBtn_UsernameDelete = Utils.castView(view, R.id.imgBtn_unregister_username_delete, "field 'imgBtn_UsernameDelete'", ImageButton.class);
    viewUsernameDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_unregister_get_captcha, "field 'btn_GetCaptcha' and method 'onViewClicked'");
    target.btn_GetCaptcha = Utils.castView(view, R.id.btn_unregister_get_captcha, "field 'btn_GetCaptcha'", Button.class);
    viewGetCaptcha = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.edt_InputCaptcha = Utils.findRequiredViewAsType(source, R.id.edt_unregister_input_captcha, "field 'edt_InputCaptcha'", EditText.class);
    view = Utils.findRequiredView(source, R.id.imgBtn_unregister_captcha_delete, "field 'imgBtn_CaptchaDelete' and method 'onViewClicked'");
    target.imgBtn_CaptchaDelete = Utils.castView(view, R.id.imgBtn_unregister_captcha_delete, "field 'imgBtn_CaptchaDelete'", ImageButton.class);
    viewCaptchaDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The complete button has no field in the activity; only its click is bound, so this class
    // holds its only reference.
    view = Utils.findRequiredView(source, R.id.btn_unregister_complete, "method 'onViewClicked'");
    viewComplete = view;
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
    UnregisterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a second unbind fails at the null check above.
    this.target = null;

    target.actionBar = null;
    target.edt_Username = null;
    target.imgBtn_UsernameDelete = null;
    target.btn_GetCaptcha = null;
    target.edt_InputCaptcha = null;
    target.imgBtn_CaptchaDelete = null;

    // Listeners are removed so the views no longer hold handlers that reference the activity.
    viewUsernameDelete.setOnClickListener(null);
    viewUsernameDelete = null;
    viewGetCaptcha.setOnClickListener(null);
    viewGetCaptcha = null;
    viewCaptchaDelete.setOnClickListener(null);
    viewCaptchaDelete = null;
    viewComplete.setOnClickListener(null);
    viewComplete = null;
  }
}
