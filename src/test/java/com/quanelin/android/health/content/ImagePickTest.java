package com.quanelin.android.health.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.AddTJReportActivity;
import com.quanelin.android.health.activity.ImageBucketChooseActivity;
import com.quanelin.android.health.activity.ImageChooseActivity;
import com.quanelin.android.health.activity.ImageZoomActivity;
import com.quanelin.android.health.utils.album.ImageItem;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import host.Jobs;
import host.Screens;

/** Photos for a physical-exam report: picked from the phone's albums, looked at and deleted before the upload. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickTest {
    /**
     * This list is shared by the provider and the tests. Rows come back in the order they were
     * added, and setUp clears it before each test.
     */
    private static final List<Object[]> PHOTOS = new ArrayList<>();

    /** The phone's media store: the pictures on it, with their album. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Selection and order are ignored, so every picture comes back each time. Each row has
            // four values, so the app's projection must name four columns or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] photo : PHOTOS) {
                cursor.addRow(photo);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
        PHOTOS.clear();
        // Registered under the media store's authority, so the app's picture queries reach this
        // provider.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // With these permissions granted, the pickers and the camera button go ahead without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private static String photo(String album, int n) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + album + "/" + n + ".jpg");
        file.getParentFile().mkdirs();
        // A real 20×20 JPEG, so the file exists and can be decoded.
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(file));
        // The row holds the 1-based id, the path, the bucket id and the album name. For example,
        // the third picture added gets id "3". Pictures of one album share a bucket id, taken from
        // the name's hash.
        PHOTOS.add(new Object[]{String.valueOf(PHOTOS.size() + 1), file.getPath(), album.hashCode(), album});
        return file.getPath();
    }

    private static Activity addReport() throws Exception {
        Activity exam = Jobs.open(R.id.btn_main_person, R.id.rlayout_person_center_my_medical_report);
        ((ViewPager) exam.findViewById(R.id.view_pager_physical_exam)).setCurrentItem(2);
        Screens.settle(1);
        return Jobs.tap(exam, R.id.rl_post_report);
    }

    private static void tapItem(Activity on, int id, int position) {
        AdapterView<?> list = (AdapterView<?>) on.findViewById(id);
        // Clicks with no view, and the id is the same as the position.
        list.performItemClick(null, position, position);
    }

    /** "+" then "从相册选择", the given album, the given pictures, "确定": the pictures the report screen then holds. */
    private static List<ImageItem> pick(Activity add, int album, int... pictures) {
        // The "+" cell follows the pictures already held, so its position is the image count. With
        // two pictures, "+" is at 2.
        tapItem(add, R.id.mGridView, AddTJReportActivity.imageAdapter.images.size());
        Screens.settle(0.5);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        // The album screens are started for result and run here by hand. Results go back in
        // reverse order: chooser to albums, then albums to the report screen.
        ShadowActivity.IntentForResult albums = shadowOf(add).getNextStartedActivityForResult();
        Activity buckets = Screens.launch(albums.intent);
        assertTrue(buckets instanceof ImageBucketChooseActivity);
        tapItem(buckets, R.id.listview, album);
        ShadowActivity.IntentForResult images = shadowOf(buckets).getNextStartedActivityForResult();
        Activity choose = Screens.launch(images.intent);
        assertTrue(choose instanceof ImageChooseActivity);
        for (int picture : pictures) {
            tapItem(choose, R.id.gridview, picture);
        }
        choose.findViewById(R.id.finish_btn).performClick();
        shadowOf(buckets).receiveResult(images.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertTrue(buckets.isFinishing());
        shadowOf(add).receiveResult(albums.intent, shadowOf(buckets).getResultCode(), shadowOf(buckets).getResultIntent());
        Screens.settle(0.5);
        // This is the adapter's live list, so later deletes show in it.
        return AddTJReportActivity.imageAdapter.images;
    }

    private static void deleteShownPicture(Activity zoom) {
        zoom.findViewById(R.id.actionbar_plus).performClick();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_confirm_dialog_confirm).performClick();
    }

    @Test
    public void picturesPickedFromAnAlbumAreShownAndDeletedInTheZoomView() throws Exception {
        photo("Camera", 1);
        photo("Screenshots", 1);
        String second = photo("Camera", 2);
        String third = photo("Camera", 3);
        Activity add = addReport();
        // Album 0 holds only the Camera pictures, in the order added. Positions 1 and 2 are Camera
        // 2 and Camera 3, and the Screenshots picture is not among them.
        List<ImageItem> images = pick(add, 0, 1, 2);
        assertEquals(2, images.size());
        assertEquals(second, images.get(0).imagePath);
        assertEquals(third, images.get(1).imagePath);
        assertEquals(3, ((AdapterView<?>) add.findViewById(R.id.mGridView)).getAdapter().getCount()); // and "+"

        tapItem(add, R.id.mGridView, 0);
        Activity zoom = Screens.next(2);
        assertTrue(zoom instanceof ImageZoomActivity);
        // Deletes the picture on show, index 0. The viewer then shows the one left, and deleting
        // that closes it.
        deleteShownPicture(zoom);
        assertEquals(1, images.size());
        assertEquals(third, images.get(0).imagePath);
        deleteShownPicture(zoom);
        assertTrue(zoom.isFinishing());
        assertTrue(images.isEmpty());
    }

    @Test
    public void thePickerTakesOnlyWhatStillFitsAndNoPictureTwice() throws Exception {
        int[] all = new int[21];
        for (int i = 0; i < 21; i++) {
            photo("Camera", i);
            all[i] = i;
        }
        Activity add = addReport();
        // Pictures 0 and 1 go in first, so the second pick starts with two already held.
        assertEquals(2, pick(add, 0, 0, 1).size());

        // All 21 are tapped again, including the two already held. 18 fit: the 2 held plus 16 new,
        // with no path taken twice.
        List<ImageItem> images = pick(add, 0, all);
        assertEquals("最多选择18张图片", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        java.util.Set<String> paths = new java.util.HashSet<>();
        for (ImageItem image : images) {
            paths.add(image.imagePath);
        }
        // The set has as many paths as the list has items, so no picture appears twice.
        assertEquals(18, paths.size());
        assertEquals(18, images.size());
    }
}
