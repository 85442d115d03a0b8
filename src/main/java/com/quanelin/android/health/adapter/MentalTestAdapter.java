/*
 * Lists mental health tests, each row showing a title, a cover image, a summary, a page-view
 * count, an action label and an untested marker. mode is fixed at construction and picks the
 * action label for every row, while each MentalTestEntity supplies the rest. Views are held in a
 * MentalTestHolder kept in the row's tag.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.MentalTestEntity;

import java.util.ArrayList;
import java.util.List;

public class MentalTestAdapter extends BaseAdapter {

    private Context context;
    private List<MentalTestEntity> entities = new ArrayList<>();
    private MentalTestEntity entity;
    private String mode;

    /**
     * entities must not be null, because its size is read here and on every getCount call. The
     * list is used as given.
     */
    public MentalTestAdapter(Context context, List<MentalTestEntity> entities, String mode) {
        this.context = context;
        this.entities = entities;
        this.mode = mode;
        Log.e("qwd", "a" + entities.size());
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the entity.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MentalTestHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.health_test_item_adapter, null);
            holder = new MentalTestHolder();
            holder.divider = convertView.findViewById(R.id.view);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_risk_title);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.iv_risk_test_item);
            holder.summaryText = (TextView) convertView.findViewById(R.id.risk_item_message);
            holder.readCountText = (TextView) convertView.findViewById(R.id.tv_read_number);
            holder.stateIcon = (ImageView) convertView.findViewById(R.id.iv_risk_test_state);
            holder.actionText = (TextView) convertView.findViewById(R.id.tv_util);
            convertView.setTag(holder);
        } else {
            holder = (MentalTestHolder) convertView.getTag();
        }
        holder.titleText.setText(entities.get(position).getTitle());
        // The placeholder drawable shows while Glide loads the entity's image into the cover.
        com.bumptech.glide.Glide.with(context).load(entities.get(position).getImage()).placeholder(R.drawable.home_img_assess).into(holder.coverImage);
        holder.summaryText.setText(entities.get(position).getSummary());
        holder.readCountText.setText(entities.get(position).getPageView());
        // Mode "1" labels the action "评估" and mode "0" labels it "测试". Any other mode leaves the
        // label from the layout or from a recycled row.
        if ("1".equals(mode)) {
            holder.actionText.setText("评估");
        } else if ("0".equals(mode)) {
            holder.actionText.setText("测试");
        }
        // isTested "0" shows the state icon and "1" hides it. Any other value keeps the recycled
        // row's visibility.
        if ("0".equals(entities.get(position).getIsTested()))//没有测试过
            holder.stateIcon.setVisibility(View.VISIBLE);
        else if ("1".equals(entities.get(position).getIsTested()))
            holder.stateIcon.setVisibility(View.GONE);
        return convertView;
    }


    public class MentalTestHolder {
        public View divider;
        public ImageView coverImage;
        public TextView titleText;
        public TextView summaryText;
        public TextView readCountText;
        public ImageView stateIcon;
        public TextView actionText;
    }

}
