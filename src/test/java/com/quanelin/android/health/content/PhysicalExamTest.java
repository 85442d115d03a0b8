package com.quanelin.android.health.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.quanelin.android.health.ApiConfig;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.AddTJReportActivity;
import com.quanelin.android.health.activity.ImageBucketChooseActivity;
import com.quanelin.android.health.activity.KYReportShowAcitity;
import com.quanelin.android.health.entity.ReportEntity;
import com.quanelin.android.health.utils.album.ImageItem;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import host.Jobs;
import host.Screens;
import in.srain.cube.views.ptr.PtrFrameLayout;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import server.HealthServer;

/** My physical exam (person tab), its report page: posting report photos, the report list, the photo viewer. */
@RunWith(RobolectricTestRunner.class)
public class PhysicalExamTest {

    /**
     * Each test gets a fresh folder for saved report images, removed after the test.
     */
    @Rule
    public TemporaryFolder sdcard = new TemporaryFolder();
    private Activity exam;

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
        // This path is static on the activity. It is set before any report screen opens so that
        // images are saved under this test's folder.
        AddTJReportActivity.imageSavePath = sdcard.getRoot() + "/vitacare/reportimage/";
    }

    private Activity reportTab() throws Exception {
        exam = Jobs.open(R.id.btn_main_person, R.id.rlayout_person_center_my_medical_report);
        ((ViewPager) exam.findViewById(R.id.view_pager_physical_exam)).setCurrentItem(2);
        Screens.settle(1.5);
        // the header closes at once: a reply that comes after the frames are stepped would leave its scroll running
        Screens.closeHeaderAtOnce(exam, R.id.ptr_frame_layout);
        return exam;
    }

    private Activity addReport() throws Exception {
        Activity add = Jobs.tap(reportTab(), R.id.rl_post_report);
        assertTrue(add instanceof AddTJReportActivity);
        return add;
    }

    private static void pickDate(Activity add, int year, int month, int day) {
        add.findViewById(R.id.editSelectTime).performClick();
        Screens.settle(0.2);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based: (2020, 0, 15) shows as "2020-01-15" and (2021, 2, 2) as
        // "2021-03-02".
        picker.getDatePicker().updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "确定"
        Screens.settle(1);
    }

    /** "+" in the grid, the album, and the picker's answer: pictures of the given sizes. */
    private static void pickPhotos(Activity add, int... sizes) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        GridView grid = (GridView) add.findViewById(R.id.mGridView);
        // "+" is always the last cell of the grid.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        Screens.settle(0.2);
        shadowOf(application).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        // The album screen is only started, not run. Its answer is handed straight to the report
        // screen below.
        Intent album = Screens.await(1);
        assertEquals(ImageBucketChooseActivity.class.getName(), album.getComponent().getClassName());
        ArrayList<ImageItem> chosen = new ArrayList<>();
        for (int size : sizes) {
            ImageItem item = new ImageItem();
            // Files are named by size, so sizes 40 and 80 make two different files, exam40.jpg and
            // exam80.jpg.
            item.imagePath = new File(application.getCacheDir(), "exam" + size + ".jpg").getPath();
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(item.imagePath));
            chosen.add(item);
        }
        // The picker's answer is fed back directly, with the items under "image_list".
        shadowOf(add).receiveResult(album, 101, new Intent().putExtra("image_list", chosen));
    }

    /** The screen under the one just closed comes back to the front. */
    private void backToExam() throws Exception {
        Instrumentation system = new Instrumentation();
        // Pause then resume, as when the screen on top closes. The frames then let whatever the
        // resume starts run to its end.
        system.callActivityOnPause(exam);
        system.callActivityOnResume(exam);
        frames(2);
    }

    /**
     * Runs the main looper as the screen draws its frames: the clock moves on with each task, so the pull-to-refresh
     * header's scroll, which posts itself again each frame, comes to its end (a plain idle would run it forever).
     */
    private static void frames(double seconds) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The loop is bounded by wall-clock time, while the shadow clock is what the screen sees.
        // That clock moves 16 ms, about one frame, when idle and 1 ms per task.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(main.isIdle() ? 16 : 1));
            if (main.isIdle()) {
                // Idle waits give real network replies on other threads time to post back to the
                // main looper.
                Thread.sleep(5);
            } else {
                main.runOneTask();
            }
        }
    }

    private ExpandableListView reports() {
        return (ExpandableListView) exam.findViewById(R.id.listview_glycosylated_hemoglobin);
    }

    /** A report of two photos posted from another phone; the user's id. */
    private static String postReport(String date, String remark) throws Exception {
        // The first element of the login result is the user's id.
        String userId = Screens.serverLogin("13800000000", "123456")[0];
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("userId", userId).addFormDataPart("date", date).addFormDataPart("remark", remark);
        for (int i = 0; i < 2; i++) {
            // Each photo is a single byte, 0 or 1, so the two stored files differ.
            body.addFormDataPart("physicalExamFile_" + i, "photo" + i + ".jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{(byte) i}));
        }
        // Posted to the server directly, without the app; the response is closed unread.
        new OkHttpClient().newCall(new Request.Builder().url(ApiConfig.API_BASE_URL + "/report/physical").post(body.build()).build()).execute().close();
        return userId;
    }

    private static byte[] download(String url) throws Exception {
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }

    @Test
    public void reportNeedsAPastDate() throws Exception {
        Activity add = addReport();
        Thread.sleep(1600);
        // With no date chosen, the date is checked before the photos.
        add.findViewById(R.id.bntUploadReport).performClick();
        assertEquals("请选择日期", Jobs.toast(0.1));

        Thread.sleep(1600);
        // 2099 is in the future and is refused. The later 2020 date is accepted.
        pickDate(add, 2099, 0, 15);
        assertEquals("请选择过去日期", Jobs.toast(0.1));

        pickDate(add, 2020, 0, 15);
        assertEquals("2020-01-15", Jobs.text(add, R.id.editSelectTime));
        Thread.sleep(1600);
        add.findViewById(R.id.bntUploadReport).performClick();
        // A valid date alone is not enough: at least one photo is needed.
        assertEquals("至少选一张照片！", Jobs.toast(0.1));
    }

    @Test
    public void photosPostedFromTheAlbumShowInTheReportList() throws Exception {
        Activity add = addReport();
        pickDate(add, 2020, 0, 15);
        pickPhotos(add, 40, 80);
        Jobs.type(add, R.id.editmessage, "年度体检");
        Thread.sleep(1600);
        add.findViewById(R.id.bntUploadReport).performClick();
        assertEquals("体检报告上传成功", Jobs.toast(2));
        // Closing the add screen and resuming the exam screen must reload the list with the new
        // report.
        add.finish();
        backToExam();

        ReportEntity report = (ReportEntity) reports().getExpandableListAdapter().getChild(0, 0);
        // The title is the date, a space, then the remark.
        assertEquals("2020-01-15 年度体检", report.getTitle());
        String[] photos = report.getPhotos().split(";");
        assertEquals(2, photos.length);
        // The two photos must be stored and served separately, not as one file twice.
        assertFalse(Arrays.equals(download(photos[0]), download(photos[1])));
    }

    @Test
    public void theViewerPagesTheReportsPhotosDetailsItsTitleAndDeletesIt() throws Exception {
        postReport("2021-03-02", "血常规");
        reportTab();
        // Flat position 1 is the first report, under the year header at position 0.
        reports().performItemClick(null, 1, 0);
        Activity viewer = Screens.next(2);
        assertTrue(viewer instanceof KYReportShowAcitity);
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.viewpager)).getAdapter().getCount());
        // Each photo page shows its place as "n/total".
        assertTrue(Screens.texts(viewer).containsAll(Arrays.asList("1/2", "2/2")));

        // The details page title starts with a space before the remark.
        assertEquals(" 血常规", Jobs.text(Jobs.tap(viewer, R.id.actionbar_plus), R.id.tv_title));

        viewer.findViewById(R.id.actionbar_plus_two).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog_confirm).performClick();
        assertEquals("删除成功!", Jobs.toast(1));
        assertTrue(viewer.isFinishing());
        backToExam();
        // Once the only report is deleted, the empty view shows.
        assertEquals(View.VISIBLE, exam.findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void aDateWithAReportAsksToOverwriteAndAFailedPostKeepsThePhotos() throws Exception {
        postReport("2021-03-02", "血常规");
        Activity add = addReport();
        pickDate(add, 2021, 2, 2);
        ConfirmDialog overwrite = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("当天体检报告已经存在,是否覆盖？", Jobs.text(overwrite.getWindow().getDecorView(), R.id.tv_confirm_dialog_message));
        // Cancelling the overwrite clears the chosen date.
        overwrite.findViewById(R.id.btn_confirm_dialog_cancel).performClick();
        assertEquals("", Jobs.text(add, R.id.editSelectTime));

        // no network while posting: the photos and the date stay for another try
        pickDate(add, 2020, 0, 15);
        pickPhotos(add, 40);
        // The outage starts after the picks, so only the upload fails. Both photo and date must
        // survive it.
        HealthServer.outage(true);
        add.findViewById(R.id.bntUploadReport).performClick();
        Screens.settle(1);
        assertEquals(1, AddTJReportActivity.imageAdapter.images.size());
        assertEquals("2020-01-15", Jobs.text(add, R.id.editSelectTime));

    }

    @Test
    public void aLinkOnTheReservePageOpensThatPage() throws Exception {
        exam = Jobs.open(R.id.btn_main_person, R.id.rlayout_person_center_my_medical_report);
        Screens.settle(1);
        WebView page = (WebView) exam.findViewById(R.id.wv_physical_reserve);
        // The reserve page loads the item list for the logged-in user's id.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/itemList.html?userId="));
        String item = "https://www.clinic-portal.example/survey/self-test/item.html?id=1";
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(item); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        });
        // A link inside the page loads in the same WebView.
        assertEquals(item, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aFailedListOrDeleteSaysSo() throws Exception {
        String userId = postReport("2021-03-02", "血常规");
        exam = Jobs.open(R.id.btn_main_person, R.id.rlayout_person_center_my_medical_report);
        // The outage comes before the switch to the report tab, so that tab's first list request
        // fails.
        Thread.sleep(1600);
        HealthServer.outage(true);
        ((ViewPager) exam.findViewById(R.id.view_pager_physical_exam)).setCurrentItem(2);
        assertEquals("网络请求失败", Jobs.toast(1.5));

        // the user pulls the list again once the network is back; the report is then deleted on another phone
        HealthServer.outage(false);
        // The header must close at once before the refresh, so the 2 s of frames end its scroll.
        Screens.closeHeaderAtOnce(exam, R.id.ptr_frame_layout);
        ((PtrFrameLayout) exam.findViewById(R.id.ptr_frame_layout)).autoRefresh();
        frames(2);
        reports().performItemClick(null, 1, 0);
        Activity viewer = Screens.next(2);
        // The report is deleted on the server under the viewer's "reportId". The viewer's own
        // delete then fails and it stays open.
        new OkHttpClient().newCall(new Request.Builder().url(ApiConfig.API_BASE_URL + "/report/physical/delete/" + viewer.getIntent().getStringExtra("reportId"))
                .post(new FormBody.Builder().add("userId", userId).build()).build()).execute().close();
        Thread.sleep(1600);
        viewer.findViewById(R.id.actionbar_plus_two).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog_confirm).performClick();
        assertEquals("删除失败!", Jobs.toast(1));
        assertFalse(viewer.isFinishing());
    }
}
