package com.quanelin.android.health.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanelin.android.health.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的图片 ViewPager，翻页时更新标题和指示点
 */
public class BannerViewPager extends ViewPager {
    /**
     * Delay in milliseconds before each automatic page turn.
     */
    private static final long SCROLL_INTERVAL = 4000;

    private List<String> imageUrls = new ArrayList<>();
    private List<String> titles;
    private TextView titleView;
    private List<ImageView> indicators;
    private OnPageClickListener pageClickListener;

    /**
     * The task reposts itself, so once started it repeats until removeCallbacks runs in
     * startAutoScroll or onDetachedFromWindow.
     */
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (imageUrls.size() > 0) {
                // Wraps from the last page to the first: with 5 images, page 4 goes to 0.
                setCurrentItem((getCurrentItem() + 1) % imageUrls.size());
            }
            // It reposts even while the list is empty, so scrolling starts by itself once images
            // are set.
            postDelayed(this, SCROLL_INTERVAL);
        }
    };

    public BannerViewPager(Context context) {
        super(context);
        // Every page change, whether swiped or automatic, refreshes the title and dots.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
    }

    public void set_RollViewPager_OnclickLisener(OnPageClickListener listener) {
        this.pageClickListener = listener;
    }

    public void setImageUrls(List<String> urls) {
        // The caller's list is kept as given, so later changes to it alter what the adapter reads.
        // A new adapter makes the pager rebuild its pages.
        imageUrls = urls;
        setAdapter(new BannerAdapter());
    }

    public void bindTitles(TextView titleView, List<String> titles) {
        this.titleView = titleView;
        this.titles = titles;
        // Shows the title for the current page at once, without waiting for the next page change.
        showPage(getCurrentItem());
    }

    public void setIndicators(List<ImageView> indicators) {
        this.indicators = indicators;
        showPage(getCurrentItem());
    }

    public void startAutoScroll() {
        // Removing first keeps at most one task queued, so repeated calls restart the delay rather
        // than speeding up scrolling.
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, SCROLL_INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting loop once the view leaves the window.
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    private void showPage(int position) {
        // If there are fewer titles than pages, the later pages leave the last title shown.
        if (titleView != null && titles != null && position < titles.size()) {
            titleView.setText(titles.get(position));
        }
        if (indicators != null) {
            for (int i = 0; i < indicators.size(); i++) {
                // Exactly one dot is pressed when position is below the dot count. Otherwise all
                // dots stay normal.
                indicators.get(i).setBackgroundResource(i == position ? R.drawable.home_icon_oval_pressed : R.drawable.home_icon_oval_normal);
            }
        }
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getContext()).load(imageUrls.get(position)).into(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageClickListener != null) {
                        // Reports the adapter position captured when the page was created.
                        pageClickListener.onClick(position);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface OnPageClickListener {
        void onClick(int position);
    }
}
