/*
 * Lists the image buckets that ImageHelper returns, sends the tapped bucket's images to
 * ImageChooseActivity, and relays that screen's picks back to its own caller. initViews loads the
 * buckets and reads the add limit from the intent, then binds the list adapter and the click
 * handlers. A tap marks one bucket as selected and starts the picker with REQUEST_SELECT_BUCKET.
 * When the picker returns result 101, onActivityResult forwards the image list with the same code
 * and closes this screen, so the caller gets the choice in one step.
 */
package com.quanelin.android.health.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.BucketListAdapter;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.utils.album.ImageBucket;
import com.quanelin.android.health.utils.album.ImageHelper;
import com.quanelin.android.health.utils.album.ImageItem;
import com.quanelin.android.health.view.ActionBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择相册
 */
public class ImageBucketChooseActivity extends BaseActivity {
	private BucketListAdapter adapter; // 相册列表adapter
	private ListView listView;
	private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	private ImageHelper imageHelper;
	private List<ImageItem> selectedImages = new ArrayList<>();
    private int canAddImageSize;
	/**
	 * Holds the most recently created instance; it is assigned in initViews.
	 */
	public static ImageBucketChooseActivity instance = null;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_image_bucket_choose;
	}

	@Override
	protected void setupViews() {

	}

	@Override
	protected void initViews() {
		imageHelper = ImageHelper.getInstance(getApplicationContext());

		instance = this;
        loadBuckets();
		buckets = imageHelper.getBuckets(true);
		// Falls back to a limit of 20 when the caller passes no can_add_image_size; the value is
		// handed on unchanged to the picker.
		canAddImageSize = getIntent().getIntExtra("can_add_image_size",20);
		listView = (ListView) findViewById(R.id.listview);
		adapter = new BucketListAdapter(this, buckets);
		listView.setAdapter(adapter);
		final ActionBar actionBar =(ActionBar)findViewById(R.id.actionbar);
		actionBar.setTitle("选择相册");

		actionBar.setBackAction(new ActionBar.ActionBarAction() {
			@Override
			public void onAction(View view) {
				actionBar.settDisplayBackAsUpEnabled(false);
				finish();
			}

			@Override
			public int getIconRes() {
				return -1;
			}
		});
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                updateSelection(position);
                Intent intent = new Intent(ImageBucketChooseActivity.this,
                        ImageChooseActivity.class);
                // Passes the bucket's images, its name and the remaining capacity; the picker
                // reads these same three keys.
                intent.putExtra("image_list",
                        (Serializable) buckets.get(position).images);
                intent.putExtra("buck_name", buckets.get(position).bucketName);
                intent.putExtra("can_add_image_size",canAddImageSize);
                startActivityForResult(intent, REQUEST_SELECT_BUCKET);
            }
        });
	}
	/**
	 * Sets selected on the tapped bucket only and clears it on all others, so at most one bucket
	 * is highlighted. For example, with 3 buckets and position 1 the flags become false, true,
	 * false. The adapter is then told to redraw.
	 */
	private void updateSelection(int position) {
		for (int index = 0, size = buckets.size(); index != size; ++index) {
			if (index == position) {
				buckets.get(index).selected = true;
			} else {
				buckets.get(index).selected = false;
			}
		}
		adapter.notifyDataSetChanged();
	}

    private void loadBuckets() {
		buckets = imageHelper.getBuckets(true);
		canAddImageSize = getIntent().getIntExtra("can_add_image_size",20);
	}

	/**
	 * Request code that ties the picker's result to this screen; onActivityResult only acts on
	 * this code.
	 */
	private final static int REQUEST_SELECT_BUCKET = 668;

	@Override
	protected void setListeners() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);
		switch (requestCode){
			case REQUEST_SELECT_BUCKET:
				// 101 is the code ImageChooseActivity sets from its confirm button; any other
				// result, such as backing out, leaves this screen open.
				if(resultCode==101){
					Intent intent = new Intent(ImageBucketChooseActivity.this, AddTJReportActivity.class);
					List<ImageItem> resultImages=new ArrayList<>();
					resultImages= (List<ImageItem>) resultIntent.getSerializableExtra("image_list");
					intent.putExtra("image_list", (Serializable) resultImages);
					// Along with the picked images, attaches a new list built from this screen's
					// selectedImages under extra_image_list.
					intent.putExtra("extra_image_list", (Serializable) new ArrayList(selectedImages));
					setResult(101,intent);
					finish();
				}
			default:
				break;
		}
	}

	@Override
	protected void loadData() {

	}
}
