/*
 * Shows the signed-in user's cached profile values from the shared application object and lets the
 * user replace the avatar, while the other rows open separate editing screens. refreshUserInfo
 * runs on every resume, so a value saved by a child screen shows up on return;
 * AlertPhoneNumActivity, for example, writes the new mobile into app before finishing. The avatar
 * path is a chain of steps: permission request, source popup, camera or gallery, system crop into
 * a fixed file, re-encoding as JPEG, then a multipart upload. The request codes link each
 * onActivityResult branch to its step, and the files built in loadData are shared by all of them.
 */
package com.quanelin.android.health.activity.personal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.BaseInfoActivity;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.PersonInfoEntity;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.FileUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.SplashImageUtil;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.view.PhotoPopupWindow;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Describe:修改个人资料
 */

public class AlertPersonalInfoActivity extends BaseActivity {
    private LinearLayout nameLayout;
    private LinearLayout realNameLayout;
    private LinearLayout emailLayout;

    private LinearLayout baseInfoLayout;
    private LinearLayout securityNumLayout;
    private LinearLayout idNumLayout;
    private LinearLayout photoLayout;
    private LinearLayout phoneNumLayout;
    private ImageView photoImage;
    private TextView nameText;
    private TextView realNameText;
    private TextView phoneNumText;
    private TextView emailText;
    private TextView securityNumText;
    private TextView idNumText;
    private ImageView arrowImage;
    /**
     * Shared application object that holds the cached profile values; assigned in loadData and
     * read by refreshUserInfo and by the upload callback, which also writes the new avatar URL
     * back into it.
     */
    private KYunHealthApplication app;
    //拍照
    private static final int REQUEST_CAMERA = 1;
    //选择图库
    private static final int REQUEST_PICK = 2;
    //裁剪
    private static final int REQUEST_CROP = 3;
    /**
     * Built anew on each showPhotoPopup call; the onClick cases for the popup's button ids dismiss
     * it before acting.
     */
    private PhotoPopupWindow photoPopup;
    /**
     * Static reference to the running instance, set in setupViews and cleared in onDestroy;
     * takePhoto and the camera branch of onActivityResult hand it to FileUtils instead of this.
     */
    private static Activity activity;
    /**
     * Both names are resolved inside FileUtils.getPhotoDir(): the cropped avatar and the upload's
     * file name use PHOTO_FILE_NAME, and the camera capture uses the temp name.
     */
    private static final String PHOTO_FILE_NAME = "head_photo.jpg";
    private static final String TEMP_PHOTO_FILE_NAME = "head_photo_temp.jpg";
    //头像文件
    private File headPhotoFile;
    //临时照片文件
    private File tempPhotoFile;
    //剪切后照片文件
    private Uri cropOutputUri;
    /**
     * Photo directory; loadData creates it if absent, and the permission callback creates it again
     * if it has disappeared since.
     */
    private File photoDir;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alert_personal_info;
    }

    @Override
    protected void setupViews() {
        // Must be assigned before takePhoto can run, because FileUtils receives this static field
        // rather than the instance.
        activity = this;
        // FileUtils is initialised here, and loadData later builds all three photo paths from
        // FileUtils.getPhotoDir().
        FileUtils.init();
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("个人资料");
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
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
    protected void onResume() {
        // Re-reads every field on each resume so that edits saved by the child editing screens
        // appear without reloading from the server.
        refreshUserInfo();
        super.onResume();
    }

    private void refreshUserInfo() {
        // The avatar is loaded only when a URL is cached; otherwise the image view keeps whatever
        // the layout gives it.
        if (!StringValidator.isEmptyOrNull(app.getShareAvatar())) {
            Glide.with(this).load(app.getShareAvatar()).into(photoImage);
        }
        // Every row follows the same rule: an empty or null value shows the fill-in prompt in the
        // lighter b8b8b8 colour, and a real value shows itself in 959595.
        if (StringValidator.isEmptyOrNull(app.getChatNickName())) {
            nameText.setText("去填写");
            nameText.setTextColor(getResources().getColor(R.color.homePage_b8b8b8));
        } else {
            nameText.setText(app.getChatNickName());
            nameText.setTextColor(getResources().getColor(R.color.homePage_959595));
        }
        if (StringValidator.isEmptyOrNull(app.getShareRealName())) {
            realNameText.setText("去填写");
            realNameText.setTextColor(getResources().getColor(R.color.homePage_b8b8b8));
        } else {
            realNameText.setText(app.getShareRealName());
            realNameText.setTextColor(getResources().getColor(R.color.homePage_959595));
        }

        if (StringValidator.isEmptyOrNull(app.getShareEmail())) {
            emailText.setText("去填写");
            emailText.setTextColor(getResources().getColor(R.color.homePage_b8b8b8));
        } else {
            emailText.setText(app.getShareEmail());
            emailText.setTextColor(getResources().getColor(R.color.homePage_959595));
        }
        if (StringValidator.isEmptyOrNull(app.getShareIdentityCard())) {
            idNumText.setText("去填写");
            idNumText.setTextColor(getResources().getColor(R.color.homePage_b8b8b8));
        } else {
            idNumText.setText(app.getShareIdentityCard());
            idNumText.setTextColor(getResources().getColor(R.color.homePage_959595));
        }
        // The arrow is made visible in both branches; only the empty case also makes the row
        // focusable in touch mode.
        if (StringValidator.isEmptyOrNull(app.getShareMobile())) {
            arrowImage.setVisibility(View.VISIBLE);
            phoneNumText.setText("去填写");
            phoneNumText.setTextColor(getResources().getColor(R.color.homePage_b8b8b8));
            phoneNumLayout.setFocusableInTouchMode(true);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
            phoneNumText.setText(app.getShareMobile());
            phoneNumText.setTextColor(getResources().getColor(R.color.homePage_959595));
        }
        if (StringValidator.isEmptyOrNull(app.getShareSecurityId())) {
            securityNumText.setText("去填写");
            securityNumText.setTextColor(getResources().getColor(R.color.homePage_b8b8b8));
        } else {
            securityNumText.setText(app.getShareSecurityId());
            securityNumText.setTextColor(getResources().getColor(R.color.homePage_959595));
        }
    }

    @Override
    protected void initViews() {
        // Only looks up views; listeners are attached in setListeners and the values are filled in
        // by refreshUserInfo.
        nameLayout = (LinearLayout) findViewById(R.id.ll_name);
        realNameLayout = (LinearLayout) findViewById(R.id.ll_real_name);
        emailLayout = (LinearLayout) findViewById(R.id.ll_email);
        baseInfoLayout = (LinearLayout) findViewById(R.id.ll_base_info);
        securityNumLayout = (LinearLayout) findViewById(R.id.ll_security_num);
        idNumLayout = (LinearLayout) findViewById(R.id.ll_id_num);
        photoLayout = (LinearLayout) findViewById(R.id.ll_photo);
        phoneNumLayout = (LinearLayout) findViewById(R.id.ll_num);
        photoImage = (ImageView) findViewById(R.id.iv_photo);
        nameText = (TextView) findViewById(R.id.tv_name);
        realNameText = (TextView) findViewById(R.id.tv_real_name);
        phoneNumText = (TextView) findViewById(R.id.tv_num);
        emailText = (TextView) findViewById(R.id.tv_email);
        securityNumText = (TextView) findViewById(R.id.tv_security_num);
        idNumText = (TextView) findViewById(R.id.tv_id_num);
        arrowImage = (ImageView) findViewById(R.id.go);
    }

    @Override
    protected void setListeners() {
        // Every row shares this activity as its listener, and onClick dispatches on the view id.
        nameLayout.setOnClickListener(this);
        realNameLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        baseInfoLayout.setOnClickListener(this);
        securityNumLayout.setOnClickListener(this);
        idNumLayout.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        phoneNumLayout.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Set here rather than in setupViews, so it is available to refreshUserInfo when onResume
        // runs.
        app = KYunHealthApplication.getInstance();
        // headPhotoFile and the crop output URI built in cropPhoto name the same path, so the crop
        // result is decoded from and rewritten to one file.
        headPhotoFile = new File(FileUtils.getPhotoDir() + File.separator, PHOTO_FILE_NAME);
        tempPhotoFile = new File(FileUtils.getPhotoDir() + File.separator, TEMP_PHOTO_FILE_NAME);
        photoDir = new File(FileUtils.getPhotoDir() + File.separator);
        // When the directory exists, non-empty leftovers from an earlier session are deleted; an
        // absent or zero-length file reports length 0 and is left alone. When it does not exist it
        // is created.
        if (photoDir.exists()) {
            //删除裁剪和临时文件
            if (headPhotoFile.length() > 0) {
                headPhotoFile.delete();
            }

            if (tempPhotoFile.length() > 0) {
                tempPhotoFile.delete();
            }
        } else {
            photoDir.mkdirs();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            //更换头像
            case R.id.ll_photo: {
                // RxPermissions emits one Boolean that is true only when all three permissions are
                // granted; on false nothing is shown, and a later tap asks again.
                RxPermissions requester = new RxPermissions(this);
                requester.request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.CAMERA").subscribe((Consumer<Boolean>) aBoolean -> {
                    if (aBoolean) {
                        // Re-creates the directory in case it was removed after loadData, so the
                        // camera and crop steps have a place to write.
                        if (!photoDir.exists()) {
                            photoDir.mkdirs();
                        }
                        showPhotoPopup();
                    }
                });
                break;
            }
            case R.id.ll_name:
                startActivity(new Intent(this, AlertNickNameActivity.class));
                break;
            case R.id.ll_real_name:
                startActivity(new Intent(this, AlertRealNameActivity.class));
                break;
            case R.id.ll_num:
                startActivity(new Intent(this, AlertPhoneNumActivity.class));
                break;
            case R.id.ll_email:
                startActivity(new Intent(this, AlertEmailActivity.class));
                break;
            case R.id.ll_base_info:
                // BaseInfoActivity is opened with isFirstInto false and setting true, whereas the
                // other rows open their screens with a bare intent.
                intent = new Intent();
                intent.putExtra("isFirstInto", false);
                intent.putExtra("setting", true);
                intent.setClass(this, BaseInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_security_num:
                startActivity(new Intent(this, AlertSecurityNumActivity.class));
                break;
            case R.id.ll_id_num:
                startActivity(new Intent(this, AlertIDNumActivity.class));
                break;
            // These three ids belong to the popup's buttons; each case dismisses the popup first,
            // so it never stays open behind the camera or gallery.
            case R.id.btn_take_photo:
                photoPopup.dismiss();
                takePhoto();
                break;
            case R.id.btn_pick_photo:
                photoPopup.dismiss();
                pickPhoto();
                break;
            case R.id.btn_cancel:
                photoPopup.dismiss();
                break;
        }
    }

    /**
     * 显示选择相片来源
     */
    private void showPhotoPopup() {
        // The activity is passed both as context and as the second argument, and the window is
        // anchored at the bottom centre over the R.id.main view.
        photoPopup = new PhotoPopupWindow(AlertPersonalInfoActivity.this, this);
        photoPopup.showAtLocation((View) findViewById(R.id.main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 选择图片
     */
    public void pickPhoto() {
        Intent intent = null;
        try {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(AlertPersonalInfoActivity.this, "设备缺少图片查看器");
        }
    }

    /**
     * 拍照
     */
    public void takePhoto() {
        //判断SD卡
        if (SplashImageUtil.isExternalStorageMounted()) {
            //普通方法保存照片
            FileUtils.startCamera(activity, tempPhotoFile, REQUEST_CAMERA);
        } else {
            // Without mounted external storage the camera is not started, so no REQUEST_CAMERA
            // result follows.
            ToastUtil.showToast(AlertPersonalInfoActivity.this, "未找到存储卡，无法存储照片！");
        }
    }

    //裁剪图片
    private void cropPhoto(Uri inputUri) {
        Intent cropIntent = null;
        try {
            // If no app handles this crop action, the ActivityNotFoundException below is caught
            // and only a toast is shown, so the avatar stays unchanged.
            cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(inputUri, "image/*");
            //允许裁剪
            cropIntent.putExtra("crop", "true");
            //长宽比例
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            //输出大小
            cropIntent.putExtra("outputX", 300);
            cropIntent.putExtra("outputY", 300);
            //格式
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            //不需要人脸检测
            cropIntent.putExtra("noFaceDetection", true);
            //不需要return-data,传递URI到EXTRA_OUTPUT
            cropIntent.putExtra("return-data", false);
            // 7.0 临时授权
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Stored in a field because the REQUEST_CROP branch of onActivityResult reads the
            // cropped image back from this same URI after the crop app returns.
            cropOutputUri = Uri.parse("file:///" + FileUtils.getPhotoDir() + File.separator + PHOTO_FILE_NAME);
            //设置输出路径
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
            //设置输出格式
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            //启动intent
            startActivityForResult(cropIntent, REQUEST_CROP);
        } catch (ActivityNotFoundException anfe) {
            ToastUtil.showToast(this, "设备缺少图片编辑器");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
        Uri uri;
        // The gallery branch does not check resultCode; it crops whenever an intent comes back and
        // skips a null one.
        if (requestCode == REQUEST_PICK) {
            //选择图库
            if (imageReturnIntent != null) {
                uri = imageReturnIntent.getData();
                cropPhoto(uri);
            }

        } else if (requestCode == REQUEST_CAMERA && Activity.RESULT_OK == resultCode) {
            // The camera wrote into tempPhotoFile, and FileUtils.getUriForFile turns that file
            // into the URI the crop app reads.
            uri = FileUtils.getUriForFile(activity, tempPhotoFile);
            //裁剪
            cropPhoto(uri);

        } else if (requestCode == REQUEST_CROP) {
            if (Activity.RESULT_OK == resultCode) {

                Bitmap result = null;
                try {
                    // Reads the crop output back through the content resolver, re-encodes it as a
                    // quality-100 JPEG into headPhotoFile, and only then uploads; any exception in
                    // this sequence is printed and the upload is skipped.
                    result = BitmapFactory.decodeStream(getContentResolver().openInputStream(cropOutputUri));
                    FileOutputStream fos = new FileOutputStream(headPhotoFile);
                    result.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    uploadAvatar(headPhotoFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //删除临时文件
                if (tempPhotoFile.length() > 0) {
                    // A cancelled crop leaves the camera capture unused, so it is deleted; the
                    // gallery path never creates this file.
                    tempPhotoFile.delete();
                }
            }


        }
        // The superclass is called after this class has handled all three request codes.
        super.onActivityResult(requestCode, resultCode, imageReturnIntent);
    }


    private void uploadAvatar(final File photoFile) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Posts a multipart request to /user/avatar/ followed by the login id, with the file
            // in the avatar field and always named PHOTO_FILE_NAME.
            HttpUtils.post("/user/avatar/" + app.getLoginId())
                    .addFile("avatar", PHOTO_FILE_NAME, photoFile)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            handleResponse(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtil.showToastResource(AlertPersonalInfoActivity.this, R.string.default_toast_net_request_failed);
                        }

                        /**
                         * 上传头像
                         */
                        public void handleResponse(String response, int id) {

                            // When parsing yields null nothing is shown; success means the body's
                            // code equals the string 200.
                            BaseEntity<PersonInfoEntity> baseEntity = HttpUtils.parse(response, new TypeToken<BaseEntity<PersonInfoEntity>>() {
                            }.getType());
                            if (baseEntity != null) {
                                if ("200".equals(baseEntity.getCode())) {
                                    // The local file is shown at once; if the server also returns
                                    // an avatar URL, it is cached in app and loaded over the local
                                    // image with centerCrop, so the next refreshUserInfo uses that
                                    // URL.
                                    Glide.with(AlertPersonalInfoActivity.this).load(photoFile).into(photoImage);
                                    if (!StringValidator.isEmptyOrNull(baseEntity.getDetail().getAvatar())) {
                                        app.setShareAvatar(baseEntity.getDetail().getAvatar());
                                        Glide.with(AlertPersonalInfoActivity.this).load(baseEntity.getDetail().getAvatar()).centerCrop().into(photoImage);
                                    }
                                } else {
                                    ToastUtil.showToast(AlertPersonalInfoActivity.this, baseEntity.getDescription());
                                }
                            }
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            // The progress dialog opens before the request is sent and is closed
                            // in onAfter.
                            DialogUtils.showProgress(AlertPersonalInfoActivity.this, true, "正在上传中...");
                            super.onBefore(request, id);
                        }

                        @Override
                        public void onAfter(int id) {
                            DialogUtils.dismissProgress();
                            super.onAfter(id);
                        }
                    });
        } else {
            // With no network no request is made, and the freshly written headPhotoFile stays on
            // disk until the next loadData deletes it.
            ToastUtil.showToastResource(this, R.string.connect_failuer_toast);
        }

    }

    @Override
    protected void onDestroy() {
        // Clears the static reference so that it no longer points at this destroyed instance.
        activity = null;
        super.onDestroy();
    }

}
