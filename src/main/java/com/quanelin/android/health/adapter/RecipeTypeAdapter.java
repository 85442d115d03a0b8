/*
 * Lists recipes with name, tag line and icon, loaded through Glide with a placeholder. Delete
 * buttons show only while the application's getEdit() returns "1", a flag read anew on each bind.
 * A tap reports the row position to the OnRecipeDeleteListener, and removeRecipe drops that entry
 * and redraws. The adapter stores and edits the list it is given.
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
import com.quanelin.android.health.entity.HealthRecipeItemEntity;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class RecipeTypeAdapter extends BaseAdapter {
    /**
     * This initial empty list is replaced by the constructor argument.
     */
    private List<HealthRecipeItemEntity> recipes = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private KYunHealthApplication app;
    protected OnRecipeDeleteListener listener;

    public RecipeTypeAdapter(Context context, List<HealthRecipeItemEntity> recipes) {
        this.context = context;
        this.recipes = recipes;
        this.inflater = LayoutInflater.from(context);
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

    public void setListener(OnRecipeDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * Appends without notifying; the caller must call notifyDataSetChanged.
     */
    public void addRecipes(List<HealthRecipeItemEntity> recipes) {
        this.recipes.addAll(recipes);
    }

    /**
     * Empties the shared list without a redraw.
     */
    public void clearRecipes() {
        this.recipes.clear();
    }

    @Override
    public int getCount() {
        return this.recipes.size();
    }

    @Override
    public Object getItem(int position) {
        return this.recipes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        app = KYunHealthApplication.getInstance();
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.kyun_view_plan_diet_recipe_type_list_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.recipes_name);
            holder.steps = (TextView) convertView.findViewById(R.id.recipes_steps);
            holder.image = (ImageView) convertView.findViewById(R.id.recipes_img);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Logs the list size on every bind.
        DebugLog.logLongError("dev", "adapter" + this.recipes.size());
        holder.name.setText(this.recipes.get(position).getName());
        holder.steps.setText(this.recipes.get(position).getTag());
        DebugLog.logLongError("dev", "imageurl" + this.recipes.get(position).getIcon());
        // skipMemoryCache(true) makes Glide skip its memory cache, so each bind loads the icon
        // again from its disk cache or the network.
        Glide.with(this.context).load(this.recipes.get(position).getIcon()).placeholder(R.drawable.home_img_new).skipMemoryCache(true).into(holder.image);
        // Because the global edit flag is read here, changing it takes effect only when rows are
        // next redrawn.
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
            // INVISIBLE keeps the button's space, so row layout does not shift when edit mode
            // toggles.
            holder.deleteButton.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Later entries shift down by one; the redraw rebinds rows with their new positions.
     */
    public void removeRecipe(int position) {
        this.recipes.remove(position);
        notifyDataSetChanged();
    }

    public interface OnRecipeDeleteListener {
        public void onItemDelete(int position);
    }

    public static class ViewHolder {
        public TextView name;
        public TextView steps;
        public ImageView image;
        public ImageView deleteButton;
    }
}
