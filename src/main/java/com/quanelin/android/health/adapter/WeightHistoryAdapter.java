/*
 * Binds weight and body-composition entries into the child rows, choosing between two layouts by
 * upload type. Type "4" shows nine extra composition rows with values and descriptions and hides
 * the subcutaneous fat row. Any other type, null included, hides those nine and shows subcutaneous
 * fat instead. The rows common to both layouts are filled next, then the record time (the date
 * string from index 11 onward) and the delete button. A text value gets its unit suffix only when
 * non-empty; an empty one is shown as a single space.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.WeightItemEntity;

public class WeightHistoryAdapter extends BaseHistoryAdapter<WeightItemEntity> {

    public WeightHistoryAdapter(Context context, int iconResId, int textColorResId, int leftDrawableResId, int rightDrawableResId) {
        super(context, iconResId, textColorResId, leftDrawableResId, rightDrawableResId);
    }

    public WeightHistoryAdapter(Context context, String title, int iconResId, int textColorResId, int leftDrawableResId, int rightDrawableResId) {
        super(context, title, iconResId, textColorResId, leftDrawableResId, rightDrawableResId);
    }

    public WeightHistoryAdapter(Context context, int titleResId, int iconResId, int textColorResId, int leftDrawableResId, int rightDrawableResId) {
        super(context, titleResId, iconResId, textColorResId, leftDrawableResId, rightDrawableResId);
    }

    @Override
    public int getItemLayoutId() {
        // Item layout placed inside the shared child wrapper. It must contain every row and text
        // id used in bindChildView, since findView returns null for a missing id.
        return R.layout.weight_history_list_item_layout;
    }

    @Override
    public View bindChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewHolder holder) {

        // Fetched once by position; every field below reads from this entity.
        WeightItemEntity entity = getChild(groupPosition, childPosition);

        // Null and every value other than the string "4" take the reduced layout. TextUtils.equals
        // would also return false for null, so the explicit null test only short-circuits.
        if (entity.getUploadType()==null||!TextUtils.equals("4",entity.getUploadType())){


            // Both branches set the visibility of the same ten rows, showing one set and hiding
            // the other. A recycled row view may still carry the layout of the entry it showed
            // before, and skipping either half would leave stale rows visible.
            holder.findView(R.id.ll_history_weight_item_body_score).setVisibility(View.GONE);   // 体型评分
            holder.findView(R.id.ll_history_weight_item_body_type).setVisibility(View.GONE);     //体型
            holder.findView(R.id.ll_history_weight_item_fatMass).setVisibility(View.GONE);       //脂肪量
            holder.findView(R.id.ll_history_weight_item_protein).setVisibility(View.GONE);      //蛋白质
            holder.findView(R.id.ll_history_weight_item_fatControl).setVisibility(View.GONE);   //脂肪控制
            holder.findView(R.id.ll_history_weight_item_ffm).setVisibility(View.GONE);          //FFM
            holder.findView(R.id.ll_history_weight_item_muscle_mass).setVisibility(View.GONE);  //肌肉量
            holder.findView(R.id.ll_history_weight_item_muscleControl).setVisibility(View.GONE);//肌肉控制
            holder.findView(R.id.ll_history_weight_item_skmMuscle).setVisibility(View.GONE);    //骨骼肌


            // Subcutaneous fat is shown only for entries whose type is not "4". An empty rate
            // becomes a single space instead of a lone percent sign, and its description is set as
            // given.
            holder.findView(R.id.ll_history_weight_item_subcutaneous_fat).setVisibility(View.VISIBLE);
            ((TextView) holder.findView(R.id.ky_history_weight_item_subcutaneous_fat)).setText(TextUtils.isEmpty(entity.getSfat())?" ":entity.getSfat() + "%");  //皮下脂肪率
            ((TextView) holder.findView(R.id.ky_history_weight_item_subcutaneous_fat_condition)).setText(entity.getSfatDescription());

        }else {
            // Full layout for type "4": the composition rows are shown here and filled below.
            holder.findView(R.id.ll_history_weight_item_body_score).setVisibility(View.VISIBLE);   // 体型评分
            holder.findView(R.id.ll_history_weight_item_body_type).setVisibility(View.VISIBLE);     //体型
            holder.findView(R.id.ll_history_weight_item_fatMass).setVisibility(View.VISIBLE);       //脂肪量
            holder.findView(R.id.ll_history_weight_item_protein).setVisibility(View.VISIBLE);      //蛋白质
            holder.findView(R.id.ll_history_weight_item_fatControl).setVisibility(View.VISIBLE);   //脂肪控制
            holder.findView(R.id.ll_history_weight_item_ffm).setVisibility(View.VISIBLE);          //FFM
            holder.findView(R.id.ll_history_weight_item_muscle_mass).setVisibility(View.VISIBLE);  //肌肉量
            holder.findView(R.id.ll_history_weight_item_muscleControl).setVisibility(View.VISIBLE);//肌肉控制
            holder.findView(R.id.ll_history_weight_item_skmMuscle).setVisibility(View.VISIBLE);    //骨骼肌

            // Each composition value passes the same check: TextUtils.isEmpty is true for null or
            // empty and gives a single space, otherwise the unit is appended. For example, a fat
            // mass of "12.5" displays as 12.5kg and an empty one as a space. Body score and body
            // type get no unit.
            holder.findView(R.id.ll_history_weight_item_subcutaneous_fat).setVisibility(View.GONE);
            ((TextView) holder.findView(R.id.ky_history_weight_item_body_score)).setText(TextUtils.isEmpty(entity.getGrade())?" ":entity.getGrade()); // 体型评分
            ((TextView) holder.findView(R.id.ky_history_weight_item_body_type)).setText(TextUtils.isEmpty(entity.getBodily())?" ":entity.getBodily());       // 体型
            ((TextView) holder.findView(R.id.ky_history_weight_item_fatMass)).setText(TextUtils.isEmpty(entity.getFatMass())?" ":entity.getFatMass()+"kg");          // 脂肪量
            ((TextView) holder.findView(R.id.ky_history_weight_item_fatMass_condition)).setText(entity.getFatMassDescription());
            ((TextView) holder.findView(R.id.ky_history_weight_item_protein)).setText(TextUtils.isEmpty(entity.getProtein())?" ":entity.getProtein()+"%");        //蛋白质
            ((TextView) holder.findView(R.id.ky_history_weight_item_protein_conclusion)).setText(entity.getProteinDescription());
            ((TextView) holder.findView(R.id.ky_history_weight_item_fatControl)).setText(TextUtils.isEmpty(entity.getFatControl())?" ":entity.getFatControl()+"kg"); //脂肪控制
            ((TextView) holder.findView(R.id.ky_history_weight_item_fatControl_conclusion)).setText(entity.getFatControlDescription());
            ((TextView) holder.findView(R.id.ky_history_weight_item_ffm)).setText(TextUtils.isEmpty(entity.getFfm())?" ":entity.getFfm()+"kg");             //FFM
            ((TextView) holder.findView(R.id.ky_history_weight_item_ffm_conclusion)).setText(entity.getFfmDescription());
            ((TextView) holder.findView(R.id.ky_history_weight_item_muscle_mass)).setText(TextUtils.isEmpty(entity.getMuscleMass())?" ":entity.getMuscleMass()+"kg");      //肌肉量
            ((TextView) holder.findView(R.id.ky_history_weight_item_muscle_mass_conclusion)).setText(entity.getMuscleMassDescription());
            ((TextView) holder.findView(R.id.ky_history_weight_item_muscleControl)).setText(TextUtils.isEmpty(entity.getMuscularControl())?" ":entity.getMuscularControl()+"kg");//肌肉控制
            ((TextView) holder.findView(R.id.ky_history_weight_item_muscleControl_conclusion)).setText(entity.getMuscularControlDescription());
            ((TextView) holder.findView(R.id.ky_history_weight_item_skmMuscle)).setText(TextUtils.isEmpty(entity.getSkeletalMuscle())?" ":entity.getSkeletalMuscle()+"kg");      //骨骼肌
            ((TextView) holder.findView(R.id.ky_history_weight_item_skmMuscle_conclusion)).setText(entity.getSkeletalMuscleDescription());

        }


        ((TextView) holder.findView(R.id.ky_history_weight_item_weight)).setText(TextUtils.isEmpty(entity.getWeight())?" ":entity.getWeight() + "kg");   // 体重
        ((TextView) holder.findView(R.id.ky_history_weight_item_weight_condition)).setText(entity.getDescription());                                    // 体重describe

        ((TextView) holder.findView(R.id.ky_history_weight_item_bmi)).setText(entity.getBmi());                                                     // BMI
        ((TextView) holder.findView(R.id.ky_history_weight_item_bmi_condition)).setText(entity.getDescription());                                   // BMI describe

        ((TextView) holder.findView(R.id.ky_history_weight_item_body_age)).setText(TextUtils.isEmpty(entity.getBodyAge())?" ":entity.getBodyAge() + "岁");          //  体年龄
        ((TextView) holder.findView(R.id.ky_history_weight_item_body_age_condition)).setText(entity.getBodyAgeDescription());                        //  体年龄 descripe

        ((TextView) holder.findView(R.id.ky_history_weight_item_body_fat)).setText(TextUtils.isEmpty(entity.getBf())?" ":entity.getBf() + "%");
        ((TextView) holder.findView(R.id.ky_history_weight_item_body_fat_condition)).setText(entity.getBfDescription());

        ((TextView) holder.findView(R.id.ky_history_weight_item_water)).setText(TextUtils.isEmpty(entity.getWater())?" ":entity.getWater() + "%");
        ((TextView) holder.findView(R.id.ky_history_weight_item_water_condition)).setText(entity.getWaterDescription());

        ((TextView) holder.findView(R.id.ky_history_weight_item_muscle_rate)).setText(TextUtils.isEmpty(entity.getMuscle())?" ":entity.getMuscle() + "%");
        ((TextView) holder.findView(R.id.ky_history_weight_item_muscle_rate_condition)).setText(entity.getMuscleDescription());

        ((TextView) holder.findView(R.id.ky_history_weight_item_skeleton)).setText(TextUtils.isEmpty(entity.getBone())?" ":entity.getBone() + "kg");
        ((TextView) holder.findView(R.id.ky_history_weight_item_skeleton_condition)).setText(entity.getBoneDescription());

        ((TextView) holder.findView(R.id.ky_history_weight_item_metabolism)).setText(TextUtils.isEmpty(entity.getBmr())?" ":entity.getBmr() + "kcl/d");
        ((TextView) holder.findView(R.id.ky_history_weight_item_metabolism_condition)).setText(entity.getBmrDescription());

        ((TextView) holder.findView(R.id.ky_history_weight_item_visceral_fat)).setText(TextUtils.isEmpty(entity.getInfat())?" ":entity.getInfat());
        ((TextView) holder.findView(R.id.ky_history_weight_item_visceral_fat_condition)).setText(entity.getInfatDescription());

        ((TextView) holder.findView(R.id.ky_history_weight_item_time)).setText(entity.getRecordDate().substring(11));


        ((ImageButton)holder.findView(R.id.btn_delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set again on each bind, so a reused button reports the current row's positions
                // and entity. The click only notifies the listener and leaves the adapter's groups
                // unchanged.
                listener.onChildRemoved(groupPosition, childPosition, isLastChild, getChild(groupPosition, childPosition));
            }
        });
        // The wrapper from getChildView is returned as received, with its fields filled.
        return convertView;
    }
}
