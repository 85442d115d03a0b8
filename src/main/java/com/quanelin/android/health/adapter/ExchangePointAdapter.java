/*
 * Grid adapter for redeemable gifts: each cell shows a gift's name, its point cost, its picture
 * loaded with Glide, and an exchange button. The button is enabled only when the gift's cost, read
 * as an integer, is not above the user's points string given to the constructor. An enabled tap
 * opens WebViewActivity on the gift's URL with a fixed title. Cells are recycled through the
 * holder kept in the view tag.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.WebViewActivity;
import com.quanelin.android.health.entity.ExchangePointEntity;
import com.quanelin.android.health.utils.StringValidator;

import java.util.List;

public class ExchangePointAdapter extends BaseAdapter {
    private Context context;
    private List<ExchangePointEntity> items;
    /**
     * Set once by the constructor and kept as a string, which getView parses again for every cell.
     */
    private String userPoints;

    public ExchangePointAdapter(Context context, List<ExchangePointEntity> items, String userPoints) {
        this.context = context;
        this.items = items;
        this.userPoints = userPoints;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ExchangePointViewHolder holder;

        if (convertView == null) {
            // Inflated without a parent, so the layout params of the grid are not applied by the
            // inflater.
            convertView = View.inflate(context, R.layout.gird_view_exchange_point, null);
            holder = new ExchangePointViewHolder();

            holder.exchangeButton = (Button) convertView
                    .findViewById(R.id.item_exchange);
            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.item_icon);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.item_name);
            holder.pointsView = (TextView) convertView
                    .findViewById(R.id.item_num);

            convertView.setTag(holder);
        } else {
            holder = (ExchangePointViewHolder) convertView.getTag();
        }
        final ExchangePointEntity item = this.items.get(position);
        holder.nameView.setText(item.getGiftName());
        holder.pointsView.setText(item.getGiftPoint());


        // No image load is started for a null or empty picture URL.
        if (!StringValidator.isEmptyOrNull(item.getGiftPic())) {
            com.bumptech.glide.Glide.with(context).load(item.getGiftPic()).centerCrop().into(holder.iconView);
        }

        try {
            // A cell is disabled only when the cost is strictly greater than the user's points.
            // With cost 500 and points "300" it is disabled. With cost 300 and points "300" it is
            // enabled.
            if (Integer.parseInt(item.getGiftPoint()) > Integer.parseInt(userPoints)) {
                holder.exchangeButton.setBackgroundResource(R.drawable.btn_gird_view_exchange_point_not_selector);
                holder.exchangeButton.setClickable(false);
            } else {
                holder.exchangeButton.setClickable(true);
                holder.exchangeButton.setBackgroundResource(R.drawable.btn_gird_view_exchange_point_selector);
                // The click listener is attached only in the enabled branch. It opens the page
                // with the gift's URL under "url" and the title under "useSelfTitle".
                holder.exchangeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", item.getGiftUrl());
                        bundle.putString("useSelfTitle","积分兑换");
                        intent.putExtras(bundle);
                        context.startActivity(intent);

                    }
                });
            }
        } catch (Exception e) {
            // This catches a non-numeric cost or points value, and a null userPoints. The error is
            // only logged, and the button's state is not changed in this bind.
            Log.e("ExchangePointAdapter", "类型转换错误：" + e.getMessage());
        }


        return convertView;
    }

    /**
     * Holds the four views of one cell so a recycled cell skips findViewById.
     */
    private class ExchangePointViewHolder {
        Button exchangeButton;
        ImageView iconView;
        TextView nameView;
        TextView pointsView;


    }
}
