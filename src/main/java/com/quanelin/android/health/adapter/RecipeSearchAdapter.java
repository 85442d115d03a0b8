/*
 * Shows recipe keyword suggestions as numbered rows and implements Filterable for widgets that
 * filter through it. Its filter does not narrow the list: it returns every stored recipe and then
 * tells observers whether there is anything to show. Entries are added with addRecipes and removed
 * with clear, and neither notifies by itself, so a change shows up after the next filter pass or
 * an outside notify.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.SearchRegimenRecipesEntity;
import com.quanelin.android.health.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class RecipeSearchAdapter extends BaseAdapter implements Filterable {
    private LayoutInflater inflater;
    private List<SearchRegimenRecipesEntity> recipes = new ArrayList<>();
    private RecipeFilter filter;

    public RecipeSearchAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new RecipeFilter();
        }
        return filter;
    }

    public void addRecipes(List<SearchRegimenRecipesEntity> recipes) {
        // The elements are copied into the adapter's own list, with no notify.
        this.recipes.addAll(recipes);
    }

    public void clear() {
        recipes.clear();
    }

    @Override
    public int getCount() {
        // The null check covers the list being reset. performFiltering also sets it back to an
        // empty list when it is null.
        return recipes == null ? 0 : recipes.size();
    }

    @Override
    public Object getItem(int position) {
        return recipes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getKeyword(int position) {
        return recipes.get(position).getKeywords();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is created only for a newly inflated view. The tag read below then serves both
        // new and recycled views.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.kyun_view_plan_diet_recipe_search_item, null);

            RecipeSearchViewHolder holder = new RecipeSearchViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.ky_recipe_search_item_name);

            convertView.setTag(holder);
        }
        RecipeSearchViewHolder holder = (RecipeSearchViewHolder) convertView.getTag();
        DebugLog.logLongError("dev", "item" + getKeyword(position));
        // Rows are numbered from 1: position 0 shows "1: " followed by the keyword.
        holder.nameView.setText((position + 1) + ": " + getKeyword(position));

        return convertView;
    }

    public class RecipeSearchViewHolder {
        public TextView nameView;

    }

    private class RecipeFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (recipes == null) {
                recipes = new ArrayList<>();
            }

            results.values = recipes;
            results.count = recipes.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            // With entries, observers are told the data changed. With none, the data set is marked
            // invalid instead.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
