/*
 * Collects a feedback text of 5 to 150 characters plus up to three photos, taken with the camera
 * or picked from the gallery, and posts them as a multipart form to the /feedBack endpoint. The
 * BaseActivity hooks fill fields in turn: getLayoutId caches the application, setupViews
 * initialises FileUtils and the permission requester, initViews binds the views, and loadData
 * builds the four photo files and deletes any that still hold data. photoCount is the shared
 * state: onClick checks it against MAX_PHOTOS, takePhoto picks the target file by it,
 * onActivityResult increments it and refreshPhotoViews shows slots by it. Submitting first asks
 * for phone-state permission, then hands the text and the device software version to
 * submitFeedBack.
 */
package com.quanelin.android.health.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.SplashImageUtil;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.FileUtils;
import com.quanelin.android.health.utils.FileUtil;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.view.PhotoPopupWindow;
import com.quanelin.android.health.widget.ContainsEmojiEditText;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.functions.Consumer;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

public class FeedBackActivity extends BaseActivity {

    private ContainsEmojiEditText contentEdit;

    private ImageView photoView1, photoView2, photoView3;

    private ImageView addPhotoView;

    private Button postButton;


    /**
     * Three upload slots that loadData points at fixed files under the photo dir; a gallery pick
     * replaces the matching slot with the picked file's own path.
     */
    private File photoFile1, photoFile2, photoFile3;
    /**
     * Deleted when non-empty in loadData and after a pick or capture that does not return
     * RESULT_OK.
     */
    private File tempFile;
    private PhotoPopupWindow photoPopup;
    /**
     * Number of photos attached so far, from 0 to 3; it only counts up, once per OK result, and is
     * never decreased in this class.
     */
    private int photoCount = 0;

    private KYunHealthApplication application;

    private TelephonyManager telephonyManager;
    /**
     * Static reference to the live instance, passed to FileUtils.startCamera. It is cleared in
     * onDestroy so the static field does not hold a finished activity.
     */
    private static Activity sActivity;
    /**
     * Used for both permission prompts: storage plus camera before adding a photo, and phone state
     * before submitting.
     */
    private com.tbruyelle.rxpermissions2.RxPermissions permissionRequester;

    /**
     * Request codes that let onActivityResult tell a camera result from a gallery pick.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;

    private static final int REQUEST_PICK_PHOTO = 2;

    private static final int MAX_PHOTOS = 3;

    @Override
    protected int getLayoutId() {
        // Cached here; submitFeedBack reads the login id from it for the userId form field.
        application = KYunHealthApplication.getInstance();
        return R.layout.activity_feed_back;
    }

    @Override
    protected void setupViews() {
        // Set here so takePhoto can pass it to FileUtils.startCamera; onDestroy sets it back to
        // null.
        sActivity = this;
        // FileUtils is initialised before loadData builds files under FileUtils.getPhotoDir().
        FileUtils.init();
        permissionRequester = new com.tbruyelle.rxpermissions2.RxPermissions(this);
        ActionBar mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle("意见反馈");
        mActionBar.setBackAction(new ActionBar.ActionBarAction() {

            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        contentEdit = (ContainsEmojiEditText) findViewById(R.id.et_feed_back);
        photoView1 = (ImageView) findViewById(R.id.iv_first);
        photoView2 = (ImageView) findViewById(R.id.iv_second);
        photoView3 = (ImageView) findViewById(R.id.iv_third);
        addPhotoView = (ImageView) findViewById(R.id.add_iv);
        // Both clicks, and the popup's buttons, are handled by this activity's onClick switch.
        addPhotoView.setOnClickListener(this);
        postButton = (Button) findViewById(R.id.btn_post);
        postButton.setOnClickListener(this);
    }

    @Override
    protected void setListeners() {
        // Kept for the submit path, which reads the device software version from it once
        // phone-state permission is granted.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String deviceModel = Build.MODEL;
        String systemVersion = Build.VERSION.RELEASE;
    }

    @Override
    protected void loadData() {

        photoFile1 = new File(FileUtils.getPhotoDir(), "feed_back1" + ".jpg");
        photoFile2 = new File(FileUtils.getPhotoDir(), "feed_back2" + ".jpg");
        photoFile3 = new File(FileUtils.getPhotoDir(), "feed_back3" + ".jpg");
        tempFile = new File(FileUtils.getPhotoDir(), "feed_back_temp" + ".jpg");

        //Delete photos left over from an earlier visit
        if (tempFile.length() > 0)
            tempFile.delete();
        // File.length() returns 0 for a file that does not exist, so these checks also skip absent
        // files.
        if (photoFile1.length() > 0)
            photoFile1.delete();
        if (photoFile2.length() > 0)
            photoFile2.delete();
        if (photoFile3.length() > 0)
            photoFile3.delete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_iv://Add a photo
                // MAX_PHOTOS must stay equal to the three slots handled in takePhoto and
                // refreshPhotoViews.
                if (photoCount < MAX_PHOTOS) {
                    // RxPermissions emits a single true only when every requested permission is
                    // granted, so the popup opens only in that case; a refusal does nothing.
                    permissionRequester.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
                            .subscribe((Consumer<Boolean>) granted -> {
                                if(granted){
                                    showPhotoPopup();
                                }
                            });
                } else {
                    ToastUtil.showToast(FeedBackActivity.this, "只能上传三张照片");
                }
                break;
            case R.id.btn_post://Submit the feedback
                 // Trimmed first, so leading and trailing spaces do not count towards the length
                 // limits below.
                 String content = contentEdit.getText().toString().trim();
                    if (StringValidator.isEmptyOrNull(content)) {
                        ToastUtil.showToast(this,getString(R.string.toast_input_feed_back_length));
                        break;
                    }
                    // The trimmed text must be 5 to 150 characters: "ok" (2) or a 151-character
                    // text shows the length toast and stops before any permission request.
                    if (content.length() > 150 || content.length() < 5) {
                        ToastUtil.showToast(this,getString(R.string.toast_input_feed_back_length));
                        break;
                    }
                permissionRequester.request(new String[]{Manifest.permission.READ_PHONE_STATE})
                        .subscribe((Consumer<Boolean>) granted -> {
                            if(granted){
                                // The software version becomes submitFeedBack's second parameter
                                // and ends up after the "v" in the deviceModel form field.
                                submitFeedBack(content, telephonyManager.getDeviceSoftwareVersion());
                            }
                        });
                break;
            // The popup buttons each dismiss the popup before acting, so it is closed whether the
            // user takes, picks or cancels.
            case R.id.btn_take_photo://Take photo
                photoPopup.dismiss();
                takePhoto();
                break;
            case R.id.btn_pick_photo://Select from the album
                photoPopup.dismiss();
                pickPhoto();
                break;
            case R.id.btn_cancel://Cancel, close the popup
                photoPopup.dismiss();
                break;
        }
    }

    private void showPhotoPopup() {
        // A new popup is built on each add click rather than reused.
        photoPopup = new PhotoPopupWindow(FeedBackActivity.this, this);
        photoPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void pickPhoto() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_PHOTO);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(FeedBackActivity.this, "设备缺少图片查看器");
        }
    }

    public void takePhoto() {
        if (SplashImageUtil.isExternalStorageMounted()) {
            // photoCount selects the target: 0 goes to photoFile1, 1 to photoFile2, 2 to
            // photoFile3; at 3 no camera starts, which onClick already blocks.
            if (photoCount == 0) {
                Log.e("Sam", "num = 1时第一张图片");
                FileUtils.startCamera(sActivity, photoFile1, REQUEST_TAKE_PHOTO);
            } else if (photoCount == 1) {
                Log.e("Sam", "num = 2时第er张图片");
                FileUtils.startCamera(sActivity, photoFile2, REQUEST_TAKE_PHOTO);
            } else if (photoCount == 2) {
                Log.e("Sam", "num = 3时第3张图片");
                FileUtils.startCamera(sActivity, photoFile3, REQUEST_TAKE_PHOTO);
            }
        } else {
            ToastUtil.showToast(this, "未找到存储卡，无法存储照片！");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_PHOTO) {
            if (Activity.RESULT_OK == resultCode) {
                // Incremented before choosing the slot, so a first pick (count 0 to 1) fills
                // photoFile1 and a third pick fills photoFile3.
                photoCount++;
                Uri uri = data.getData();
                // The content URI from the picker is turned into a file path so the slot can point
                // straight at the picked image.
                String filePath = FileUtil.getPath(getApplicationContext(), uri);
                if (photoCount == 1) {
                    photoFile1 = new File(filePath);
                } else if (photoCount == 2) {
                    photoFile2 = new File(filePath);
                } else if (photoCount == 3) {
                    photoFile3 = new File(filePath);
                }
                refreshPhotoViews();
            } else {
                if (tempFile.length() > 0)
                    tempFile.delete();
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            if (Activity.RESULT_OK == resultCode) {
                // The camera was told which slot file to write, so only the count needs to move on
                // before the views are refreshed.
                photoCount++;
                refreshPhotoViews();
            } else {
                if (tempFile.length() > 0)
                    tempFile.delete();
            }
        }
        // Called after handling the codes above, so both request codes are processed here before
        // the base class sees them.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void refreshPhotoViews() {
        // Shows the first photoCount slots but loads only the newest photo, since earlier slots
        // already hold their images from earlier calls.
        if (photoCount == 1) {
            photoView1.setVisibility(View.VISIBLE);
            photoView2.setVisibility(View.GONE);
            photoView3.setVisibility(View.GONE);
            photoView1.requestLayout();
            // Skipping both caches makes Glide decode the file afresh, so a reused file name shows
            // its current contents.
            Glide.with(this).load(photoFile1).centerCrop().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(photoView1);
        } else if (photoCount == 2) {
            photoView1.setVisibility(View.VISIBLE);
            photoView2.setVisibility(View.VISIBLE);
            photoView3.setVisibility(View.GONE);
            photoView1.requestLayout();
            photoView2.requestLayout();
            Glide.with(this).load(photoFile2).centerCrop().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(photoView2);
        } else if (photoCount == 3) {
            photoView1.setVisibility(View.VISIBLE);
            photoView2.setVisibility(View.VISIBLE);
            photoView3.setVisibility(View.VISIBLE);
            photoView1.requestLayout();
            photoView2.requestLayout();
            photoView3.requestLayout();
            // With all three slots shown the add button is hidden, while INVISIBLE keeps its space
            // in the layout.
            addPhotoView.setVisibility(View.INVISIBLE);
            Glide.with(this).load(photoFile3).centerCrop().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(photoView3);
        }
    }

    /**
     * Submits the feedback text together with the attached photos
     */
    private void submitFeedBack(String content, String deviceModel) {
        // Without a network only a toast is shown and no request is built.
        if (NetworkUtils.isNetworkAvailable(this)) {
            PostFormBuilder builder = HttpUtils.post("/feedBack");
            // Only non-empty files are attached; a slot never filled still points at a deleted or
            // absent file, whose length is 0.
            if (photoFile1.length() > 0) {
                builder.addFile("feed_back_1", "feed_back_1" + ".png", photoFile1);
            }
            if (photoFile2.length() > 0) {
                builder.addFile("feed_back_2", "feed_back_2" + ".png", photoFile2);
            }
            if (photoFile3.length() > 0) {
                builder.addFile("feed_back_3", "feed_back_3" + ".png", photoFile3);
            }
            // deviceModel is built as "deviceModel" + model + " Android" + SDK level + " v" + the
            // second argument, e.g. "deviceModelXYZ Android30 v01".
            builder.addParams("userId", application.getLoginId())
                    .addParams("content", content)
                    .addParams("deviceModel", "deviceModel" + Build.MODEL + " " + "Android" + android.os.Build.VERSION.SDK_INT + " " + "v" + deviceModel)
                    .build().execute(new StringCallback() {

                @Override
                public void onResponse(final String response, int id) {
                    String jsonStr = response;
                    handleResponse(jsonStr, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtil.showToastResource(FeedBackActivity.this, R.string.default_toast_net_request_failed);
                }

                /**
                 * Shows the result of the submission
                 */
                public void handleResponse(String jsonStr, int id) {
                    // HttpUtils.parse returns null for a body it cannot turn into a BaseEntity,
                    // and then the callback ends without any toast.
                    BaseEntity baseEntity = HttpUtils.parse(jsonStr, new TypeToken<BaseEntity>() {
                    }.getType());
                    if (baseEntity == null) {
                        return;
                    }
                    // The code is compared as the string "200"; any other code shows the server's
                    // description and keeps the screen open.
                    if ("200".equals(baseEntity.getCode())) {
                        ToastUtil.showToast(FeedBackActivity.this, "意见反馈提交成功！");
                        finish();
                    } else {
                        ToastUtil.showToast(FeedBackActivity.this, baseEntity.getDescription());
                    }
                }

                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                    // The progress dialog opens before the request is sent and is closed in
                    // onAfter, which runs after both a response and an error.
                    DialogUtils.showProgress(FeedBackActivity.this, false, "正在上传中...");
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    DialogUtils.dismissProgress();
                }
            });
        } else {
            ToastUtil.showToastResource(this,R.string.connect_failuer_toast);
        }
    }

    @Override
    public void finish() {
        // The soft keyboard is hidden before closing so it does not stay up over the previous
        // screen.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference so it does not keep this destroyed activity reachable.
        sActivity = null;
        super.onDestroy();
    }
}
