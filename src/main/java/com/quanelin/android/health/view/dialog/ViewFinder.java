/*
 * Finds views under a root view by id and caches them in weak references, so repeated lookups skip
 * findViewById while the cache never keeps views alive. setText and setOnClickListener do nothing
 * for ids absent from the root.
 */
package com.quanelin.android.health.view.dialog;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

class ViewFinder {

    private View rootView = null; // 根布局
    private SparseArray<WeakReference<View>> viewCache = new SparseArray<WeakReference<View>>();

    public ViewFinder() {

    }

    public ViewFinder(Context context, int rootLayoutId) {
        this();
        rootView = LayoutInflater.from(context).inflate(rootLayoutId, null);
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * The view for viewId must be a TextView, or the assignment from findView throws
     * ClassCastException.
     */
    public void setText(int viewId, CharSequence text) {
        TextView view = findView(viewId);
        if (view != null) {
            view.setText(text);
        }
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * A cache miss or a collected reference falls back to findViewById on the root and caches the
     * hit; misses are not cached, so an absent id is searched each time. The root must be set
     * first, by the layout constructor or setRootView.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {

        WeakReference<View> weakReference = viewCache.get(viewId);

        View view = null;
        if (weakReference != null) {
            view = weakReference.get();
        }
        if (view == null) {
            view = rootView.findViewById(viewId);
            if (view != null) {
                viewCache.put(viewId, new WeakReference<View>(view));
            }
        }
        return (T) view;
    }
}
