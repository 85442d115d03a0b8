/*
 * A generic base for ListView adapters. It keeps its own copy of the items and inflates each new
 * row from the layout id that the subclass supplies. It stores a BaseListViewHolder in the row's
 * tag and hands every bind to the subclass through bindView. The add, remove and replace methods
 * change the copy and then call notifyDataSetChanged so the list redraws.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items;

    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        // The list is copied, so later changes to the caller's list do not reach the adapter. A
        // null argument gives an empty list.
        this.items = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int i) {
        // An index at or past the size returns null instead of throwing. A negative index still
        // throws from ArrayList.get.
        return i >= items.size() ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        BaseListViewHolder holder = null;
        // The holder is created only when a row is inflated. Recycled rows get the same holder
        // back from the tag, so its cache of found views lasts across binds.
        if (view == null) {
            view = View.inflate(context, getLayoutId(), null);
            holder = new BaseListViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (BaseListViewHolder) view.getTag();
        }
        return bindView(index, view, holder);
    }

    public abstract int getLayoutId();

    public abstract View bindView(int index, View view, BaseListViewHolder holder);

    public void addItems(List<T> items) {
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public void removeItem(T item) {
        // This removes only the first element equal to the item by equals(). Nothing is removed if
        // there is no match, but the list is still notified.
        this.items.remove(item);
        this.notifyDataSetChanged();
    }

    public void removeItem(int index) {
        // This removes by index and throws IndexOutOfBoundsException when the index is out of
        // range, before any notify.
        this.items.remove(index);
        this.notifyDataSetChanged();
    }

    public void replaceItems(List<T> items) {
        // The list is cleared before addAll, so a null argument throws NullPointerException and
        // leaves the list empty without notifying.
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * BaseListAdapter ViewHolder类
     */
    public class BaseListViewHolder {
        private SparseArray<View> views;
        private View rootView;

        public BaseListViewHolder(View view) {
            this.views = new SparseArray<>();
            this.rootView = view;
        }

        /**
         * 获取View对象
         *
         * @param id 对象的id
         */
        @SuppressWarnings("unchecked")
        public <T extends View> T findView(int id) {
            // Found views are cached per id. A null result is stored too, but get() returns null
            // for it, so the lookup runs again on the next call.
            View view = views.get(id);
            if (view == null) {
                view = this.rootView.findViewById(id);
                views.put(id, view);
            }
            // The cast is unchecked, so asking for the wrong view type fails with
            // ClassCastException where the caller assigns the result.
            return (T) view;
        }
    }
}
