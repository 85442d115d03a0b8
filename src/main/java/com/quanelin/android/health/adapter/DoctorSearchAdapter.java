/*
 * Lists doctors from a search. Each row shows a head photo loaded by Glide, then name, department
 * and title in one styled line, then hospital, specialty and score. The adapter owns its own list:
 * setDoctors replaces the contents and appendDoctors adds more, for example for paging, and both
 * notify the list. getView reuses a holder kept in the row's tag, and on every bind it sets or
 * blanks each field so recycled rows show no stale text.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.DoctorInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生搜索页面的Adapter
 */
public class DoctorSearchAdapter extends BaseAdapter {
    /**
     * The list belongs to the adapter. The setters copy elements into it and never keep the
     * caller's list.
     */
    private List<DoctorInfoEntity> doctors = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;


    public DoctorSearchAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

    }

    public void setDoctors(List<DoctorInfoEntity> doctors) {
        this.doctors.clear();
        // A null argument throws NullPointerException here, after the list has already been
        // cleared, and no notify happens.
        this.doctors.addAll(doctors);
        this.notifyDataSetChanged();
    }

    public void appendDoctors(List<DoctorInfoEntity> doctors) {
        this.doctors.addAll(doctors);
        this.notifyDataSetChanged();
    }

    public void clear() {
        // clear() does not notify, so the ListView keeps its old row count until
        // notifyDataSetChanged is called.
        doctors.clear();
    }

    @Override
    public int getCount() {
        return doctors.size();
    }

    public DoctorInfoEntity getDoctor(int position) {
        // This throws IndexOutOfBoundsException for a position outside the list.
        return doctors.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getDoctor(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DoctorSearchViewHolder holder = null;
        if (convertView == null) {
            holder = new DoctorSearchViewHolder();
            //填充布局
            convertView = inflater.inflate(R.layout.listitem_search_doctor_detail, null);
            holder.headView = (ImageView) convertView.findViewById(R.id.imgView_listitem_search_doctor_head);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_listitem_search_doctor_name);
            holder.departmentView = (TextView) convertView.findViewById(R.id.tv_listitem_search_doctor_department);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_listitem_search_doctor_title);
            holder.hospitalView = (TextView) convertView.findViewById(R.id.tv_listitem_search_doctor_hospital);
            holder.goodAtView = (TextView) convertView.findViewById(R.id.tv_listitem_search_doctor_good_at);
            holder.heatView = (TextView) convertView.findViewById(R.id.tv_listitem_search_doctor_heat);
            convertView.setTag(holder);
        } else {
            holder = (DoctorSearchViewHolder) convertView.getTag();
        }

        DoctorInfoEntity doctor = doctors.get(position);
        //头像
        if (!TextUtils.isEmpty(doctor.getUserPhoto())) {
            Glide.with(context)
                    .load(doctor.getUserPhoto())
                    .centerCrop()
                    .placeholder(R.drawable.ic_search_doctor_head_photo)
                    .error(R.drawable.ic_search_doctor_head_photo)
                    .dontAnimate()
                    .into(holder.headView);
        } else {//设为默认头像
            Glide.with(context)
                    .load(R.drawable.ic_search_doctor_head_photo)
                    .into(holder.headView);
        }

        //姓名、科室及职称
        SpannableStringBuilder builder = new SpannableStringBuilder(doctor.getName() + " " + doctor.getDepartmentName() + " " + doctor.getUserTitle());
        //姓名颜色、大小
        ForegroundColorSpan nameSpan = new ForegroundColorSpan(Color.parseColor("#4f4f4f"));
        AbsoluteSizeSpan nameSizeSpan = new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.default_text_size));
        //科室颜色
        ForegroundColorSpan departSpan = new ForegroundColorSpan(Color.parseColor("#929191"));
        //职称颜色
        ForegroundColorSpan titleSpan = new ForegroundColorSpan(Color.parseColor("#929191"));
        //科室字体大小
        AbsoluteSizeSpan departSizeSpan = new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.default_text_size_smallx));
        //职称字体大小
        AbsoluteSizeSpan titleSizeSpan = new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.default_text_size_smallxx));

        try {
            // Span offsets follow that layout. For name "Li", department "ENT" and title "Chief",
            // the text is "Li ENT Chief": the name covers 0 to 2, the department 3 to 6, and the
            // title 7 to 12, with each end exclusive.
            builder.setSpan(nameSpan, 0, doctor.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(nameSizeSpan, 0, doctor.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The department starts one character past the name, to skip the separating space.
            builder.setSpan(departSizeSpan, doctor.getName().length() + 1, doctor.getName().length() + 1 + doctor.getDepartmentName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The title starts two characters past the name and department, one space after each.
            builder.setSpan(titleSizeSpan, doctor.getName().length() + doctor.getDepartmentName().length() + 2, doctor.getName().length() + doctor.getDepartmentName().length() + 2 + doctor.getUserTitle().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(departSpan, doctor.getName().length() + 1, doctor.getName().length() + 1 + doctor.getDepartmentName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(titleSpan, doctor.getName().length() + doctor.getDepartmentName().length() + 2, doctor.getName().length() + doctor.getDepartmentName().length() + 2 + doctor.getUserTitle().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the name is checked. If the name is empty or null, the whole line is blanked even
        // when a department and title exist.
        if (!TextUtils.isEmpty(doctor.getName())) {
            //姓名
            holder.nameView.setText(builder);
        } else {
            holder.nameView.setText("");
        }

        if (!TextUtils.isEmpty(doctor.getHospitalName())) {
            //医院名称
            holder.hospitalView.setText(doctor.getHospitalName());
        } else {
            // Every else branch writes an empty string so a recycled row does not keep the
            // previous doctor's text.
            holder.hospitalView.setText("");
        }

        if (!TextUtils.isEmpty(doctor.getUserGoodAt())) {
            //擅长
            holder.goodAtView.setText(doctor.getUserGoodAt());
        } else {
            holder.goodAtView.setText("");
        }

        if (!TextUtils.isEmpty(doctor.getScore())) {
            //热度
            holder.heatView.setText(doctor.getScore());
        } else {
            holder.heatView.setText("");
        }

        return convertView;
    }

    /**
     * The department and title have their own holder fields, but getView draws both inside
     * nameView's styled text.
     */
    private class DoctorSearchViewHolder {
        ImageView headView;//头像
        TextView nameView;//名字
        TextView departmentView;//科室
        TextView titleView;//职称
        TextView hospitalView;//医院
        TextView goodAtView;//专长
        TextView heatView;//热度
    }
}
