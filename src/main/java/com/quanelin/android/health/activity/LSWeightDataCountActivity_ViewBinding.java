/*
 * Connects LSWeightDataCountActivity to its layout. It assigns the action bar field and attaches a
 * debouncing click listener to each of the ten stats rows, and each listener forwards to
 * target.onViewClicked. The row views are kept in private fields so that unbind can detach those
 * listeners later. Construction must happen on the UI thread after the content view is set,
 * because the lookups search the window's view tree; unbind reverses every assignment and may run
 * only once.
 */
package com.quanelin.android.health.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanelin.android.health.R;
import com.quanelin.android.health.view.ActionBar;

public class LSWeightDataCountActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. It is set in the constructor and cleared in unbind, where a null
   * value marks the binding as already released.
   */
  private LSWeightDataCountActivity target;

  /**
   * Kept only so unbind can remove this row's listener; the other nine view fields serve the same
   * purpose for their rows.
   */
  private View viewWeightBmi;

  private View viewBodyFat;

  private View viewMuscle;

  private View viewWater;

  private View viewBone;

  private View viewControl;

  private View viewVisceralFat;

  private View viewBodyAge;

  private View viewBodyScore;

  private View viewBmr;

  @UiThread
  public LSWeightDataCountActivity_ViewBinding(LSWeightDataCountActivity target) {
    // Uses the window's decor view as the search root, so every id is found anywhere in the
    // activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LSWeightDataCountActivity_ViewBinding(final LSWeightDataCountActivity target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException, naming field 'actionBar', if the id is missing, and also fails
    // if the view found is not an ActionBar.
    target.actionBar = Utils.findRequiredViewAsType(source, R.id.actionbar, "field 'actionBar'", ActionBar.class);
    // Each of the ten rows goes through three steps: find the view as required, store it, and
    // install a forwarding listener. The local variable is reused for every row, so each field
    // assignment must happen before the next lookup overwrites it.
    view = Utils.findRequiredView(source, R.id.ky_archive_weight_bmi_layout, "method 'onViewClicked'");
    viewWeightBmi = view;
    // DebouncingOnClickListener ignores a second click that arrives before the first one's reset
    // runs, so a fast double tap opens GraphActivity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The tapped view itself is passed on, which lets onViewClicked switch on its id.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_archive_body_fat_layout, "method 'onViewClicked'");
    viewBodyFat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_archive_muscle_layout, "method 'onViewClicked'");
    viewMuscle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_archive_water_layout, "method 'onViewClicked'");
    viewWater = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_archive_bone_layout, "method 'onViewClicked'");
    viewBone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_archive_control_layout, "method 'onViewClicked'");
    viewControl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_archive_visceral_fat_layout, "method 'onViewClicked'");
    viewVisceralFat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_archive_body_age_layout, "method 'onViewClicked'");
    viewBodyAge = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_archive_body_score_layout, "method 'onViewClicked'");
    viewBodyScore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Last of the ten rows. A row added to the activity's @OnClick list needs a matching field,
    // lookup and listener here, plus matching cleanup in unbind.
    view = Utils.findRequiredView(source, R.id.ky_archive_bmr_layout, "method 'onViewClicked'");
    viewBmr = view;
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
    // Copying the field to a local first lets the field be nulled before cleanup. A second unbind
    // then finds null and throws instead of clearing twice.
    LSWeightDataCountActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the activity's reference to the action bar view.
    target.actionBar = null;

    // Removing each listener releases the anonymous class that holds the activity; nulling the
    // field then releases the view. The order of the rows here makes no difference.
    viewWeightBmi.setOnClickListener(null);
    viewWeightBmi = null;
    viewBodyFat.setOnClickListener(null);
    viewBodyFat = null;
    viewMuscle.setOnClickListener(null);
    viewMuscle = null;
    viewWater.setOnClickListener(null);
    viewWater = null;
    viewBone.setOnClickListener(null);
    viewBone = null;
    viewControl.setOnClickListener(null);
    viewControl = null;
    viewVisceralFat.setOnClickListener(null);
    viewVisceralFat = null;
    viewBodyAge.setOnClickListener(null);
    viewBodyAge = null;
    viewBodyScore.setOnClickListener(null);
    viewBodyScore = null;
    viewBmr.setOnClickListener(null);
    viewBmr = null;
  }
}
