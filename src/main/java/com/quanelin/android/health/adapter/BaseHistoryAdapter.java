/*
 * Backs a two-level expandable list of history records. Each group is a dated header, and its
 * children are entries of type E whose row layout and binding come from subclasses. getGroupView
 * and getChildView inflate views and cache lookups, and getChildView hands its wrapper view to
 * bindChildView. Data enters through appendData or replaceData and leaves through removeChild,
 * removeItem or clearData, each ending with notifyDataSetChanged. When the first child can change,
 * notifyFirstItemChanged reports it to the listener, so the listener must be set before then.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.BaseHistoryEntity;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseHistoryAdapter<E> extends BaseExpandableListAdapter {
    /**
     * One entry per group, and getData() of each entry holds that group's children. removeChild
     * and removeItem drop a group once its list is empty, but lists passed to appendData or
     * replaceData are added as given.
     */
    private List<BaseHistoryEntity<E>> groups = new ArrayList<>();
	public Context context;
    protected OnHistoryActionListener listener;
    /**
     * Resource ids for the header's icon, text colors and side drawables. They are applied only
     * when a header view is first inflated.
     */
    private int iconResId, leftDrawableResId, rightDrawableResId, textColorResId;
    /**
     * Shown after the date in every group header.
     */
    private String title = "";

	public BaseHistoryAdapter(Context context, String title, int iconResId, int textColorResId, int leftDrawableResId, int rightDrawableResId) {
		this.context = context;
        this.title = title;
        this.iconResId = iconResId;
        this.textColorResId = textColorResId;
        this.leftDrawableResId = leftDrawableResId;
        this.rightDrawableResId = rightDrawableResId;
	}

    /**
     * Uses a fixed built-in title string when the caller supplies none.
     */
    public BaseHistoryAdapter(Context context, int iconResId, int textColorResId, int leftDrawableResId, int rightDrawableResId) {
        this(context, "历史记录", iconResId, textColorResId, leftDrawableResId, rightDrawableResId);
    }

    /**
     * Resolves the title from a string resource, so context must be non-null here.
     */
    public BaseHistoryAdapter(Context context, int titleResId, int iconResId, int textColorResId, int leftDrawableResId, int rightDrawableResId) {
        this(context, context.getResources().getString(titleResId), iconResId, textColorResId, leftDrawableResId, rightDrawableResId);
    }

	@Override
	public int getGroupCount() {
		return groups.size();
	}

    @Override
    public int getChildrenCount(int groupPosition) {
        // List.get throws IndexOutOfBoundsException for a groupPosition outside the list.
        return groups.get(groupPosition).getData().size();
    }

    public BaseHistoryEntity getHistoryGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public E getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getData().get(childPosition);
    }

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

    @Override
    public Object getGroup(int groupPosition) {
        return getHistoryGroup(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupViewHolder holder;
        // Icon, color and side drawables are the same for every header, so they are set once per
        // inflated view. Text, divider and selection are set below on every call, because a
        // recycled view keeps the previous header's values.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.listitem_each_history_records_group, null);
            holder = new GroupViewHolder();
            holder.divider = convertView.findViewById(R.id.group_top_divider);
            holder.icon = (ImageView) convertView.findViewById(R.id.imgView_left);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);

            holder.icon.setImageResource(iconResId);
            holder.content.setTextColor(context.getResources().getColorStateList(textColorResId));
            // setCompoundDrawables draws with each drawable's current bounds, so the bounds are
            // set to the minimum size first; with empty bounds the drawables would not show.
            Drawable leftDrawable = context.getResources().getDrawable(leftDrawableResId);
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
            Drawable rightDrawable = context.getResources().getDrawable(rightDrawableResId);
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
            holder.content.setCompoundDrawables(leftDrawable, null, rightDrawable, null);

            convertView.setTag(holder);
        }else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // Header text is the group's date, a tab, then the title.
        holder.content.setText(getHistoryGroup(groupPosition).getDate() + "\t" + title);

        // Only the first header shows the top divider.
        if (groupPosition == 0) {
            holder.divider.setVisibility(View.VISIBLE);
        }else{
            holder.divider.setVisibility(View.GONE);
        }

        // Selected state follows expansion, so the color state list and icon can show expanded and
        // collapsed looks.
        if (isExpanded) {
            holder.icon.setSelected(true);
            holder.content.setSelected(true);
        }else{
            holder.content.setSelected(false);
            holder.icon.setSelected(false);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            // The shared child wrapper is inflated and the subclass item layout is added inside
            // its ll_child container. The holder wraps the whole wrapper, so findView reaches
            // views in both.
            view = View.inflate(context, R.layout.listitem_each_history_records_child, null);
            LinearLayout llChild = (LinearLayout)view.findViewById(R.id.ll_child);
            llChild.addView(View.inflate(context, getItemLayoutId(), null));

            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // The bottom divider shows only under a group's last child.
        if (isLastChild){
            view.findViewById(R.id.child_divider_view).setVisibility(View.VISIBLE);
        }else{
            view.findViewById(R.id.child_divider_view).setVisibility(View.GONE);
        }

        // Subclasses fill the item views and return the view to display.
        return bindChildView(groupPosition, childPosition, isLastChild, view, viewHolder);
    }

    @Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

    /**
     * Adds groups after the existing ones without telling the listener about the first item.
     */
    public void appendData(List<BaseHistoryEntity<E>> list) {
        groups.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Removes by index, drops the group if that left it empty, and reports a new first item only
     * when (0, 0) was removed. Example: group 0 holds one child and (0, 0) is removed; group 0
     * disappears, and the listener gets the first child of the former group 1, or null if no
     * groups remain.
     */
    public void removeChild(int groupPosition, int childPosition, boolean isLastChild) {
        groups.get(groupPosition).getData().remove(childPosition);
        if (groups.get(groupPosition).getData().size() == 0) {
            groups.remove(groupPosition);
        }

        if (groupPosition == 0 && childPosition == 0) {
            notifyFirstItemChanged();
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces every group and always reports the new first item, which is null for an empty list.
     */
    public void replaceData(List<BaseHistoryEntity<E>> list) {
        groups.clear();
        groups.addAll(list);
        notifyFirstItemChanged();
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying the listener, unlike replaceData with an empty list.
     */
    public void clearData() {
        groups.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes e by equality through List.remove(Object) rather than by index. childPosition only
     * decides whether the first item changed.
     */
    public void removeItem(int groupPosition, int childPosition, boolean isLastChild, E e) {
        groups.get(groupPosition).getData().remove(e);
        if (groups.get(groupPosition).getData().size() == 0) {
            groups.remove(groupPosition);
        }

        if (groupPosition == 0 && childPosition == 0) {
            notifyFirstItemChanged();
        }
        notifyDataSetChanged();
    }

    /**
     * Passes null when there are no groups. Otherwise it passes the first child of group 0, which
     * must then hold at least one child.
     */
    private void notifyFirstItemChanged() {
        if (groups == null || groups.size() == 0) {
            listener.onFirstItemChanged(null);
        }else{
            listener.onFirstItemChanged(groups.get(0).getData().get(0));
        }
    }

    public void setListener(OnHistoryActionListener<E> l) {
        this.listener = l;
    }

	/**
	 * 视图缓存,对findViewById()进行封装,减少查找次数以提高效率,只避免多次查找,并非复用
     */
	@SuppressWarnings("unchecked")
	final class ViewHolder {
		/**
		 * Views cached by id for this holder's root view, so each id that resolves to a view is
		 * searched with findViewById only once.
		 */
		private SparseArray<View> views = new SparseArray<>();
        private View rootView;

        public ViewHolder(View view) {
            this.rootView = view;
        }

        /**
         * Returns the cached view, or looks it up and caches it. The cast to T is unchecked, so a
         * wrong type fails where the caller uses the result.
         */
        public <T extends View> T findView(int viewId) {
			View view = views.get(viewId);
			if (view == null) {
				view = rootView.findViewById(viewId);
				views.put(viewId, view);
			}

			return (T) view;
		}
	}

    /**
     * Holds a header's views. It is stored as the inflated view's tag and read back when
     * convertView is reused.
     */
    final class GroupViewHolder {
        private View divider;
        private ImageView icon;
        private TextView content;
    }

    /**
     * 查看历史记录回调函数
     */
    public interface OnHistoryActionListener<T> {
        /**
         * Sent by subclass delete buttons with the row's positions and entity. The adapter does
         * not change its own data when this fires.
         */
        void onChildRemoved(int groupPosition, int childPosition, boolean isLastChild, T t);

        /**
         * Receives the first child of the first group, or null when the list is empty.
         */
        void onFirstItemChanged(T t);
    }

    /**
     * override
     * 绑定layout
     */
    public abstract int getItemLayoutId();

    /**
     * override
     * 绑定child的view,以便设置数据及点击事件
     * @param isLastChild   是否为group的最后一项
     * @param convertView   getChildView中生成的view
     * @param holder        缓存的view
     */
    public abstract View bindChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewHolder holder);
}
