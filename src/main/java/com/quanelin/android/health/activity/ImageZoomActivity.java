/*
 * Full-screen pager for viewing the images held by AddTJReportActivity's adapter, with a delete
 * action for the current page. loadIntentData takes the starting position from the intent and
 * works on that adapter's list. ImagePagerAdapter builds one page view per image up front with
 * createPageView and caches them. Deleting removes the image from the list first, then the cached
 * view, then renumbers the page labels. The page change listener keeps currentPosition in step
 * with the visible page, and that position is the one the delete dialog removes.
 */
package com.quanelin.android.health.activity;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import uk.co.senab.photoview.PhotoView;
import com.quanelin.android.health.utils.album.ImageItem;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.viewpager.ViewPagerFixed;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageZoomActivity extends BaseActivity {
    private ActionBar actionBar;
    private ViewPagerFixed viewPager;
    private List<ImageItem> images = new ArrayList<>();
    /**
     * Index of the page on screen; it starts from current_img_position and is updated by
     * pageChangeListener.
     */
    private int currentPosition;
    private Context context;
    private ImagePagerAdapter pagerAdapter;
    private String placeholder = "";

    @Override
    protected int getLayoutId() {
        return R.layout.act_zoom;
    }

    @Override
    protected void setupViews() {
        context = this;
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("查看图片");

        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public void onAction(View view) {
                finish();
            }

            @Override
            public int getIconRes() {
                return -1;
            }
        });
        // Shows the action bar's plus slot, which is given a delete icon here and opens the
        // confirm dialog.
        actionBar.setViewPlusVisibility(true);
        TextView textView = (TextView) findViewById(R.id.actionbar_plus);

        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public void onAction(View view) {
                showDeleteDialog();
            }

            @Override
            public int getIconRes() {
                return R.drawable.button_selector_delete_picture;
            }
        });
    }

    protected void showDeleteDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleText("");
        dialog.setMessage(getString(R.string.toast_delete));
        dialog.setCancelText(getString(R.string.cancel));
        dialog.setConfirmText(getString(R.string.ok));
        dialog.show();

        dialog.setCancelListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog dialog1) {
                dialog.dismiss();
            }
        });

        dialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog dialog1) {
                // With one image left, the list is emptied and the screen closed instead of
                // leaving a pager with no pages.
                if (images.size() == 1) {
                    clearImages();
                    finish();
                } else {
                    // Order matters: the list shrinks first, so the relabel in removeItem reads
                    // the new size. For example, deleting page 2 of 3 leaves labels 1/2 and 2/2.
                    removeImage(currentPosition);
                    // Detaches the cached page views from the pager so they can be added again
                    // when the pager re-creates its pages after notifyDataSetChanged.
                    viewPager.removeAllViews();
                    pagerAdapter.removeItem(currentPosition);
                    pagerAdapter.notifyDataSetChanged();
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void initViews() {
        loadIntentData();
        viewPager = (ViewPagerFixed) findViewById(R.id.viewpager);
        viewPager.setOnPageChangeListener(pageChangeListener);
        pagerAdapter = new ImagePagerAdapter(images, context);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);

    }

    private void loadIntentData() {
        // Defaults to the first page when the caller passes no position.
        currentPosition = getIntent().getIntExtra("current_img_position", 0);
        // This is the same list object as AddTJReportActivity's, so deletions here change that
        // screen's list directly.
        images = AddTJReportActivity.imageAdapter.images;
    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void loadData() {

    }


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Kept current so the delete confirmation acts on the visible page.
            currentPosition = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void clearImages() {
        images.clear();
    }

    private void removeImage(int position) {
        // Removes only when position is a valid index (position < size); otherwise the list is
        // left as it is.
        if (position + 1 <= images.size()) {
            images.remove(position);
        }
    }

    /**
     * 根据内容生成一个View
     */
    private View createPageView(int position, boolean isFirst, List<ImageItem> images) {
        // Builds a page: a full-size PhotoView centred in a RelativeLayout and loaded by Glide
        // from the item's file path with a placeholder, plus a bottom-centred label showing
        // position + 1 over the list size.
        RelativeLayout.LayoutParams photoViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout pageLayout = new RelativeLayout(context);
        pageLayout.setLayoutParams(photoViewParams);
        PhotoView photoView = new PhotoView(this);
        RelativeLayout.LayoutParams photoViewParam2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        photoView.setLayoutParams(photoViewParam2);
        photoView.setImageResource(R.color.translates);


        if (images != null) {
            // Glide skips its memory cache for this load and the memory cache is cleared right
            // after, so page bitmaps are not kept there.
            Glide.with(this).load(new File(images.get(position).imagePath)).skipMemoryCache(true)
                    .placeholder(R.drawable.pic_tianjia_suolve)
                    .into(photoView);
            Glide.get(this).clearMemory();
        }

        photoViewParam2.addRule(RelativeLayout.CENTER_IN_PARENT);
        pageLayout.addView(photoView, photoViewParam2);

        RelativeLayout.LayoutParams relatpeVieParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout layout4page = new RelativeLayout(context);
        relatpeVieParams.setMargins(0, 0, 0, 10);
        layout4page.setLayoutParams(relatpeVieParams);
        layout4page.setBackgroundResource(R.drawable.bg_physical_browse);
        relatpeVieParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relatpeVieParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout4page.setGravity(Gravity.CENTER);

        TextView textView = new TextView(context);
        // The label reads the activity's list size, so the first of 4 images shows 1/4. removeItem
        // relies on the child order set here: PhotoView at index 0, label layout at index 1.
        textView.setText((position + 1) + "/" + this.images.size());
        textView.setTextColor(Color.WHITE);
        layout4page.addView(textView);

        pageLayout.addView(layout4page);
        return pageLayout;
    }

    class ImagePagerAdapter extends PagerAdapter {
        private List<ImageItem> images = new ArrayList<>();
        private ArrayList<View> pageViews = new ArrayList<View>();

        /**
         * Every page view is created here, one per image, so instantiateItem and destroyItem only
         * attach and detach cached views.
         */
        public ImagePagerAdapter(List<ImageItem> images, Context context) {
            this.images = images;
            for (int i = 0, size = images.size(); i != size; i++) {
                ImageView iv = new ImageView(ImageZoomActivity.this);
                View view = createPageView(i, true, images);
                pageViews.add(view);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so after notifyDataSetChanged the pager drops
            // every current page and re-instantiates each one from pageViews at its new index.
            return -2;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view = pageViews.get(position);
            ((ViewPager) container).addView(view);
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // After a removal the pager may destroy an index past the end of pageViews; this check
            // skips that case instead of throwing.
            if (pageViews.size() >= position + 1) {
                ((ViewPager) container).removeView(pageViews.get(position));
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Counts the image list, which removeImage has already shortened by the time
            // removeItem and notifyDataSetChanged run.
            return images.size();
        }

        public void removeItem(int position) {
            // Drops the cached view at position and rewrites every remaining label, since later
            // pages shift down by one. getChildAt(1) is the label layout, and its child 0 is the
            // TextView made in createPageView.
            if (position + 1 <= pageViews.size()) {
                pageViews.remove(position);
                for (int i = 0; i < pageViews.size(); i++) {
                    ViewGroup label = (ViewGroup) ((ViewGroup) pageViews.get(i)).getChildAt(1);
                    ((TextView) label.getChildAt(0)).setText((i + 1) + "/" + images.size());
                }
            }
        }
    }
}
