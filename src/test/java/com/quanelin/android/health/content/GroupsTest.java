package com.quanelin.android.health.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanelin.android.health.ApiConfig;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.GroupInfoActivity;
import com.quanelin.android.health.activity.GroupRankingActivity;
import com.quanelin.android.health.activity.MemberListActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import host.Jobs;
import host.Screens;

/** Groups from the person tab: create, rename, describe, rank, join by invitation code, remove a member. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
        // The second account is needed by the joining and refusal tests.
        Jobs.basicInfo("13900000000", "654321");
    }

    /**
     * Signs in anew on each call, so the list is loaded fresh for that account.
     */
    private static Activity myGroups(String phone, String password) throws Exception {
        Activity main = Jobs.main(phone, password);
        main.findViewById(R.id.btn_main_person).performClick();
        Screens.settle(0.5);
        return Jobs.tap(main, R.id.llayout_person_center_group_number);
    }

    private static Activity create(String name) throws Exception {
        // Groups are always created by the first account, which becomes their leader.
        Activity create = Jobs.tap(myGroups("13800000000", "123456"), R.id.btn_my_group_create);
        Jobs.type(create, R.id.et_name, name);
        return Jobs.tap(create, R.id.crete_group);
    }

    /** Row 0 of my group list, bound as the list shows it. */
    private static View firstGroup(Activity groups) {
        // Lets the group list finish loading before row 0 is bound.
        Screens.settle(1);
        ListView list = (ListView) groups.findViewById(R.id.lv_my_group);
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void createdGroupIsRenamedDescribedListedAndRanked() throws Exception {
        Activity info = create("跑步群");
        assertTrue(info instanceof GroupInfoActivity);
        Screens.settle(1);
        assertEquals("跑步群", Jobs.text(info, R.id.group_info_name));

        Activity rename = Jobs.tap(info, R.id.alert_group_name);
        Jobs.type(rename, R.id.et_name, "健步走");
        rename.findViewById(R.id.group_name_ok).performClick();
        Screens.settle(1);
        // A saved name closes the rename screen; it stays open when saving fails.
        assertTrue(rename.isFinishing());
        Activity intro = Jobs.tap(info, R.id.alert_group_info);
        Jobs.type(intro, R.id.et_group_intro, "每天一万步");
        intro.findViewById(R.id.btn_group_intro_save).performClick();
        Screens.settle(1);
        assertTrue(intro.isFinishing());

        View row = firstGroup(myGroups("13800000000", "123456"));
        assertEquals("健步走", ((TextView) row.findViewById(R.id.group_name)).getText().toString());
        assertEquals("每天一万步", ((TextView) row.findViewById(R.id.group_introduction)).getText().toString());
        row.findViewById(R.id.group_ranking).performClick();
        Activity ranking = Screens.next(5);
        assertTrue(ranking instanceof GroupRankingActivity);
        Screens.settle(1);
        ListView ranks = (ListView) ranking.findViewById(R.id.lv_group_ranking);
        assertEquals(1, ranks.getAdapter().getCount());
        ranking.findViewById(R.id.rb_group_ranking_week).performClick();
        Screens.settle(1);
        assertEquals(1, ((ListView) ranking.findViewById(R.id.lv_group_ranking)).getAdapter().getCount());
    }

    @Test
    public void theGroupInviteIsSharedForPointsOnceADayAndNotWhereTheUserIsNotSignedIn() throws Exception {
        Activity info = create("分享群");
        Screens.settle(1);
        Activity invite = Jobs.tap(info, R.id.go_invite_friend);
        // The invite shows the group's name and the same number the info screen shows, which
        // serves as the invitation code.
        assertEquals("分享群 " + Jobs.text(info, R.id.group_info_num), Jobs.text(invite, R.id.group_name) + " " + Jobs.text(invite, R.id.invite_code));

        // A signed-in WeChat lets the share succeed; the finally block signs it out again so later
        // tests see no sign-in.
        UMShareAPI.setSignedIn(SHARE_MEDIA.WEIXIN, java.util.Collections.singletonMap("openid", "wx-open-2"));
        try {
            invite.findViewById(R.id.weixin).performClick();
            Screens.settle(1);
            // The first share of the day earns 2 points, shown in a dialog.
            assertEquals("2", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_point_dialog_num)).getText().toString());
            Thread.sleep(1600); // ToastUtil shows at most one toast each 1.5 s
            // A second share on the same day succeeds but earns no points, so only a toast shows.
            invite.findViewById(R.id.weixin).performClick();
            assertEquals("分享成功！", Jobs.toast(1));
        } finally {
            UMShareAPI.setSignedIn(SHARE_MEDIA.WEIXIN, null);
        }
        Thread.sleep(1600);
        // QQ is not signed in, so this share fails.
        invite.findViewById(R.id.qq).performClick();
        assertEquals("分享失败啦", Jobs.toast(1));
    }

    @Test
    public void anotherUserJoinsByCodeAndTheLeaderRemovesHim() throws Exception {
        Activity info = create("健身群");
        Screens.settle(1);
        // The group number doubles as the invitation code the other user types.
        String code = Jobs.text(info, R.id.group_info_num);

        Activity join = Jobs.tap(myGroups("13900000000", "654321"), R.id.btn_my_group_join);
        Jobs.type(join, R.id.join_numbers, code);
        join.findViewById(R.id.join_query).performClick();
        Screens.settle(1);
        assertEquals("健身群", Jobs.text(join, R.id.group_name_tv));
        join.findViewById(R.id.join_btn).performClick();
        Screens.settle(1);
        assertTrue(join.isFinishing());

        firstGroup(myGroups("13800000000", "123456")).findViewById(R.id.group_info).performClick();
        info = Screens.next(5);
        Screens.settle(1);
        // The leader and the user who joined.
        assertEquals("2人", Jobs.text(info, R.id.group_info_member_num));
        Activity members = Jobs.tap(info, R.id.ll_group_member_icon_show);
        assertTrue(members instanceof MemberListActivity);
        // The first delete click lets rows be chosen, row 1 is chosen, and the second click
        // removes that member.
        members.findViewById(R.id.btn_member_list_delete).performClick();
        ListView list = (ListView) members.findViewById(R.id.lv_member_list);
        list.performItemClick(null, 1, 1);
        members.findViewById(R.id.btn_member_list_delete).performClick();
        Screens.settle(1);
        assertTrue(members.isFinishing());
        TextView count = (TextView) firstGroup(myGroups("13800000000", "123456")).findViewById(R.id.group_num);
        // The list shows the count in brackets; after the removal only the leader remains.
        assertEquals("[1人]", count.getText().toString());
    }

    /** The avatar icon, then the popup's button: the camera's or the gallery's answer, then the system crop screen's. */
    private static void newAvatar(Activity info, int button, boolean cropDone) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        info.findViewById(R.id.group_info_icon).performClick();
        Screens.settle(0.5);
        shadowOf(application).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        // Taking the request removes it from the queue, so the next call returns the crop request.
        Intent source = shadowOf(info).getNextStartedActivityForResult().intent;
        if (button == R.id.btn_take_photo) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, source.getAction());
            // The camera answers with no data Intent.
            shadowOf(info).receiveResult(source, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_PICK, source.getAction());
            File picture = new File(application.getCacheDir(), "group.jpg");
            // A 640 x 480 picture, bigger than the 190 x 190 crop, so the upload can be told apart
            // from it.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(picture));
            shadowOf(info).receiveResult(source, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        }
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        if (cropDone) {
            Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Plays the crop screen by writing its result to the output URI the app passed.
            Bitmap.createBitmap(190, 190, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90,
                    new FileOutputStream(output.getPath()));
        }
        // A cancelled crop writes no file.
        shadowOf(info).receiveResult(crop, cropDone ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        Screens.settle(1);
    }

    /** The group as the server keeps it. */
    private static JsonObject serverGroup(Activity info) throws Exception {
        // Reads the group straight from the server, not through the app's screens.
        String url = ApiConfig.API_BASE_URL + "/group/" + info.getIntent().getStringExtra("groupId")
                + "?userId=" + KYunHealthApplication.getInstance().getLoginId();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject().getAsJsonObject("detail");
        }
    }

    @Test
    public void theLeaderGivesTheGroupACroppedPhotoAsAvatar() throws Exception {
        // Camera and file access need these permissions and mounted external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity info = create("骑行群");
        Screens.settle(1);
        // Empties the queue of earlier requests, so newAvatar's first take is the avatar source
        // request.
        while (shadowOf(info).getNextStartedActivityForResult() != null) {
            // the screens opened on the way here
        }
        newAvatar(info, R.id.btn_take_photo, false); // the photo taken, the crop screen left
        // A cancelled crop leaves the avatar empty.
        assertEquals("", serverGroup(info).get("avatar").getAsString());
        newAvatar(info, R.id.btn_pick_photo, true);
        String avatar = serverGroup(info).get("avatar").getAsString();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(avatar).build()).execute()) {
            byte[] saved = response.body().bytes();
            // Width 190 shows that the cropped file was uploaded and not the 640-wide picture.
            assertEquals(190, BitmapFactory.decodeByteArray(saved, 0, saved.length).getWidth());
        }
    }

    @Test
    public void emptyNameAndUnknownCodeAreRefused() throws Exception {
        Activity create = Jobs.tap(myGroups("13800000000", "123456"), R.id.btn_my_group_create);
        Thread.sleep(1600);
        create.findViewById(R.id.crete_group).performClick();
        // The refusal comes at once, and no screen opens after it.
        assertEquals("请输入1-10位群组名称", Jobs.toast(0.1));
        assertTrue(Screens.await(1) == null);

        Activity join = Jobs.tap(myGroups("13900000000", "654321"), R.id.btn_my_group_join);
        // No group has this code.
        Jobs.type(join, R.id.join_numbers, "000000");
        Thread.sleep(1600);
        join.findViewById(R.id.join_query).performClick();
        assertEquals("邀请码无效", Jobs.toast(1));
    }
}
