/*
 * Binds LSWeightMeasureActivity to its layout. It fills the action bar, two ring progress views
 * and a run of pairs, each an ImageView named ...Type and a TextView named ...Num. It also
 * attaches debouncing click listeners to eighteen views, all forwarding to target.onViewClicked.
 * Two of the clickable views are also stored in activity fields; the other sixteen are held only
 * by this binding. The private view fields let unbind detach every listener; unbind then nulls
 * each activity field, and a second call is rejected.
 */
package com.quanelin.android.health.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanelin.android.health.R;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.view.ColorCircleRingProgressView;

public class LSWeightMeasureActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields this binding fills. It is nulled in unbind, and that null is what
   * makes a repeat unbind throw.
   */
  private LSWeightMeasureActivity target;

  /**
   * The same view as target.tv_start, kept separately so unbind can still reach it to clear its
   * listener after the activity field has been nulled.
   */
  private View viewStart;

  /**
   * The same view as target.ll_Introduce, kept for listener removal for the same reason.
   */
  private View viewIntroduce;

  /**
   * This field and the ones after it hold click-only views that the activity has no field for, so
   * this binding holds the only references needed to remove their listeners.
   */
  private View viewDeviceIntroduce;

  private View viewBmiExplain;

  private View viewFatRateExplain;

  private View viewWaterRateExplain;

  private View viewMuscleRateExplain;

  private View viewSkeletonWeightExplain;

  private View viewBaseMetabolismExplain;

  private View viewWriteData;

  private View viewHistory;

  private View viewDataLine;

  private View viewVisceralExplain;

  private View viewProteinExplain;

  private View viewMuscleQuantityExplain;

  private View viewFatQuantityExplain;

  private View viewSkmExplain;

  private View viewFatLossExplain;

  @UiThread
  public LSWeightMeasureActivity_ViewBinding(LSWeightMeasureActivity target) {
    // Uses the window's decor view as the search root, so every id is found anywhere in the
    // activity's window.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Fills the activity from the views under source, which can be any root that contains these ids.
   */
  @UiThread
  public LSWeightMeasureActivity_ViewBinding(final LSWeightMeasureActivity target, View source) {
    // Stored first so unbind has a target to clear. If any later lookup throws because its id is
    // missing from source, the constructor does not finish and no binding object is returned.
    this.target = target;

    View view;
    // These are required lookups with a type check, so a missing id or a view of another class
    // fails here at bind time rather than at first use in the activity.
    target.actionBar = Utils.findRequiredViewAsType(source, R.id.actionbar, "field 'actionBar'", ActionBar.class);
    target.pgPressNum = Utils.findRequiredViewAsType(source, R.id.rb_press_num, "field 'pgPressNum'", ColorCircleRingProgressView.class);
    target.pgNumNoColor = Utils.findRequiredViewAsType(source, R.id.rb_press_num_no_color, "field 'pgNumNoColor'", ColorCircleRingProgressView.class);
    // This view serves two roles. It is found once as a plain View, cast to TextView for the
    // field, and also given a listener; the description names both uses so an error for a missing
    // id reports both. The field tv_start is bound to the id tv_completeness.
    view = Utils.findRequiredView(source, R.id.tv_completeness, "field 'tv_start' and method 'onViewClicked'");
    target.tv_start = Utils.castView(view, R.id.tv_completeness, "field 'tv_start'", TextView.class);
    viewStart = view;
    // Every one of the eighteen listeners passes the tapped view on unchanged, so the activity's
    // single onViewClicked must tell them apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // From here to the ll_share line, each line assigns one field directly from the layout with a
    // type check. These views get no listener, so unbind only nulls them.
    target.tv_tips = Utils.findRequiredViewAsType(source, R.id.ky_physique_bluetooth_device_comment, "field 'tv_tips'", TextView.class);
    // Measures come in pairs whose ids share a stem, such as weight_type for the ImageView and
    // weight_num for the TextView.
    target.iv_weightType = Utils.findRequiredViewAsType(source, R.id.weight_type, "field 'iv_weightType'", ImageView.class);
    target.tv_weightNum = Utils.findRequiredViewAsType(source, R.id.weight_num, "field 'tv_weightNum'", TextView.class);
    target.iv_bmiType = Utils.findRequiredViewAsType(source, R.id.bmi_type, "field 'iv_bmiType'", ImageView.class);
    target.tv_bmiNum = Utils.findRequiredViewAsType(source, R.id.bmi_num, "field 'tv_bmiNum'", TextView.class);
    target.iv_ageType = Utils.findRequiredViewAsType(source, R.id.age_type, "field 'iv_ageType'", ImageView.class);
    target.tv_ageNum = Utils.findRequiredViewAsType(source, R.id.age_num, "field 'tv_ageNum'", TextView.class);
    target.iv_fatType = Utils.findRequiredViewAsType(source, R.id.fat_type, "field 'iv_fatType'", ImageView.class);
    target.tv_fatNum = Utils.findRequiredViewAsType(source, R.id.fat_num, "field 'tv_fatNum'", TextView.class);
    target.iv_waterType = Utils.findRequiredViewAsType(source, R.id.water_type, "field 'iv_waterType'", ImageView.class);
    target.tv_waterNum = Utils.findRequiredViewAsType(source, R.id.water_num, "field 'tv_waterNum'", TextView.class);
    target.iv_muscleType = Utils.findRequiredViewAsType(source, R.id.muscle_type, "field 'iv_muscleType'", ImageView.class);
    target.tv_muscleNum = Utils.findRequiredViewAsType(source, R.id.muscle_num, "field 'tv_muscleNum'", TextView.class);
    target.iv_boneType = Utils.findRequiredViewAsType(source, R.id.bone_type, "field 'iv_boneType'", ImageView.class);
    target.tv_boneNum = Utils.findRequiredViewAsType(source, R.id.bone_num, "field 'tv_boneNum'", TextView.class);
    target.iv_metabolicType = Utils.findRequiredViewAsType(source, R.id.metabolic_type, "field 'iv_metabolicType'", ImageView.class);
    target.tv_metabolicNum = Utils.findRequiredViewAsType(source, R.id.metabolic_num, "field 'tv_metabolicNum'", TextView.class);
    // Both are bound as LinearLayout. If either tag in the layout is changed to another class, the
    // cast fails at bind time.
    target.kll_screenShot = Utils.findRequiredViewAsType(source, R.id.ky_screen_shot_layout, "field 'kll_screenShot'", LinearLayout.class);
    target.ll_share = Utils.findRequiredViewAsType(source, R.id.share, "field 'll_share'", LinearLayout.class);
    target.iv_visceralType = Utils.findRequiredViewAsType(source, R.id.visceral_type, "field 'iv_visceralType'", ImageView.class);
    target.tv_visceralNum = Utils.findRequiredViewAsType(source, R.id.visceral_num, "field 'tv_visceralNum'", TextView.class);
    target.iv_Intro = Utils.findRequiredViewAsType(source, R.id.iv_lsWeight_intro, "field 'iv_Intro'", ImageView.class);
    target.tv_Intro = Utils.findRequiredViewAsType(source, R.id.tv_lsWeight_intro, "field 'tv_Intro'", TextView.class);
    // Bound as a RelativeLayout and also made clickable, the second view that has both an activity
    // field and a listener.
    view = Utils.findRequiredView(source, R.id.ll_LSWeight_index_introduce, "field 'll_Introduce' and method 'onViewClicked'");
    target.ll_Introduce = Utils.castView(view, R.id.ll_LSWeight_index_introduce, "field 'll_Introduce'", RelativeLayout.class);
    viewIntroduce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // More Type/Num pairs, bound the same way as those above; none of them gets a listener.
    target.iv_scoreType = Utils.findRequiredViewAsType(source, R.id.score_type, "field 'iv_scoreType'", ImageView.class);
    target.tv_scoreNum = Utils.findRequiredViewAsType(source, R.id.score_num, "field 'tv_scoreNum'", TextView.class);
    target.iv_shapeType = Utils.findRequiredViewAsType(source, R.id.shape_type, "field 'iv_shapeType'", ImageView.class);
    target.tv_shapeNum = Utils.findRequiredViewAsType(source, R.id.shape_num, "field 'tv_shapeNum'", TextView.class);
    target.iv_proteinType = Utils.findRequiredViewAsType(source, R.id.protein_type, "field 'iv_proteinType'", ImageView.class);
    target.tv_proteinNum = Utils.findRequiredViewAsType(source, R.id.protein_num, "field 'tv_proteinNum'", TextView.class);
    target.iv_muscleQuantityType = Utils.findRequiredViewAsType(source, R.id.muscle_quantity_type, "field 'iv_muscleQuantityType'", ImageView.class);
    target.tv_muscleQuantityNum = Utils.findRequiredViewAsType(source, R.id.muscle_quantity_num, "field 'tv_muscleQuantityNum'", TextView.class);
    target.iv_fatQuantityType = Utils.findRequiredViewAsType(source, R.id.fat_quantity_type, "field 'iv_fatQuantityType'", ImageView.class);
    target.tv_fatQuantityNum = Utils.findRequiredViewAsType(source, R.id.fat_quantity_num, "field 'tv_fatQuantityNum'", TextView.class);
    target.iv_skmType = Utils.findRequiredViewAsType(source, R.id.skm_type, "field 'iv_skmType'", ImageView.class);
    target.tv_skmNum = Utils.findRequiredViewAsType(source, R.id.skm_num, "field 'tv_skmNum'", TextView.class);
    target.iv_fatControlType = Utils.findRequiredViewAsType(source, R.id.fat_control_type, "field 'iv_fatControlType'", ImageView.class);
    target.tv_fatControlNum = Utils.findRequiredViewAsType(source, R.id.fat_control_num, "field 'tv_fatControlNum'", TextView.class);
    target.iv_muscleControlType = Utils.findRequiredViewAsType(source, R.id.muscle_control_type, "field 'iv_muscleControlType'", ImageView.class);
    target.tv_muscleControlNum = Utils.findRequiredViewAsType(source, R.id.muscle_control_num, "field 'tv_muscleControlNum'", TextView.class);
    target.iv_fatLossType = Utils.findRequiredViewAsType(source, R.id.fat_loss_type, "field 'iv_fatLossType'", ImageView.class);
    target.tv_fatLossNum = Utils.findRequiredViewAsType(source, R.id.fat_loss_num, "field 'tv_fatLossNum'", TextView.class);
    // From here on, each view is click-only: the activity has no field for it, and the only
    // reference is the private field in this binding.
    view = Utils.findRequiredView(source, R.id.ky_physique_device_introduce_info, "method 'onViewClicked'");
    viewDeviceIntroduce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Every explain image sends its tap to the same onViewClicked as the rest; only the id
    // separates them there.
    view = Utils.findRequiredView(source, R.id.ky_physique_bmi_explain_image, "method 'onViewClicked'");
    viewBmiExplain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_physique_fat_rate_explain_image, "method 'onViewClicked'");
    viewFatRateExplain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_physique_water_rate_explain_image, "method 'onViewClicked'");
    viewWaterRateExplain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_physique_muscle_rate_explain_image, "method 'onViewClicked'");
    viewMuscleRateExplain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_physique_skeleton_weight_explain_image, "method 'onViewClicked'");
    viewSkeletonWeightExplain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_physique_base_metabolism_explain_image, "method 'onViewClicked'");
    viewBaseMetabolismExplain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The write-data, history and data-line views are bound the same way as the explain images;
    // onViewClicked chooses their actions by id alone.
    view = Utils.findRequiredView(source, R.id.weight_write_data, "method 'onViewClicked'");
    viewWriteData = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.history_weight, "method 'onViewClicked'");
    viewHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.data_line_weight, "method 'onViewClicked'");
    viewDataLine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_physique_visceral_explain_image, "method 'onViewClicked'");
    viewVisceralExplain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_physique_protein_explain_image, "method 'onViewClicked'");
    viewProteinExplain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_physique_muscle_quantity_explain_image, "method 'onViewClicked'");
    viewMuscleQuantityExplain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_physique_fat_quantity_explain_image, "method 'onViewClicked'");
    viewFatQuantityExplain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_physique_skm_explain_image, "method 'onViewClicked'");
    viewSkmExplain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Last listener. A new click view needs a private field, a lookup and listener here, and the
    // matching two lines at the end of unbind; without them its listener stays attached after
    // unbind.
    view = Utils.findRequiredView(source, R.id.ky_physique_fat_loss_explain_image, "method 'onViewClicked'");
    viewFatLossExplain = view;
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
    // Copying the field to a local before nulling it means a second call hits the check and throws
    // IllegalStateException instead of clearing again.
    LSWeightMeasureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every activity field the constructor set, including tv_start and ll_Introduce, so
    // activity code that reads them after unbind gets null.
    target.actionBar = null;
    target.pgPressNum = null;
    target.pgNumNoColor = null;
    target.tv_start = null;
    target.tv_tips = null;
    target.iv_weightType = null;
    target.tv_weightNum = null;
    target.iv_bmiType = null;
    target.tv_bmiNum = null;
    target.iv_ageType = null;
    target.tv_ageNum = null;
    target.iv_fatType = null;
    target.tv_fatNum = null;
    target.iv_waterType = null;
    target.tv_waterNum = null;
    target.iv_muscleType = null;
    target.tv_muscleNum = null;
    target.iv_boneType = null;
    target.tv_boneNum = null;
    target.iv_metabolicType = null;
    target.tv_metabolicNum = null;
    target.kll_screenShot = null;
    target.ll_share = null;
    target.iv_visceralType = null;
    target.tv_visceralNum = null;
    target.iv_Intro = null;
    target.tv_Intro = null;
    target.ll_Introduce = null;
    target.iv_scoreType = null;
    target.tv_scoreNum = null;
    target.iv_shapeType = null;
    target.tv_shapeNum = null;
    target.iv_proteinType = null;
    target.tv_proteinNum = null;
    target.iv_muscleQuantityType = null;
    target.tv_muscleQuantityNum = null;
    target.iv_fatQuantityType = null;
    target.tv_fatQuantityNum = null;
    target.iv_skmType = null;
    target.tv_skmNum = null;
    target.iv_fatControlType = null;
    target.tv_fatControlNum = null;
    target.iv_muscleControlType = null;
    target.tv_muscleControlNum = null;
    target.iv_fatLossType = null;
    target.tv_fatLossNum = null;

    // Listeners are removed through the private fields, which still point at the views after the
    // activity's own fields were cleared above. Each anonymous listener holds the activity, so one
    // left attached would keep the activity reachable from its view.
    viewStart.setOnClickListener(null);
    viewStart = null;
    viewIntroduce.setOnClickListener(null);
    viewIntroduce = null;
    viewDeviceIntroduce.setOnClickListener(null);
    viewDeviceIntroduce = null;
    viewBmiExplain.setOnClickListener(null);
    viewBmiExplain = null;
    viewFatRateExplain.setOnClickListener(null);
    viewFatRateExplain = null;
    viewWaterRateExplain.setOnClickListener(null);
    viewWaterRateExplain = null;
    viewMuscleRateExplain.setOnClickListener(null);
    viewMuscleRateExplain = null;
    viewSkeletonWeightExplain.setOnClickListener(null);
    viewSkeletonWeightExplain = null;
    viewBaseMetabolismExplain.setOnClickListener(null);
    viewBaseMetabolismExplain = null;
    viewWriteData.setOnClickListener(null);
    viewWriteData = null;
    viewHistory.setOnClickListener(null);
    viewHistory = null;
    viewDataLine.setOnClickListener(null);
    viewDataLine = null;
    viewVisceralExplain.setOnClickListener(null);
    viewVisceralExplain = null;
    viewProteinExplain.setOnClickListener(null);
    viewProteinExplain = null;
    viewMuscleQuantityExplain.setOnClickListener(null);
    viewMuscleQuantityExplain = null;
    viewFatQuantityExplain.setOnClickListener(null);
    viewFatQuantityExplain = null;
    viewSkmExplain.setOnClickListener(null);
    viewSkmExplain = null;
    viewFatLossExplain.setOnClickListener(null);
    viewFatLossExplain = null;
  }
}
