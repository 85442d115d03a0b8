/*
 * Default footer for a load-more list. It inflates a layout holding one text view. As the
 * LoadMoreHandler callbacks arrive, it shows or hides itself and sets the string resource for the
 * loading, finished, click-to-load or error state.
 */
package com.quanelin.android.health.view.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanelin.android.health.R;

public class LoadMoreFooterView extends RelativeLayout implements LoadMoreHandler {
    private TextView textView;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so the footer layout is inflated on every construction
     * path.
     */
    public LoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        // Passing this as root attaches the inflated views as children of this layout, which the
        // following findViewById then searches.
        LayoutInflater.from(getContext()).inflate(R.layout.cube_views_load_more_default_footer, this);
        textView = (TextView) findViewById(R.id.cube_views_load_more_default_footer_text_view);
    }

    @Override
    public void showLoading(LoadMoreContainer loadMoreContainer) {
        setVisibility(VISIBLE);
        textView.setText(R.string.cube_views_load_more_loading);
    }

    @Override
    public void showComplete(LoadMoreContainer loadMoreContainer, boolean isEmpty, boolean hasMore) {
        // While more data remains, the footer turns INVISIBLE, which keeps its space in the list,
        // unlike GONE. Otherwise the text tells an empty list apart from one with nothing more to
        // load.
        if (!hasMore) {
            setVisibility(VISIBLE);
            if (isEmpty) {
                textView.setText(R.string.cube_views_load_more_loaded_empty);
            } else {
                textView.setText(R.string.cube_views_load_more_loaded_no_more);
            }
        } else {
            setVisibility(INVISIBLE);
        }
    }

    @Override
    public void showClickToLoad(LoadMoreContainer loadMoreContainer) {
        setVisibility(VISIBLE);
        textView.setText(R.string.cube_views_load_more_click_to_load_more);
    }

    @Override
    public void showError(LoadMoreContainer loadMoreContainer, int errorCode, String errorMessage) {
        // Only the text changes here; visibility stays as the previous callback left it.
        textView.setText(R.string.cube_views_load_more_error);
    }

}
