/*
 * Lists recommended articles with title, image, summary and read count. Delete buttons appear only
 * while the application's getEdit() returns "1", and a tap reports the row position to the
 * OnItemDeleteListener. removeItem then removes that entry and redraws, which rebinds later rows
 * with their shifted positions.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.RecommendEntity;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * This initial empty list is replaced by the constructor argument.
     */
    private List<RecommendEntity> items = new ArrayList<>();
    private Context context;
    private KYunHealthApplication app;
    private RecommendEntity currentItem;
    protected OnItemDeleteListener listener;

    public RecommendAdapter(Context context, List<RecommendEntity> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(OnItemDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the entity.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        app = KYunHealthApplication.getInstance();
        ViewHolder holder ;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.find_tuijian_lv_item, null);
            holder = new ViewHolder();
            holder.divider = convertView.findViewById(R.id.view);
            holder.title = (TextView) convertView.findViewById(R.id.tv_tuijian_title);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_tuijian);
            holder.summary = (TextView) convertView.findViewById(R.id.tuijian_message);
            holder.readCount = (TextView) convertView.findViewById(R.id.tv_read_number);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(items.get(position).getTitle());
        Glide.with(this.context).load(items.get(position).getImageUrl()).placeholder(R.drawable.home_img_assess).into(holder.icon);
        // An empty or null summary sets "", which clears text a recycled row may still hold.
        if (!StringValidator.isEmptyOrNull(items.get(position).getSummary())) {
            holder.summary.setText(items.get(position).getSummary());
        } else {
            holder.summary.setText("");
        }


        holder.readCount.setText(items.get(position).getPageView());
        if ("1".equals(app.getEdit())) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured as final for this bind.
                    listener.onItemDelete(position);
                }
            });
        } else {
            // GONE removes the button's space, so the row layout changes when edit mode toggles.
            holder.deleteButton.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Shows a confirmation dialog with the delete message and cancel and OK buttons; both buttons
     * only dismiss the dialog.
     */
    protected void showDeleteDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this.context);
        dialog.setTitleText("");
        dialog.setMessage(this.context.getString(R.string.toast_delete));
        dialog.setCancelText(context.getString(R.string.cancel));
        dialog.setConfirmText(context.getString(R.string.ok));
        dialog.show();
        dialog.setCancelListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog clickedDialog) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog clickedDialog) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    public interface OnItemDeleteListener {
        public void onItemDelete(int position);
    }

    /**
     * Caches the row's child views once per inflated row.
     */
    public class ViewHolder {
        public TextView title, summary, readCount;
        public ImageView icon, deleteButton;
        public View divider;
    }
}
