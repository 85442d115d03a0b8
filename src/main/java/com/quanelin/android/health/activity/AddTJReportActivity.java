/*
 * Lets a signed-in user upload photos of a physical exam report, together with a date and an
 * optional remark. Images picked from the gallery or taken with the camera go into one list, and
 * that list backs the grid adapter. The chosen date is not kept in a field: it is stored in the
 * "ky_physical_album" preferences, so every check and the upload read it back through
 * getSavedDate. Picking a date asks the server whether a report already exists for that day.
 * Pressing upload validates the form, compresses every image on a worker thread, then posts them
 * as a multipart form from the UI thread; a successful upload or leaving the screen clears the
 * stored preferences.
 */
package com.quanelin.android.health.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.CheckPhysicalEntity;
import com.quanelin.android.health.fragment.MyPhysicalExamReportFragment;
import com.quanelin.android.health.utils.BitmapMerger;
import com.quanelin.android.health.utils.DateSelectCallback;
import com.quanelin.android.health.utils.DateUtils2;
import com.quanelin.android.health.utils.DatePickerFragment;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.FileUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.utils.album.ImageItem;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.view.PhotoPopupWindow;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 自由上传体检照片页面
 */

public class AddTJReportActivity extends BaseActivity {
    private KYunHealthApplication app;
    private EditText timeEdit;
    private EditText messageEdit;
    private GridView imageGrid;
    private Button uploadButton;
    /**
     * Compressed copies are written here before upload, and the whole directory is deleted after a
     * successful upload.
     */
    public static String imageSavePath = "/sdcard/vitacare/reportimage/";
    /**
     * Static so the adapter can be reached from outside an instance; it is rebuilt in initViews
     * and shares its list with imageList.
     */
    public static ImageGridAdapter imageAdapter;

    private ActionBar actionBar;

    private String selectedDate = "";

    private List<ImageItem> imageList = new ArrayList<ImageItem>();
    /**
     * Set in initViews and cleared in onDestroy; Glide loads and the camera launch use it as their
     * context.
     */
    public static AddTJReportActivity instance;
    private PhotoPopupWindow photoPopup;

    /**
     * Upper bound on images: the grid drops its add cell at this size, and the chooser is told how
     * many slots remain below it.
     */
    private int maxImageCount = 20;

    /**
     * Request codes for the camera and the image chooser; onActivityResult matches them as the
     * literals 1 and 2.
     */
    private final int requestTakePhoto = 1;
    private final int requestPickPhoto = 2;
    private List<ImageItem> selectedImages = new ArrayList<ImageItem>();
    /**
     * Set when an upload starts; the progress and error callbacks measure elapsed time against it
     * to apply the two-minute limit.
     */
    private long uploadStartTime = 0;
    /**
     * Trimmed remark captured when upload is pressed and sent as the "remark" form parameter.
     */
    private String remark = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_tjreport;
    }

    @Override
    protected void setupViews() {
        FileUtils.init();
        app = KYunHealthApplication.getInstance();
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(getString(R.string.ky_post_report));
        actionBar.setBackAction(new ActionBar.ActionBarAction() {

            @Override
            public void onAction(View arg0) {

                finishAndClear();
            }

            @Override
            public int getIconRes() {
                return -1;
            }
        });
    }

    @Override
    protected void initViews() {
        // The adapter keeps a reference to imageList rather than a copy, so imageList and
        // imageAdapter.images are the same list. Changes made through either name show in the grid
        // after notifyDataSetChanged.
        imageAdapter = new ImageGridAdapter(this, imageList);
        instance = this;
        timeEdit = (EditText) findViewById(R.id.editSelectTime);
        // TYPE_NULL keeps the soft keyboard from opening, so the date can only be set through the
        // picker that a click opens.
        timeEdit.setInputType(InputType.TYPE_NULL);
        // Restores a date saved earlier in preferences; getSavedDate returns null when none is
        // stored.
        timeEdit.setText(getSavedDate());
        imageGrid = (GridView) findViewById(R.id.mGridView);
        // Must run after the adapter is created, because it fills the adapter's list.
        loadImagesFromIntent();
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(new ItemClickListener());
        uploadButton = (Button) findViewById(R.id.bntUploadReport);
        messageEdit = (EditText) findViewById(R.id.editmessage);
    }

    /**
     * Appends any images passed in the "image_list" extra; when there is no extra, the list is
     * emptied instead.
     */
    private void loadImagesFromIntent() {
        List<ImageItem> imgItems = (List<ImageItem>) getIntent().getSerializableExtra("image_list");
        DebugLog.logLongError("report", "以前的数量" + imageAdapter.images.size());
        if (imgItems != null) {
            imageAdapter.images.addAll(imgItems);
        } else {
            imageAdapter.images.clear();
        }
    }

    /**
     * Also the index of the add cell in the grid, which ItemClickListener compares clicked
     * positions against.
     */
    private int getImageCount() {
        return imageAdapter.images == null ? 0 : imageAdapter.images.size();
    }

    @Override
    protected void setListeners() {
        timeEdit.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    /**
     * Handles the date field, the upload button and the take and pick buttons of the photo popup,
     * which this method dismisses before acting.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editSelectTime:
                showDatePicker();
                break;

            case R.id.bntUploadReport:
                // Checks run in order and only the first failure is reported: a saved date must
                // exist, at least one image must be present, a non-empty remark may hold only
                // Chinese characters, letters and digits, and the remark may be at most 30
                // characters.
                remark = messageEdit.getText().toString().trim();
                // The date is read from preferences, not from the text field, so a date cleared by
                // the overwrite dialog's cancel button blocks the upload.
                if (StringValidator.isEmptyOrNull(getSavedDate())) {
                    ToastUtil.showToast(this, "请选择日期");
                } else if (!(imageAdapter.images.size() >= 1)) {
                    ToastUtil.showToast(this, "至少选一张照片！");
                } else if (!StringValidator.isEmptyOrNull(remark) && !StringValidator.isAlphaNumericChinese(remark)) {
                    ToastUtil.showToast(this, "备注只能输入汉字、字母、数字");
                } else if (remark.length() > 30) {
                    ToastUtil.showToast(this, "备注内容不能超过30个字符");
                } else {
                    // Filled by the worker thread and read only after it finishes, inside the
                    // runOnUiThread callback.
                    final List<String> savedPaths = new ArrayList<>();
                    DialogUtils.showProgress(this, false, "正在处理图片，请稍候...", false);
                    savedPaths.clear();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // Compression runs off the UI thread. Each name is currentTimeMillis
                            // and the image's index, so no two images share a path.
                            for (int i = 0; i < imageAdapter.images.size(); i++) {
                                String fileName = String.valueOf(System.currentTimeMillis()) + "_" + i + ".jpg";
                                String filePath = imageSavePath + fileName;
                                BitmapMerger.compressToFile(imageAdapter.images.get(i).imagePath, filePath);
                                savedPaths.add(filePath);
                            }
                            // Dialog work and starting the request happen back on the main thread
                            // once every file is compressed.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.dismissProgress();
                                    uploadReport(savedPaths);
                                }
                            });
                        }
                    }).start();

                }
                break;

            case R.id.btn_take_photo:
                photoPopup.dismiss();
                takePhoto();
                break;
            case R.id.btn_pick_photo:
                photoPopup.dismiss();
                openImageChooser(requestPickPhoto);
                break;

            default:
                break;
        }


    }

    /**
     * Uploads the compressed files in the given order. The progress dialog opens in onBefore and
     * is dismissed in onError and onResponse.
     */
    private void uploadReport(List<String> files) {
        uploadStartTime = System.currentTimeMillis();
        if (NetworkUtils.isNetworkAvailable(this)) {
            PostFormBuilder builder = HttpUtils.post("/report/physical");

            // Each file becomes its own form part; for example, three files give parts
            // physicalExamFile_0 to physicalExamFile_2 with names photo0.jpg to photo2.jpg.
            for (int i = 0; i < files.size(); i++) {
                builder = builder.addFile("physicalExamFile_" + i, "photo" + i + ".jpg", new File(files.get(i)));
            }
            // The tag lets inProgress cancel this request by name. The read and write timeouts of
            // 600000 ms, ten minutes, are longer than the two-minute limit checked in the
            // callbacks.
            builder.addParams("userId", app.getLoginId())
                    .addParams("remark", remark)
                    .addParams("date", getSavedDate())
                    .tag("AddTJReportActivity")
                    .build()
                    .writeTimeOut(600000)
                    .readTimeOut(600000)
                    .execute(
                            new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int i) {
                                    DialogUtils.dismissProgress();
                                    // The timeout toast appears only when more than 2 minutes have
                                    // passed since uploadStartTime. Faster failures show the
                                    // network failure toast.
                                    if (System.currentTimeMillis() - uploadStartTime > 1000 * 60 * 2) {
                                        ToastUtil.showToast(AddTJReportActivity.this, "上传超时，请重试");
                                    } else {
                                        ToastUtil.showToastResource(AddTJReportActivity.this, R.string.ky_toast_net_failed_again);
                                    }
                                    Log.e("report", "上传失败" + (System.currentTimeMillis() - uploadStartTime));
                                    e.printStackTrace();
                                }

                                @Override
                                public void onBefore(Request request, int id) {
                                    super.onBefore(request, id);
                                    Log.e("report", "上传前111");
                                    DialogUtils.showProgress(AddTJReportActivity.this, false, "正在上传中...", false);
                                }

                                // Called as the body is sent; once 120000 ms have passed since
                                // uploadStartTime, the request is cancelled through its tag and
                                // the progress dialog closed.
                                @Override
                                public void inProgress(float progress, long total, int id) {
                                    super.inProgress(progress, total, id);
                                    if (System.currentTimeMillis() - uploadStartTime > 1000 * 60 * 2) {
                                        OkHttpUtils.getInstance().cancelTag("AddTJReportActivity");
                                        Log.e("report", "上传超时");
                                        DialogUtils.dismissProgress();
                                    }
                                }

                                @Override
                                public void onResponse(String s, int i) {
                                    DialogUtils.dismissProgress();
                                    // A null parse result is treated the same as a network
                                    // failure.
                                    BaseEntity baseEntity = HttpUtils.parse(s, new TypeToken<BaseEntity<Object>>() {
                                    }.getType());
                                    if (baseEntity == null) {
                                        ToastUtil.showToastResource(AddTJReportActivity.this, R.string.ky_toast_net_failed_again);
                                        return;
                                    }
                                    // Success is judged by the description text "success"; any
                                    // other description is shown to the user as the message.
                                    if ("success".equals(baseEntity.getDescription())) {
                                        // On success, the cached compressed images, the stored
                                        // date and image list, both text fields and the grid are
                                        // all reset, leaving the screen ready for another report.
                                        File imageSavePathFile = new File(imageSavePath);
                                        FileUtils.deleteFile(imageSavePathFile);//清理压缩后的缓存图片
                                        clearTempData();
                                        timeEdit.setText("");
                                        imageList.clear();
                                        imageAdapter.notifyDataSetChanged();
                                        DialogUtils.dismissProgress();
                                        messageEdit.setText("");
                                        MyPhysicalExamReportFragment.needsRefresh = true;
                                        Log.e("report",
                                                "上传成功时间"
                                                        + (System.currentTimeMillis() - uploadStartTime));
                                        ToastUtil.showToast(AddTJReportActivity.this,
                                                "体检报告上传成功");
                                    } else {
                                        DialogUtils.dismissProgress();
                                        DebugLog.logLongError("report", " 上传失败11");
                                        ToastUtil.showToast(AddTJReportActivity.this,
                                                baseEntity.getDescription());
                                    }
                                }
                            });
        } else {
            ToastUtil.showToastResource(this, R.string.ky_toast_net_failed_again);
        }
    }

    /**
     * 自定义适配器
     */
    public class ImageGridAdapter extends BaseAdapter {
        public List<ImageItem> images;
        private LayoutInflater inflater;

        public ImageGridAdapter(Context context, List<ImageItem> images) {

            this.images = images;
            this.inflater = LayoutInflater.from(context);


        }

        @Override
        public int getCount() {
            int returnCount = 1;
            if (images == null) {
                returnCount = 1;
            } else if (images.size() == maxImageCount) {
                returnCount = maxImageCount;
            } else {
                returnCount = images.size() + 1;
            }
            return returnCount;
        }


        @Override
        public Object getItem(int position) {
            Object returnItem = null;

            if (images == null) {
                returnItem = null;
            } else if (images != null && images.size() == maxImageCount) {
                returnItem = images.get(position);
            } else if (images != null && (position - 1) >= 0 && position <= images.size()) {
                returnItem = images.get(position - 1);
            } else {
                returnItem = null;
            }

            return returnItem;
        }


        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh item view is inflated on every call, and convertView is not reused.
            convertView = this.inflater.inflate(R.layout.ky_activity_upload_gridview_item, null);

            ImageView itemImage = (ImageView) convertView.findViewById(R.id.item_grid_image);

            if (isAddButtonPosition(position)) {
                itemImage.setBackgroundResource(R.drawable.add_btn_selector);
            } else {
                ImageItem currentImageItem = images.get(position);
                // Each load skips Glide's memory cache, and the cache is cleared right after, so
                // decoded photos are not kept there between cells.
                Glide.with(instance)
                        .load(currentImageItem.imagePath)
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.pic_tianjia_suolve)
                        .into(itemImage);
                Glide.get(instance).clearMemory();
            }
            return convertView;
        }

        /**
         * The add cell sits just after the last image, at index images.size().
         */
        private boolean isAddButtonPosition(int position) {
            return (position == (images == null ? 0 : images.size()));
        }

    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                                int position, long id) {

            // Tapping the add cell asks for storage and camera permissions, and the photo popup
            // opens only when the request reports them granted.
            if (position == getImageCount()) {
                RxPermissions rxPermissions = new RxPermissions(AddTJReportActivity.this);
                rxPermissions
                        .request(Manifest.permission.READ_EXTERNAL_STORAGE
                                , Manifest.permission.WRITE_EXTERNAL_STORAGE
                                , Manifest.permission.CAMERA
                        )
                        .subscribe(aBoolean -> {
                            if (aBoolean) {
                                showPhotoPopup();
                            }
                        });
            } else {
                // Any image cell opens the zoom screen with the whole list and the tapped index.
                Intent intent = new Intent(AddTJReportActivity.this, ImageZoomActivity.class);
                intent.putExtra("image_list", (Serializable) imageAdapter.images);
                intent.putExtra("current_img_position", position);
                startActivity(intent);
            }
        }
    }


    /**
     * Runs before onResume, whose notifyDataSetChanged shows the images added here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // A camera result adds the path chosen in takePhoto, but only when the user
                // confirmed and the list is still below 20.
                if (imageList.size() < maxImageCount && resultCode == RESULT_OK) {
                    if (!TextUtils.isEmpty(pendingPhotoPath)) {
                        ImageItem imageItem = new ImageItem();
                        imageItem.imagePath = pendingPhotoPath;
                        imageAdapter.images.add(imageItem);
                    }
                }
                break;
            case 2:
                // The chooser reports success with result code 101 and returns its picks under
                // "image_list".
                if (101 == resultCode) {
                    selectedImages = (List<ImageItem>) data.getSerializableExtra("image_list");

                    // Picks are compared by imagePath against the current list, and matches are
                    // removed before the rest are appended.
                    if (selectedImages != null && !selectedImages.isEmpty()
                            && imageList != null && !imageList.isEmpty()) {
                        for (int j = 0; j < imageList.size(); j++) {
                            for (int i = 0; i < selectedImages.size(); i++) {
                                if (imageList.get(j).imagePath.equals(selectedImages.get(i).imagePath)) {
                                    selectedImages.remove(i);
                                }
                            }
                        }
                    }

                    imageList.addAll(selectedImages);
                }
                break;
            default:
                break;
        }
    }


    @SuppressLint("NewApi")
    private void showDatePicker() {
        // The listener is attached after show, and selections arrive in dateSelectListener.
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.show(getFragmentManager(), "datePicker");
        datePickerFragment.setListener(dateSelectListener);

    }

    /**
     * Rejects future dates. Otherwise it stores the formatted date and asks the server whether a
     * report exists for it; the field text changes only after that check or the overwrite dialog.
     */
    private DateSelectCallback dateSelectListener = new DateSelectCallback() {

        @Override
        public void onDateSelected(String selectedDate) {
            if (DateUtils2.isAfterToday(selectedDate)) {
                ToastUtil.showToast(AddTJReportActivity.this, "请选择过去日期");
            } else {
                saveDate(DateUtils2.formatDate(selectedDate));
                // The stored value is read back, so the check uses exactly what the upload will
                // later send.
                AddTJReportActivity.this.selectedDate = getSavedDate();
                if (!StringValidator.isEmptyOrNull(AddTJReportActivity.this.selectedDate)) {
                    checkReportExists(AddTJReportActivity.this.selectedDate);
                }
            }

        }

    };

    /**
     * Asks the server about the user's report for the given date; the answer decides whether the
     * date shows at once or the overwrite dialog comes first.
     */
    private void checkReportExists(String date) {

        if (NetworkUtils.isNetworkAvailable(this)) {
            Log.e("report", date);
            HttpUtils.post("/report/physical/check").addParams("userId",
                    app.getLoginId()).addParams("date", date).build()
                    .execute(
                            new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int i) {
                                    e.printStackTrace();
                                    DebugLog.logLongError("report", "erro");
                                    ToastUtil.showToastResource(getApplicationContext(), R.string.ky_toast_net_failed_again);
                                }

                                @Override
                                public void onResponse(String s, int i) {
                                    if (!StringValidator.isEmptyOrNull(s)) {
                                        BaseEntity baseEntity = HttpUtils.parse(s, new TypeToken<BaseEntity<CheckPhysicalEntity>>() {
                                        }.getType());
                                        if (baseEntity == null) {
                                            ToastUtil.showToastResource(getApplicationContext(), R.string.ky_toast_net_failed_again);
                                            return;
                                        }
                                        if ("success".equals(baseEntity.getDescription())) {
                                            CheckPhysicalEntity checkPhysicalEntity = new CheckPhysicalEntity();
                                            checkPhysicalEntity = (CheckPhysicalEntity) baseEntity.getDetail();
                                            // An isExisted value of "0" leads to the overwrite
                                            // prompt, and any other value puts the date in the
                                            // field at once.
                                            if ("0".equals(checkPhysicalEntity.getIsExisted())) {
                                                showOverwriteDialog();
                                            } else {
                                                timeEdit.setText(getSavedDate());
                                            }
                                        } else {
                                            ToastUtil.showToast(getApplicationContext(), baseEntity.getDescription());
                                        }
                                    } else {
                                        DebugLog.logLongError("report", "null");
                                        ToastUtil.showToastResource(getApplicationContext(), R.string.ky_toast_net_failed_again);
                                    }
                                }
                            }
                    );
        } else {
            DebugLog.logLongError("report", "faild");
            ToastUtil.showToastResource(getApplicationContext(), R.string.ky_toast_net_failed_again);
        }
    }


    /**
     * Cancelling clears both the stored date and the field, so upload stays blocked until another
     * date is picked; confirming keeps the stored date and shows it.
     */
    private void showOverwriteDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(AddTJReportActivity.this);
        dialog.setTitleText("温馨提示");
        dialog.setMessage("当天体检报告已经存在,是否覆盖？");
        dialog.setCancelText("取消");
        dialog.setConfirmText("确定");
        dialog.show();
        dialog.setCancelListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog clickedDialog) {
                saveDate("");
                timeEdit.setText("");
                dialog.dismiss();
            }
        });
        dialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog clickedDialog) {
                timeEdit.setText(getSavedDate());
                dialog.dismiss();
            }
        });
    }

    public void showPhotoPopup() {
        photoPopup = new PhotoPopupWindow(this, this);
        // Anchored to the bottom centre of the uploadMain layout.
        photoPopup.showAtLocation((View) findViewById(R.id.uploadMain), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Passes the number of free slots so the chooser can limit its picks; the result comes back to
     * onActivityResult under the given request code.
     */
    public void openImageChooser(int requestCode) {

        Intent intent = new Intent(AddTJReportActivity.this,
                ImageBucketChooseActivity.class);
        int remainCapacity = getRemainingImageCount();
        intent.putExtra("can_add_image_size", remainCapacity);
        startActivityForResult(intent, requestCode);
        photoPopup.dismiss();
    }

    /**
     * Free slots out of 20, never negative; for example, 18 images give 2. The starting value of
     * 20 is always overwritten.
     */
    private int getRemainingImageCount() {
        int returnValue = 20;
        if (imageAdapter.images == null) {
            returnValue = maxImageCount;
        } else {
            returnValue = maxImageCount - imageAdapter.images.size();
        }
        if (returnValue < 0) {
            returnValue = 0;
        }

        return returnValue;
    }

    private String pendingPhotoPath = "";

    /**
     * Names the photo after the current time in milliseconds, makes sure its folder exists, and
     * keeps the path so that onActivityResult case 1 can add it when the camera returns.
     */
    private void takePhoto() {
        File file = new File(FileUtils.getPhotoDir() + File.separator, String.valueOf(System.currentTimeMillis()) + ".jpg");
        if (!file.exists()) {
            // Creates the photo directory when the file is absent; if a file with that name
            // already exists, it is deleted instead.
            file.getParentFile().mkdirs();
        } else {
            if (file.exists()) {
                file.delete();
            }
        }

        pendingPhotoPath = file.getPath();
        FileUtils.startCamera(instance, file, 1);
    }

    /**
     * A first back press, not a repeat, goes through finishAndClear so the choosers close and the
     * stored data is cleared.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finishAndClear();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The current list is written to preferences whenever the screen pauses or saves its state.
     */
    @Override
    protected void onPause() {
        saveTempImages();
        super.onPause();
    }

    @Override
    protected void onResume() {
        imageAdapter.notifyDataSetChanged();

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveTempImages();
    }

    /**
     * Finishes any chooser activities still alive through their static instances, clears the
     * stored date and images, then closes this screen.
     */
    private void finishAndClear() {
        if (ImageBucketChooseActivity.instance != null
                && !ImageBucketChooseActivity.instance.isFinishing()) {
            ImageBucketChooseActivity.instance.finish();
        }
        if (ImageChooseActivity.instance != null
                && !ImageChooseActivity.instance.isFinishing()) {
            ImageChooseActivity.instance.finish();
        }
        clearTempData();
        finish();
    }

    /**
     * 保存当前的图片
     */
    private void saveTempImages() {
        // Stores the list as JSON under "pref_temp_images" in the same file as the date, so
        // clearTempData removes both.
        SharedPreferences sharedPreferences = getSharedPreferences("ky_physical_album", MODE_PRIVATE);
        Gson gson = new Gson();
        String jsonString = gson.toJson(imageAdapter.images);
        sharedPreferences.edit().putString("pref_temp_images", jsonString).apply();
    }

    /**
     * 保存当前选择的日期
     */
    private void saveDate(String date) {
        SharedPreferences myPrefs = getSharedPreferences("ky_physical_album", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString("ky_physical_date", date);
        prefsEditor.apply();
    }

    /**
     * 获取保存的日期
     */
    private String getSavedDate() {
        // Null when no date was saved or after clearTempData; callers check it with isEmptyOrNull.
        SharedPreferences myPrefs = getSharedPreferences("ky_physical_album", MODE_PRIVATE);
        return myPrefs.getString("ky_physical_date", null);
    }

    /**
     * Clears every key in "ky_physical_album", which covers both the date and the temporary image
     * list.
     */
    private void clearTempData() {
        SharedPreferences sharedPreferences = getSharedPreferences("ky_physical_album", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor != null) {
            editor.clear().apply();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the static reference so the finished activity is no longer reachable through it.
        instance = null;
        super.onDestroy();
    }
}
