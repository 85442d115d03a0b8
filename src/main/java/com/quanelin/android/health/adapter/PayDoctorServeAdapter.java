/*
 * Lists paid doctor services with title, price and a select icon whose image follows each entity's
 * checked flag. The adapter itself is the click listener for every select icon and forwards clicks
 * to the PayServeClickListener given at construction. Each icon carries its row position as a tag,
 * so the receiver can map the clicked view back to an entity through getEntity. setEntities swaps
 * the whole list and redraws.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.PriceListItemEntity;

import java.util.List;

public class PayDoctorServeAdapter extends BaseAdapter implements
        View.OnClickListener  {
    private Context context;
    private List<PriceListItemEntity> entities;
    /**
     * Receives every select-icon click; it is called without a null check, so it must be set
     * whenever rows can be clicked.
     */
    private PayServeClickListener listener;

    public PayDoctorServeAdapter(Context context,
                                 PayServeClickListener listener, List<PriceListItemEntity> entities) {
        super();
        this.context = context;
        this.listener = listener;
        this.entities = entities;
    }

    public void setEntities(List<PriceListItemEntity> entities) {
        this.entities = entities;
        // The redraw is needed because getCount and getView read the field directly.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (entities == null) ? 0 : entities.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public PriceListItemEntity getEntity(int position) {
        return entities.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getEntity(position);
    }

    @Override
    public void onClick(View v) {
        // v is the select icon, whose tag is the Integer position set in getView.
        listener.payServeOnClick(v);
    }

    public static interface PayServeClickListener {
        public void payServeOnClick(View v);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.list_item_pay_doctor_serve, null);
            viewHolder = new ViewHolder();

            viewHolder.contentView = (TextView) convertView
                    .findViewById(R.id.tv_pay_doctor_serve_content);
            viewHolder.priceView = (TextView) convertView
                    .findViewById(R.id.tv_pay_doctor_serve_price);
            viewHolder.selectIcon = (ImageView) convertView
                    .findViewById(R.id.imgView_pay_doctor_serve_select);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PriceListItemEntity entity = entities.get(position);
        if (entity.isChecked()) {
            viewHolder.selectIcon.setImageResource(R.drawable.btn_pay_pressed);
        } else {
            viewHolder.selectIcon.setImageResource(R.drawable.btn_pay_normal);
        }
        // The tag is rewritten on each binding because recycled rows move to new positions; a
        // stale tag would point the click at the wrong entity.
        viewHolder.selectIcon.setTag(position);
        viewHolder.selectIcon.setOnClickListener(this);

        viewHolder.contentView.setText(entity.getTitle());
        // A price of 30 shows as 30元.
        viewHolder.priceView.setText(entity.getPrice() + "元");

        return convertView;
    }

    private class ViewHolder {
        TextView contentView;
        TextView priceView;
        ImageView selectIcon;
    }
}
