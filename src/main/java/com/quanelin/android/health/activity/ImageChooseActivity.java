/*
 * Shows one bucket's images in a grid and lets the user toggle picks up to a cap, returning them
 * with result code 101. onCreate reads the image list, bucket name and cap from the intent,
 * falling back to an empty list, a placeholder name and 20, then builds the views and listeners. A
 * pick is recorded in two places: the selected flag on each ImageItem and an insertion-ordered map
 * keyed by imageId. The grid click handler keeps the two in step and refreshes the confirm
 * button's count. MobclickAgent page tracking starts in onResume and ends in onPause.
 */
package com.quanelin.android.health.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.ImageListAdapter;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.album.ImageItem;
import com.quanelin.android.health.view.ActionBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 选择图片
 */
public class ImageChooseActivity extends Activity {
    private String bucketName;
    private TextView nameText;
    private List<ImageItem> images = new ArrayList<ImageItem>();
    private GridView gridView;
    private ImageListAdapter adapter;
    /**
     * Keyed by imageId so each image is held once; LinkedHashMap keeps tap order, which is the
     * order the result list uses.
     */
    private LinkedHashMap<String, ImageItem> selectedImages = new LinkedHashMap<String, ImageItem>();
    private Button finishButton;
    /**
     * Upper bound on picks, taken from can_add_image_size (default 20).
     */
    private int maxCount;
    public static ImageChooseActivity instance = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_image_choose);
        instance = this;

        images = (List<ImageItem>) getIntent().getSerializableExtra(
                "image_list");
        // A missing extra gives an empty grid instead of handing a null list to the adapter.
        if (images == null) {
            images = new ArrayList<>();
        }


        bucketName = getIntent().getStringExtra("buck_name");
        if (TextUtils.isEmpty(bucketName)) {
            bucketName = "请选择";
        }
        maxCount = getIntent().getIntExtra("can_add_image_size", 20);
        initViews();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(ImageChooseActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(ImageChooseActivity.this);
    }

    private void initViews() {
        final ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("选择图片");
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
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        adapter = new ImageListAdapter(this, images);
        gridView.setAdapter(adapter);
        finishButton = (Button) findViewById(R.id.finish_btn);
        nameText = (TextView) findViewById(R.id.textName);

        nameText.setText(bucketName + "的相册");

        DebugLog.logLongError("zcy", "小数量" + selectedImages.size());
        // The count starts at 0 because the map is new on each create.
        finishButton.setText("确定" + "(" + selectedImages.size() + ")");
        adapter.notifyDataSetChanged();

    }

    private void initListeners() {
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ImageChooseActivity.this, AddTJReportActivity.class);
                // Copies the map's values into a new ArrayList in selection order; for example,
                // tapping images B then A returns [B, A].
                intent.putExtra("image_list", new ArrayList(selectedImages.values()));
                //发起ActivityForResult的Activity中必须实现onActivityResult()方法
                setResult(101, intent);
                finish();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ImageItem item = images.get(position);
                // Deselecting is always allowed, but selecting is refused once the map holds
                // maxCount items. For example, with maxCount 3 and three picked, a fourth tap only
                // shows a toast and returns before the flag, map or button change.
                if (item.selected) {
                    item.selected = false;
                    selectedImages.remove(item.imageId);
                } else {
                    if (selectedImages.size() >= maxCount) {
                        Toast.makeText(ImageChooseActivity.this,
                                "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    item.selected = true;
                    selectedImages.put(item.imageId, item);
                }
                // The button label is rebuilt from the map size after each accepted toggle.
                finishButton.setText("确定" + "(" + selectedImages.size() + ")");

                adapter.setLoadEnabled(true);
            }
        });

    }
}
