/*
 * Shows the details of one group, identified by the groupId extra, and lets the current user
 * change its settings, invite friends, open the member list, or quit or disband the group.
 * loadGroupInfo fetches the group with a GET request, keeps the returned GroupInfoEntity in
 * groupInfo and fills every view from it. Most click actions do nothing while groupInfo is still
 * null. The toggle, quit, disband and avatar requests are POSTs whose callbacks treat a parsed
 * code of "200" as success and otherwise toast the returned description. Changing the avatar
 * chains a permission request, a photo popup, the camera or gallery, the system crop screen, a
 * JPEG re-encode and an upload, all linked through onActivityResult by the request codes. Child
 * screens report edits through an isAlert extra, which sets a flag that makes onResume reload the
 * group.
 */
package com.quanelin.android.health.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.GroupIdEntity;
import com.quanelin.android.health.entity.GroupInfoEntity;
import com.quanelin.android.health.entity.MemberInfoEntity;
import com.quanelin.android.health.utils.DensityUtils;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.FileUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.SplashImageUtil;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import de.hdodenhof.circleimageview.CircleImageView;
import com.quanelin.android.health.view.PhotoPopupWindow;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 群组信息页面
 */
public class GroupInfoActivity extends BaseActivity {

    // 请求码常量
    // ================================================================
    /**
     * 拍照
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * 相册
     */
    private static final int REQUEST_PICK_PHOTO = 2;
    /**
     * 裁剪
     */
    private static final int REQUEST_CROP_PHOTO = 3;
    /**
     * 拍照获取的用户头像文件名称
     */
    private static final String HEAD_PHOTO_FILE_NAME = "head_photo.jpg";
    /**
     * 用于保存拍照图片文件的临时文件名称
     */
    private static final String TEMP_HEAD_PHOTO_FILE_NAME = "head_photo_temp.jpg";
    private KYunHealthApplication app;
    /**
     * Login id read once in loadData and sent as the userId parameter by the load, quit and toggle
     * requests. Disband and avatar upload read app.getLoginId() again instead of using this copy.
     */
    private String userId;
    /**
     * Taken from the launching Intent and appended to every request path. A missing extra leaves
     * it null, and string concatenation then puts the text "null" into the path.
     */
    private String groupId;
    /**
     * Null until the first successful loadGroupInfo. Each reload replaces it, and the top and
     * allow toggles patch it in place once the server accepts the change.
     */
    private GroupInfoEntity groupInfo;
    /**
     * Starts empty and is replaced by the list inside groupInfo on each load. Its size decides how
     * many avatar views are drawn and whether the member list screen can be opened.
     */
    private List<MemberInfoEntity> memberList = new ArrayList<>();
    private ImageView groupIconView;
    private TextView groupNameText;
    private TextView groupIntroText;
    private TextView leaderText;
    private TextView invitationCodeText;
    private TextView memberNumText;
    private LinearLayout memberIconContainer;
    /**
     * Shows btn_on when the group's top value is "0" and btn_off otherwise. The drawable is the
     * only on or off state the screen keeps for this switch.
     */
    private ImageView topSwitch;
    private LinearLayout inviteFriendLayout;
    private Button quitButton;
    private View dividerView;
    /**
     * Shown only for the leader case (isMaster "0"), and always toggled together with dividerView.
     */
    private LinearLayout leaderOnlyLayout;
    /**
     * Same drawable convention as topSwitch, driven by the isAllowed value: "0" shows btn_on.
     */
    private ImageView allowSwitch;
    private LinearLayout groupNameLayout;
    private LinearLayout groupIntroLayout;
    private TextView groupNameAlertText;
    /**
     * Built by showPhotoPopup with this activity as its click listener, so its take, pick and
     * cancel buttons arrive in onClick. It is null until the popup is first shown.
     */
    private PhotoPopupWindow photoSelectPopup;
    /**
     * Final cropped image. The crop Intent's output URI points at this same path, and the crop
     * result is re-encoded into it before upload.
     */
    private File headPhotoFile;
    /**
     * Camera output. It is deleted in loadData when non-empty and again when a crop is cancelled.
     */
    private File tempHeadPhotoFile;
    private File photoDir;
    /**
     * Set just before the crop screen starts. The REQUEST_CROP_PHOTO result reads the image back
     * from it and stops early if it is still null.
     */
    private Uri cropOutputUri;
    /**
     * True at start so the first onResume always loads the group. onResume clears it and nothing
     * sets it again.
     */
    private boolean needsReload = true;
    /**
     * Request codes for the three child screens. Their results carry an isAlert flag that
     * onActivityResult stores in the matching changed field below.
     */
    private static int REQUEST_GROUP_INTRO = 100;
    private static int REQUEST_ALERT_NAME = 101;
    private static int REQUEST_MEMBER_LIST = 102;
    /**
     * Set from the child screens' isAlert results. onResume reloads when any of these is true and
     * then clears all of them.
     */
    private boolean introChanged = false;
    private boolean nameChanged = false;
    private boolean membersChanged = false;
    private String pendingText;
    private String remarkText;
    private LinearLayout memberIconLayout;
    /**
     * Points at this activity from setupViews until onDestroy. takePhoto and the camera branch of
     * onActivityResult use it as their Context.
     */
    private static GroupInfoActivity instance;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_info;
    }

    @Override
    protected void setupViews() {
        // Must be set before takePhoto or the camera result runs, since both pass this static
        // field to FileUtils and ToastUtil.
        instance = this;
        FileUtils.init();
        TextView backText = (TextView) findViewById(R.id.tv_group_back);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        // Icon taps go to onClick, which only acts for the group leader.
        groupIconView = (ImageView) findViewById(R.id.group_info_icon);
        groupIconView.setOnClickListener(this);
        groupNameText = (TextView) findViewById(R.id.group_info_name);
        groupIntroText = (TextView) findViewById(R.id.group_info_introduction);
        leaderText = (TextView) findViewById(R.id.group_info_leader);
        invitationCodeText = (TextView) findViewById(R.id.group_info_num);
        memberNumText = (TextView) findViewById(R.id.group_info_member_num);
        memberIconContainer = (LinearLayout) findViewById(R.id.ll_group_member_icon_show);
        topSwitch = (ImageView) findViewById(R.id.iv_to_top_off_on);
        inviteFriendLayout = (LinearLayout) findViewById(R.id.go_invite_friend);
        quitButton = (Button) findViewById(R.id.quit_group);

        // dividerView and leaderOnlyLayout are shown or hidden together in loadGroupInfo.
        dividerView = findViewById(R.id.devide_view_group_info);
        leaderOnlyLayout = (LinearLayout) findViewById(R.id.group_leader_only);
        allowSwitch = (ImageView) findViewById(R.id.iv_off_on);
        groupNameLayout = (LinearLayout) findViewById(R.id.alert_group_name);
        groupIntroLayout = (LinearLayout) findViewById(R.id.alert_group_info);
        groupNameAlertText = (TextView) findViewById(R.id.group_name_alert);

        // Every listener here is this activity, so all clicks are dispatched by view id in the
        // single onClick switch.
        memberIconContainer.setOnClickListener(this);
        topSwitch.setOnClickListener(this);
        allowSwitch.setOnClickListener(this);
        groupNameLayout.setOnClickListener(this);
        groupIntroLayout.setOnClickListener(this);
        inviteFriendLayout.setOnClickListener(this);
        quitButton.setOnClickListener(this);


        // Looked up by the same id as memberIconContainer. loadGroupInfo fills this layout with
        // member icons, and onClick matches this id to open the member list.
        memberIconLayout = (LinearLayout) findViewById(R.id.ll_group_member_icon_show);
        memberIconLayout.setOnClickListener(this);

    }

    /**
     * Intentionally empty: listeners are registered in initViews.
     */
    @Override
    protected void setListeners() {

    }

    @Override
    protected void loadData() {
        app = KYunHealthApplication.getInstance();
        userId = app.getLoginId();
        Intent intent = getIntent();
        // Every request path uses this id, so it must be read before loadGroupInfo runs.
        groupId = intent.getStringExtra("groupId");

        // All three paths are built from the same FileUtils photo directory. cropImage writes its
        // output to this same head photo path.
        headPhotoFile = new File(FileUtils
                .getPhotoDir() + File.separator, HEAD_PHOTO_FILE_NAME);
        tempHeadPhotoFile = new File(FileUtils
                .getPhotoDir() + File.separator, TEMP_HEAD_PHOTO_FILE_NAME);
        photoDir = new File(FileUtils
                .getPhotoDir() + File.separator);
        // If the directory exists, leftover non-empty photo files from earlier use are deleted so
        // an old picture cannot be cropped or uploaded. File.length returns 0 for a missing file,
        // so absent files are skipped.
        if (photoDir.exists()) {
            if (tempHeadPhotoFile.length() > 0) {
                tempHeadPhotoFile.delete();
            }
            if (headPhotoFile.length() > 0) {
                headPhotoFile.delete();
            }
        } else {
            // A missing directory is created so the camera and the crop screen have somewhere to
            // write.
            photoDir.mkdirs();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_info_icon:
                if (groupInfo != null) {
                    // Only the leader ("0") may change the avatar, and for everyone else the tap
                    // does nothing. The directory is created again here in case it was removed
                    // after loadData.
                    if ("0".equals(groupInfo.getIsMaster())) {
                        if (!photoDir.exists()) {
                            photoDir.mkdirs();
                        }
                        // RxPermissions emits one combined boolean for the three permissions. The
                        // popup opens only when all of them are granted, so a partial grant shows
                        // nothing.
                        RxPermissions rxPermissions = new RxPermissions(this);
                        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA).subscribe((Consumer<Boolean>) granted -> {
                            if (granted) {
                                showPhotoPopup();
                            }
                        });
                    }
                }

                break;
            case R.id.ll_group_member_icon_show:
                if (groupInfo != null) {
                    // With one member or none, the member list screen is not opened. Each member
                    // is copied into a new MemberInfoEntity holding only id, name, avatar and
                    // isMaster, and the copies travel as a Parcelable list.
                    if (memberList.size() > 1) {
                        ArrayList<MemberInfoEntity> memberInfoEntityArrayList = new ArrayList<>();
                        Intent memberIntent = new Intent();
                        for (int i = 0; i < memberList.size(); i++) {
                            MemberInfoEntity memberInfoEntity = new MemberInfoEntity();
                            memberInfoEntity.setId(memberList.get(i).getId());
                            memberInfoEntity.setName(memberList.get(i).getName());
                            memberInfoEntity.setAvatar(memberList.get(i).getAvatar());
                            memberInfoEntity.setIsMaster(memberList.get(i).getIsMaster());
                            // The index always equals the current size here, so add(i, ...)
                            // appends and keeps the server's member order.
                            memberInfoEntityArrayList.add(i, memberInfoEntity);
                        }
                        memberIntent.putParcelableArrayListExtra("memberList", memberInfoEntityArrayList);
                        // The member list screen receives the same isMaster value, so it can apply
                        // the same leader convention.
                        memberIntent.putExtra("isMaster", groupInfo.getIsMaster());
                        memberIntent.putExtra("groupId", groupId);
                        memberIntent.setClass(GroupInfoActivity.this, MemberListActivity.class);
                        startActivityForResult(memberIntent, REQUEST_MEMBER_LIST);
                    }
                }

                break;
            case R.id.iv_to_top_off_on:
                if (groupInfo != null) {
                    // Flips the stored flag: "0" sends "1", and anything else, including null,
                    // sends "0". The switch drawable changes only after the server answers "200".
                    updateTopStatus("0".equals(groupInfo.getTop()) ? "1" : "0");
                }
                break;
            case R.id.iv_off_on:
                if (groupInfo != null) {
                    // Same flip rule as the top switch, applied to isAllowed.
                    updateAllowedStatus("0".equals(groupInfo.getIsAllowed()) ? "1" : "0");
                }
                break;
            case R.id.alert_group_name:
                // The name editor opens even before groupInfo loads; in that case the name extra
                // is simply absent.
                Intent i = new Intent();
                i.putExtra("groupId", groupId);
                if (groupInfo != null) {
                    i.putExtra("name", groupInfo.getGroupName());
                }
                i.setClass(this, AlertGroupNameActivity.class);
                startActivityForResult(i, REQUEST_ALERT_NAME);
                break;
            case R.id.alert_group_info:
                Intent groupIntent = new Intent();
                groupIntent.putExtra("groupId", groupId);
                // As with the name editor, the current description is passed only when the group
                // has been loaded.
                if (groupInfo != null) {
                    groupIntent.putExtra("desc", groupInfo.getGroupDesc());
                }
                groupIntent.setClass(this, GroupIntroActivity.class);
                startActivityForResult(groupIntent, REQUEST_GROUP_INTRO);
                break;
            case R.id.go_invite_friend:
                if (groupInfo != null) {
                    Intent invite = new Intent();
                    invite.putExtra("groupName", groupInfo.getGroupName());
                    // The avatar comes from groupInfo, so after an upload it stays the old URL
                    // until the next reload.
                    invite.putExtra("groupAvatar", groupInfo.getAvatar());
                    invite.putExtra("invite", groupInfo.getInvitationCode());
                    invite.setClass(this, InviteFriendActivity.class);
                    startActivity(invite);
                }

                break;
            case R.id.quit_group:
                if (groupInfo != null) {
                    // The leader gets the disband dialog ("0") and every other member gets the
                    // quit dialog ("1").
                    if ("0".equals(groupInfo.getIsMaster())) {
                        showConfirmDialog("0");
                    } else {
                        showConfirmDialog("1");
                    }
                }

                break;
            // The popup buttons reach this switch because the popup was built with this activity
            // as its listener. The popup is dismissed before the camera or gallery screen starts.
            case R.id.btn_take_photo:
                photoSelectPopup.dismiss();
                takePhoto();
                break;
            case R.id.btn_pick_photo:
                photoSelectPopup.dismiss();
                pickPhotoFromGallery();
                break;
            case R.id.btn_cancel:
                photoSelectPopup.dismiss();
                break;
            default:
                break;
        }
    }


    /**
     * 显示选择头像弹窗
     */
    private void showPhotoPopup() {
        // A new popup is built on every call and anchored at the bottom centre of the view with id
        // main.
        photoSelectPopup = new PhotoPopupWindow(this, this);
        photoSelectPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 调用系统相册
     */
    public void pickPhotoFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_PHOTO);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(this, "设备缺少图片查看器");
        }
    }

    /**
     * 调用系统相机
     */
    public void takePhoto() {
        // Without mounted external storage no camera Intent is sent, and only a toast appears.
        if (SplashImageUtil.isExternalStorageMounted()) {
            // The camera writes its full image into tempHeadPhotoFile. The REQUEST_TAKE_PHOTO
            // result reads that file back through FileUtils.getCapturedFile.
            FileUtils.startCamera(instance, tempHeadPhotoFile,
                    REQUEST_TAKE_PHOTO);
        } else {
            ToastUtil.showToast(instance, "未找到存储卡，无法存储照片！");
        }
    }


    /**
     * 剪切图片的方法
     */
    private void cropImage(Uri uri) {
        // Uses the common crop extras: a 1:1 aspect, 190 by 190 output pixels, JPEG format and no
        // face detection. return-data false asks for the image to be written to EXTRA_OUTPUT
        // instead of being returned as a Bitmap extra.
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 190);
            intent.putExtra("outputY", 190);
            intent.putExtra("outputFormat", "JPEG");
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("return-data", false);

            // From Android N on, the read and write grant flags let the crop app open the URI it
            // was given and write its output.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            String cropPath = FileUtils.getPhotoDir()
                    + File.separator + HEAD_PHOTO_FILE_NAME;

            // Kept in the field so the REQUEST_CROP_PHOTO branch of onActivityResult can read the
            // cropped image back from the same location.
            cropOutputUri = Uri.parse("file:///" + cropPath);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
            // 启动系统图片编辑器
            startActivityForResult(intent, REQUEST_CROP_PHOTO);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(this, "设备缺少图片编辑器");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A pick result goes to cropping whenever it carries a data Intent, whatever the
        // resultCode. A camera result needs RESULT_OK and is cropped from the Uri that FileUtils
        // builds for tempHeadPhotoFile.
        if (requestCode == REQUEST_PICK_PHOTO) {
            if (null != data) {
                cropImage(data.getData());
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO
                && RESULT_OK == resultCode) {
            // 启动裁剪页面
            Uri uri = FileUtils.getUriForFile(instance,
                    tempHeadPhotoFile);
            cropImage(uri);
        } else if (requestCode == REQUEST_CROP_PHOTO) {
            if (RESULT_OK == resultCode) { // 裁剪操作已进行
                try {
                    if (cropOutputUri == null) {
                        return;
                    }
                    // The crop output is decoded, then re-encoded as JPEG at quality 100 into
                    // headPhotoFile, and only then uploaded. Any failure is caught and printed,
                    // including a null bitmap from an unreadable file, and then no upload or
                    // message follows.
                    Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver()
                            .openInputStream(cropOutputUri));
                    FileOutputStream fileOutputStream = new FileOutputStream(
                            headPhotoFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                            fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();

                    uploadGroupAvatar(headPhotoFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else { // 裁剪操作未进行，删除拍照的临时文件
                if (tempHeadPhotoFile.length() > 0) {
                    tempHeadPhotoFile.delete();
                }
            }
        }
        // These three branches run whatever the resultCode is; a child screen left without a
        // result Intent changes nothing.
        if (requestCode == REQUEST_MEMBER_LIST && data != null) {
            membersChanged = data.getBooleanExtra("isAlert", false);
        }
        if (requestCode == REQUEST_GROUP_INTRO && data != null) {
            introChanged = data.getBooleanExtra("isAlert", false);
        }
        if (requestCode == REQUEST_ALERT_NAME && data != null) {
            nameChanged = data.getBooleanExtra("isAlert", false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Without a network only a toast is shown. The upload is multipart, with the file under field
     * avatar, named HEAD_PHOTO_FILE_NAME, plus userId. A progress dialog covers the call from
     * onBefore to onAfter.
     */
    private void uploadGroupAvatar(File file) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            HttpUtils.post("/group/avatar/" + groupId).addFile("avatar", HEAD_PHOTO_FILE_NAME, file).addParams("userId", app.getLoginId()).build().execute(new StringCallback() {
                @Override
                public void onBefore(Request request, int id) {
                    DialogUtils.showProgress(GroupInfoActivity.this, false, "正在上传中...");
                    super.onBefore(request, id);
                }

                @Override
                public void onAfter(int id) {
                    DialogUtils.dismissProgress();
                    super.onAfter(id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtil.showToastResource(
                            GroupInfoActivity.this,
                            R.string.default_toast_net_request_failed);
                }

                @Override
                public void onResponse(String response, int id) {
                    // A null from HttpUtils.parse is handled like a network failure.
                    BaseEntity<GroupIdEntity> result = (BaseEntity<GroupIdEntity>) HttpUtils.parse(response,
                            new TypeToken<BaseEntity<GroupIdEntity>>() {
                            }.getType());
                    if (result == null) {
                        ToastUtil.showToastResource(
                                GroupInfoActivity.this,
                                R.string.default_toast_net_request_failed);
                        return;
                    }
                    // On success the avatar URL returned by the server is drawn into
                    // groupIconView. groupInfo keeps its previous avatar value until the next
                    // loadGroupInfo.
                    if ("200".equals(result.getCode())) {
                        GroupIdEntity detail = result.getDetail();
                        Glide.with(GroupInfoActivity.this).load(detail.getAvatar()).centerCrop().into(groupIconView);
                    } else {
                        ToastUtil.showToast(GroupInfoActivity.this, result.getDescription());
                    }
                }
            });
        } else {
            ToastUtil.showToastResource(this, R.string.connect_failuer_toast);

        }

    }

    /**
     * mastert selects both the message and the confirm action: "1" quits and "0" disbands. Any
     * other value leaves the message unset, and confirming then only dismisses the dialog.
     */
    private void showConfirmDialog(final String mastert) {
        final ConfirmDialog updateDialog = new ConfirmDialog(this);
        updateDialog.setTitleText("温馨提示");
        if ("1".equals(mastert)) {
            updateDialog.setMessage("是否确定退出该群组");
        } else if ("0".equals(mastert)) {
            updateDialog.setMessage("是否确定解散该群组");
        }

        updateDialog.setConfirmText("确定");
        updateDialog.setCancelText("取消");
        updateDialog.show();
        updateDialog
                .setConfirmListener(new ConfirmDialog.DialogClickListener() {

                    @Override
                    public void onClick(ConfirmDialog dialog) {
                        if ("1".equals(mastert)) {
                            quitGroup();
                        } else if ("0".equals(mastert)) {
                            disbandGroup();
                        }
                        // The dialog is dismissed right after the request is sent. The request's
                        // own progress dialog and callbacks report the outcome.
                        updateDialog.dismiss();
                    }
                });
        updateDialog
                .setCancelListener(new ConfirmDialog.DialogClickListener() {

                    @Override
                    public void onClick(ConfirmDialog dialog) {
                        updateDialog.dismiss();
                    }
                });
    }

    /**
     * Leader action. On "200" the screen finishes; otherwise the server's description is toasted.
     * Its progress dialog shows an empty message.
     */
    private void disbandGroup() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            HttpUtils.post("/group/delete/" + groupId).addParams("userId", app.getLoginId()).build().execute(new StringCallback() {
                @Override
                public void onBefore(Request request, int id) {
                    DialogUtils.showProgress(GroupInfoActivity.this, false, "");
                    super.onBefore(request, id);
                }

                @Override
                public void onAfter(int id) {
                    DialogUtils.dismissProgress();
                    super.onAfter(id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtil.showToastResource(
                            GroupInfoActivity.this,
                            R.string.default_toast_net_request_failed);
                }

                @Override
                public void onResponse(String response, int id) {
                    BaseEntity result = HttpUtils.parse(
                            response,
                            new TypeToken<BaseEntity>() {
                            }.getType());
                    if (result == null) {
                        ToastUtil.showToastResource(
                                GroupInfoActivity.this,
                                R.string.default_toast_net_request_failed);
                        return;
                    }
                    if ("200".equals(result.getCode())) {
                        finish();
                    } else {
                        ToastUtil.showToast(GroupInfoActivity.this, result.getDescription());
                    }
                }
            });
        } else {
            ToastUtil.showToastResource(this, R.string.connect_failuer_toast);

        }
    }

    /**
     * Same flow as disbandGroup but posts to the quit path and sends the cached userId. Success
     * finishes the screen.
     */
    private void quitGroup() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            HttpUtils.post("/group/quit/" + groupId).addParams("userId", userId).build().execute(new StringCallback() {
                @Override
                public void onBefore(Request request, int id) {
                    DialogUtils.showProgress(GroupInfoActivity.this, false, "");
                    super.onBefore(request, id);
                }

                @Override
                public void onAfter(int id) {
                    DialogUtils.dismissProgress();
                    super.onAfter(id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtil.showToastResource(
                            GroupInfoActivity.this,
                            R.string.default_toast_net_request_failed);
                }

                @Override
                public void onResponse(String response, int id) {
                    BaseEntity result = HttpUtils.parse(response, new TypeToken<BaseEntity>() {
                    }.getType());
                    if (result == null) {
                        ToastUtil.showToastResource(
                                GroupInfoActivity.this,
                                R.string.default_toast_net_request_failed);
                        return;
                    }
                    if ("200".equals(result.getCode())) {
                        finish();
                    } else {
                        ToastUtil.showToast(GroupInfoActivity.this, result.getDescription());
                    }
                }
            });
        } else {
            ToastUtil.showToastResource(this, R.string.connect_failuer_toast);

        }
    }

    /**
     * No progress dialog is shown for this request. On "200" groupInfo is updated first, so the
     * next tap flips from the new value. For example, isAllowed "0" sends "1", and success then
     * draws btn_off.
     */
    private void updateAllowedStatus(final String status) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            HttpUtils.post("/group/update/" + groupId).addParams("isAllowed", status).addParams("userId", userId).build().execute(new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtil.showToastResource(
                            GroupInfoActivity.this,
                            R.string.default_toast_net_request_failed);
                }

                @Override
                public void onResponse(String response, int id) {
                    BaseEntity result = HttpUtils.parse(response, new TypeToken<BaseEntity>() {
                    }.getType());
                    if (result == null) {
                        ToastUtil.showToastResource(
                                GroupInfoActivity.this,
                                R.string.default_toast_net_request_failed);
                        return;
                    }
                    if ("200".equals(result.getCode())) {
                        // groupInfo is non-null here because onClick only calls this method after
                        // a successful load.
                        groupInfo.setIsAllowed(status);
                        if ("0".equals(status)) {
                            allowSwitch.setBackgroundResource(R.drawable.btn_on);
                        } else {
                            allowSwitch.setBackgroundResource(R.drawable.btn_off);
                        }
                    } else {
                        ToastUtil.showToast(GroupInfoActivity.this, result.getDescription());
                    }
                }
            });
        } else {
            ToastUtil.showToastResource(this, R.string.connect_failuer_toast);

        }

    }

    /**
     * Shares the update endpoint with updateAllowedStatus but sends the top parameter. For
     * example, top "1" sends "0", and success draws btn_on.
     */
    private void updateTopStatus(final String status) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            HttpUtils.post("/group/update/" + groupId).addParams("top", status).addParams("userId", userId).build().execute(new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtil.showToastResource(
                            GroupInfoActivity.this,
                            R.string.default_toast_net_request_failed);
                }

                @Override
                public void onResponse(String response, int id) {
                    BaseEntity result = HttpUtils.parse(response, new TypeToken<BaseEntity>() {
                    }.getType());
                    if (result == null) {
                        ToastUtil.showToastResource(
                                GroupInfoActivity.this,
                                R.string.default_toast_net_request_failed);
                        return;
                    }
                    if ("200".equals(result.getCode())) {
                        groupInfo.setTop(status);
                        if ("0".equals(status)) {
                            topSwitch.setBackgroundResource(R.drawable.btn_on);
                        } else {
                            topSwitch.setBackgroundResource(R.drawable.btn_off);
                        }
                    } else {
                        ToastUtil.showToast(GroupInfoActivity.this, result.getDescription());
                    }
                }
            });
        } else {
            ToastUtil.showToastResource(this, R.string.connect_failuer_toast);

        }
    }

    @Override
    protected void onResume() {
        // The flags are cleared before the load starts, so a failed load is not retried on a later
        // resume unless a child screen reports another change.
        if (needsReload || introChanged || membersChanged || nameChanged) {
            needsReload = false;
            introChanged = false;
            membersChanged = false;
            nameChanged = false;
            loadGroupInfo();
        }
        super.onResume();
    }

    private void loadGroupInfo() {
        // Without a network only a toast appears, and groupInfo and the views keep their previous
        // contents.
        if (NetworkUtils.isNetworkAvailable(this)) {
            HttpUtils.get("/group/" + groupId).addParams("userId", userId).build().execute(new StringCallback() {
                @Override
                public void onBefore(Request request, int id) {
                    DialogUtils.showProgress(GroupInfoActivity.this, false, "正在加载中...");
                    super.onBefore(request, id);
                }

                @Override
                public void onAfter(int id) {
                    DialogUtils.dismissProgress();
                    super.onAfter(id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtil.showToastResource(
                            GroupInfoActivity.this,
                            R.string.default_toast_net_request_failed);
                }

                @Override
                public void onResponse(String response, int id) {
                    BaseEntity<GroupInfoEntity> result = HttpUtils.parse(response,
                            new TypeToken<BaseEntity<GroupInfoEntity>>() {
                            }.getType());
                    if (result == null) {
                        ToastUtil.showToastResource(
                                GroupInfoActivity.this,
                                R.string.default_toast_net_request_failed);
                        return;
                    }
                    if ("200".equals(result.getCode())) {
                        // Old icons are removed first so each reload rebuilds the row instead of
                        // adding to it.
                        memberIconLayout.removeAllViewsInLayout();
                        groupInfo = result.getDetail();
                        // An empty or null avatar shows the add-photo drawable as the icon's
                        // background; otherwise Glide loads the URL centre-cropped.
                        if (StringValidator.isEmptyOrNull(groupInfo.getAvatar())) {
                            groupIconView.setBackgroundResource(R.drawable.home_group_icon_head_add);
                        }else {
                            Glide.with(GroupInfoActivity.this).load(groupInfo.getAvatar()).centerCrop().into(groupIconView);
                        }

                        if (StringValidator.isEmptyOrNull(groupInfo.getGroupName())) {
                            groupNameText.setText("还没有群名称");
                        } else {
                            groupNameText.setText(groupInfo.getGroupName());
                        }

                        if (StringValidator.isEmptyOrNull(groupInfo.getGroupDesc())) {
                            groupIntroText.setText("还没有群简介。");
                        } else {
                            groupIntroText.setText(groupInfo.getGroupDesc());
                        }
                        // isMaster "0" is the leader layout: the disband label, the leader-only
                        // settings with their divider, the editable name and the allow switch
                        // state. For other members those settings and the divider are hidden, and
                        // the button text is not set here.
                        if ("0".equals(groupInfo.getIsMaster())) {
                            quitButton.setText("解散群组");
                            leaderOnlyLayout.setVisibility(View.VISIBLE);
                            dividerView.setVisibility(View.VISIBLE);
                            groupNameAlertText.setText(groupInfo.getGroupName());
                            if ("0".equals(groupInfo.getIsAllowed())) {
                                allowSwitch.setBackgroundResource(R.drawable.btn_on);
                            } else {
                                allowSwitch.setBackgroundResource(R.drawable.btn_off);
                            }

                        } else {
                            leaderOnlyLayout.setVisibility(View.GONE);
                            dividerView.setVisibility(View.GONE);
                        }
                        leaderText.setText(groupInfo.getMasterName());
                        if ("0".equals(groupInfo.getTop())) {
                            topSwitch.setBackgroundResource(R.drawable.btn_on);
                        } else {
                            topSwitch.setBackgroundResource(R.drawable.btn_off);
                        }
                        invitationCodeText.setText(groupInfo.getInvitationCode());
                        // The count comes from the server's memberNumber field, not from the size
                        // of memberList.
                        memberNumText.setText(groupInfo.getMemberNumber() + "人");
                        memberList = groupInfo.getMemberList();
                        // Up to five members: i runs one step past the last member so that the
                        // final step can append the show-more tile, but only when there are at
                        // least two members. For example, 3 members give avatars at 0 to 2 and the
                        // tile at 3. One member gives a single avatar and no tile, and zero
                        // members add nothing.
                        if (memberList.size() <= 5) {
                            for (int i = 0; i <= memberList.size(); i++) {
                                // Every tile is 51 by 51 dp, converted to pixels for this device.
                                LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                childParams.width = DensityUtils
                                        .dp2px(GroupInfoActivity.this, 51);
                                childParams.height = DensityUtils
                                        .dp2px(GroupInfoActivity.this, 51);
                                if (i == memberList.size() && memberList.size() > 1) {
                                    TextView showMoreTv = new TextView(GroupInfoActivity.this);
                                    showMoreTv.setBackgroundResource(R.drawable.group_info_show_more_member);
                                    childParams.setMargins(DensityUtils.dp2px(GroupInfoActivity.this, 4), 0, 0, 0);
                                    showMoreTv.setLayoutParams(childParams);
                                    memberIconLayout.addView(showMoreTv);
                                } else {
                                    if (i < memberList.size()) {
                                        CircleImageView iv = new CircleImageView(GroupInfoActivity.this);
                                        // Only the first icon has no left margin; each later one
                                        // gets 4 dp so the icons are spaced apart.
                                        if (i == 0) {
                                            childParams.setMargins(0, 0, 0, 0);
                                        } else {
                                            childParams.setMargins(DensityUtils.dp2px(GroupInfoActivity.this, 4), 0, 0, 0);
                                        }
                                        iv.setLayoutParams(childParams);
                                        memberIconLayout.addView(iv, i);


                                        // Members without an avatar get the default head drawable,
                                        // loaded through Glide like the URLs.
                                        if (StringValidator.isEmptyOrNull(memberList.get(i).getAvatar())) {
                                            Glide.with(GroupInfoActivity.this).load(Integer.valueOf(R.drawable.home_consultant_icon_head04)).centerCrop().into(iv);
                                        } else {
                                            Glide.with(GroupInfoActivity.this).load(memberList.get(i).getAvatar()).centerCrop().into(iv);
                                        }
                                    }
                                }

                            }
                        } else {
                            // More than five members: i runs 0 to 5, drawing avatars for the first
                            // five and the show-more tile at index 5. For example, 8 members give
                            // five avatars and one tile, and the remaining three appear only in
                            // the member list screen.
                            for (int i = 0; i <= 5; i++) {
                                LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                childParams.width = DensityUtils
                                        .dp2px(GroupInfoActivity.this, 51);
                                childParams.height = DensityUtils
                                        .dp2px(GroupInfoActivity.this, 51);
                                if (i < 5) {
                                    CircleImageView iv = new CircleImageView(GroupInfoActivity.this);
                                    if (i == 0) {
                                        childParams.setMargins(0, 0, 0, 0);
                                    } else {
                                        childParams.setMargins(DensityUtils.dp2px(GroupInfoActivity.this, 4), 0, 0, 0);
                                    }
                                    iv.setLayoutParams(childParams);
                                    memberIconLayout.addView(iv, i);


                                    // Same avatar fallback as the short list: an empty URL loads
                                    // the default head drawable.
                                    if (StringValidator.isEmptyOrNull(memberList.get(i).getAvatar())) {
                                        Glide.with(GroupInfoActivity.this).load(Integer.valueOf(R.drawable.home_consultant_icon_head04)).centerCrop().into(iv);
                                    } else {
                                        Glide.with(GroupInfoActivity.this).load(memberList.get(i).getAvatar()).centerCrop().into(iv);
                                    }
                                } else if (i == 5) {
                                    TextView showMoreTv = new TextView(GroupInfoActivity.this);
                                    showMoreTv.setBackgroundResource(R.drawable.group_info_show_more_member);
                                    childParams.setMargins(DensityUtils.dp2px(GroupInfoActivity.this, 4), 0, 0, 0);
                                    showMoreTv.setLayoutParams(childParams);
                                    memberIconLayout.addView(showMoreTv, i);
                                }

                            }
                        }

                    } else {
                        // A non-200 code here shows the generic failure toast, not the server's
                        // description.
                        ToastUtil.showToastResource(
                                GroupInfoActivity.this,
                                R.string.default_toast_net_request_failed);
                    }
                }
            });
        } else {
            ToastUtil.showToastResource(this, R.string.connect_failuer_toast);

        }
    }

    @Override
    protected void onDestroy() {
        // Cleared so the static field stops referring to this activity once it is destroyed.
        instance = null;
        super.onDestroy();
    }
}
