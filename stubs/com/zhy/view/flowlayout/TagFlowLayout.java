// Stand-in for hongyangAndroid's TagFlowLayout (not served): tags that toggle checked on a tap, at most max_select of them (-1: any number).
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class TagFlowLayout extends FlowLayout {
    private static final int[] CHECKED = {android.R.attr.state_checked};
    private TagAdapter adapter;
    private OnSelectListener listener;
    private final Set<Integer> selected = new HashSet<>();
    private final int maxSelect;

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxSelect = attrs == null ? -1 : attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "max_select", -1);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        adapter.layout = this;
        reload();
    }

    public Set<Integer> getSelectedList() {
        // A sorted copy here; the library hands out an unordered HashSet copy, so the order there
        // is not fixed.
        return new TreeSet<>(selected);
    }

    @SuppressWarnings("unchecked")
    void reload() {
        removeAllViews();
        selected.clear();
        selected.addAll(adapter.preChecked);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tag = adapter.getView(this, i, adapter.getItem(i));
            final TagView holder = new TagView(getContext());
            tag.setDuplicateParentStateEnabled(true);
            LayoutParams lp = tag.getLayoutParams() != null ? tag.getLayoutParams() : generateDefaultLayoutParams();
            holder.setLayoutParams(lp);
            holder.addView(tag, new FrameLayout.LayoutParams(lp.width, lp.height));
            holder.setChecked(selected.contains(i));
            holder.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(holder, position);
                }
            });
            addView(holder);
        }
    }

    private void toggle(TagView holder, int position) {
        if (holder.isChecked()) {
            selected.remove(position);
            holder.setChecked(false);
        } else if (maxSelect == 1 && selected.size() == 1) {
            int old = selected.iterator().next();
            ((TagView) getChildAt(old)).setChecked(false);
            selected.clear();
            selected.add(position);
            holder.setChecked(true);
        } else if (maxSelect > 0 && selected.size() >= maxSelect) {
            return;
        } else {
            selected.add(position);
            holder.setChecked(true);
        }
        if (listener != null) listener.onSelected(getSelectedList());
    }

    /** Holds one tag; its checked state reaches the tag's drawables. */
    static class TagView extends FrameLayout implements Checkable {
        private boolean checked;

        TagView(Context context) {
            super(context);
        }

        @Override
        public void setChecked(boolean checked) {
            this.checked = checked;
            refreshDrawableState();
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }

        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            int[] state = super.onCreateDrawableState(extraSpace + 1);
            if (checked) mergeDrawableStates(state, CHECKED);
            return state;
        }
    }
}
