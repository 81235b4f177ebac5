/*
 * Drives the vault app through its own screens under Robolectric: each test seeds files on
 * external storage, rows in the MediaStore provider and records in the hidden photo and video
 * stores, then clicks through the dashboard, folder list, selection and full-screen screens and
 * checks which files moved, which rows and records exist and what the grid shows. setUp registers
 * a media provider, makes AsyncTasks run inline and empties the hidden folders; tearDown restores
 * the refusing flag and the executor. A started activity is only recorded, so a test reads its
 * intent, builds that screen itself and hands results back with returnResult. The private steps at
 * the end share grid lookups, colour sampling and permission answers.
 */
package com.alnerel.photovideohide;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnerel.photovideohide1.adapter.MediaGridAdapter;
import com.alnerel.photovideohide1.db.HiddenPhotoStore;
import com.alnerel.photovideohide1.db.HiddenVideoStore;
import com.alnerel.photovideohide1.drawable.ImageDrawable;
import com.alnerel.photovideohide1.imageloader.ImageLoader;
import com.alnerel.photovideohide1.model.BucketItem;
import com.alnerel.photovideohide1.request.RequestListener;
import com.alnerel.photovideohide1.target.ImageTarget;
import com.alnerel.photovideohide1.utils.PermissionCodes;
import com.alnerel.photovideohide1.z.AdConfig;
import com.android.providers.media.MediaProvider;
import com.hidegallery.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** The vault's jobs, each run from its start through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class VaultJobsTest {

    /**
     * Test pictures are painted in one of these colours so a file or thumbnail can be told apart
     * by its centre pixel; write treats 0 separately and paints nothing.
     */
    private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;
    // placeholder (background_drawable) and error (app_install_default) colours
    private static final int GREY = 0xFFBDBDBD, BLUE_GREY = 0xFF78909C;
    /**
     * Image and video tables of the external volume, used both to seed rows and to count what
     * remains after a job.
     */
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    @Before
    public void setUp() {
        // Registered again for every test; tests that need refusing behaviour register
        // RefusingMediaProvider over it afterwards.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        TestSupport.runTasksInline();
        // The hidden folders are fixed for the whole run: start each test with them empty.
        for (String dir : new String[]{AdConfig.HIDDEN_PHOTO_DIR, AdConfig.HIDDEN_VIDEO_DIR}) {
            File folder = new File(dir);
            // Creating the folder first makes listFiles return an array rather than null when the
            // folder did not exist yet.
            folder.mkdirs();
            for (File f : folder.listFiles()) {
                f.delete();
            }
        }
    }

    @After
    public void tearDown() {
        // The flag is static, so one left on would make every later provider refuse.
        RefusingMediaProvider.refusing = false;
        // Clears the executor override, including the queueing one a test may have installed.
        TestSupport.resetTasks();
    }

    // ---- jobs ----

    @Test
    public void firstStartAsksForStorageAndGrantCreatesFolderAndReloadsGrid() throws Exception {
        // the worker is busy (thumbnails queue on the same executor): both loads run after the grant
        ArrayList<Runnable> queued = new ArrayList<>();
        // Tasks are only collected here, so nothing the dashboard starts during setup runs until
        // the loop below runs them.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        // setUp left the folder empty, so the delete succeeds and the later isDirectory check
        // shows the folder is made on the grant path.
        new File(AdConfig.HIDDEN_PHOTO_DIR).delete();
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        TestSupport.idle();
        // Storage was never granted in this test, so the dashboard asks for it as it starts.
        ShadowActivity.PermissionsRequest request = shadowOf(dashboard).getLastRequestedPermission();
        assertEquals(PermissionCodes.REQUEST_STORAGE, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)));
        assertFalse(new File(AdConfig.HIDDEN_PHOTO_DIR).exists());
        assertEquals(0, grid(dashboard).getCount());

        // Written before the grant so the reload after granting must list it; the video folder
        // exists since setUp made it.
        File video = write(new File(AdConfig.HIDDEN_VIDEO_DIR, "v.mp4"), 0);
        answer(dashboard, true);
        // An index loop rather than for-each: a task that queues further tasks onto the list gets
        // those run too, where a for-each over the growing list would throw
        // ConcurrentModificationException.
        for (int i = 0; i < queued.size(); i++) {
            queued.get(i).run();
        }
        TestSupport.idle();
        assertTrue(new File(AdConfig.HIDDEN_PHOTO_DIR).isDirectory());
        // The grid's items are path strings, so the single item is compared with the video's path.
        assertEquals(1, grid(dashboard).getCount());
        assertEquals(video.getPath(), grid(dashboard).getItemAtPosition(0));
    }

    @Test
    public void hidePhotosFromTheGalleryFolderList() throws Exception {
        File trip = new File(Environment.getExternalStorageDirectory(), "DCIM/Trip");
        File clips = new File(Environment.getExternalStorageDirectory(), "Movies/Clips");
        // datetaken sets the order: in Trip b (3000) is newer than a (1000), so b is listed first
        // and is the folder's thumbnail (GREEN); Clips holds one image (2000) and one video
        // (4000), which get a cell each.
        File a = addToGallery(write(new File(trip, "a.jpg"), RED), 1000, IMAGES);
        File b = addToGallery(write(new File(trip, "b.jpg"), GREEN), 3000, IMAGES);
        addToGallery(write(new File(clips, "c.jpg"), BLUE), 2000, IMAGES);
        addToGallery(write(new File(clips, "v.mp4"), 0), 4000, VIDEOS);
        DashBoardActivity dashboard = dashboard();

        // The plus button starts the folder picker; the test builds that screen from the recorded
        // intent.
        dashboard.findViewById(R.id.ic_menu_pluse).performClick();
        Intent pickIntent = started(SelectionPhotoVideoActivity.class);
        SelectionPhotoVideoActivity folders = Robolectric.buildActivity(SelectionPhotoVideoActivity.class, pickIntent).setup().get();
        TestSupport.idle();
        // image folders first (the video is the newest file), one cell per folder and kind
        assertEquals(Arrays.asList("Trip (2)", "Clips (1)", "Clips (1)"), Arrays.asList(label(folders, 0), label(folders, 1), label(folders, 2)));
        assertEquals(GREEN, pixel(cell(folders, 0), R.id.imageViewFromMediaChooserBucketRowView));
        assertEquals(BLUE, pixel(cell(folders, 1), R.id.imageViewFromMediaChooserBucketRowView));
        // The third cell is the Clips video bucket, marked by isImage being false.
        assertFalse(((BucketItem) grid(folders).getItemAtPosition(2)).isImage);

        // performItemClick runs the grid's item-click listener as a tap would, which starts the
        // bucket's selection screen with the bucket name.
        clickItem(folders, 0);
        Intent photosIntent = started(SelectionPhotosActivity.class);
        assertEquals("Trip", photosIntent.getStringExtra("name"));
        SelectionPhotosActivity photos = Robolectric.buildActivity(SelectionPhotosActivity.class, photosIntent).setup().get();
        TestSupport.idle();
        // Newest first: b (3000) before a (1000).
        assertEquals(Arrays.asList(b.getPath(), a.getPath()), items(photos));

        // Unlock with nothing selected only shows a toast and hides nothing.
        photos.findViewById(R.id.ic_menu_unlock).performClick();
        assertEquals(text(R.string.msg_select_at_least_one_photo), ShadowToast.getTextOfLatestToast());
        photos.findViewById(R.id.ic_menu_select_all).performClick();
        assertEquals(2, checkedCells(photos));
        // A second select-all press clears every check rather than leaving them on.
        photos.findViewById(R.id.ic_menu_select_all).performClick();
        assertEquals(0, checkedCells(photos));
        // Cell 0 is b, so only b is hidden and a stays in the gallery.
        cell(photos, 0).performClick();
        assertEquals(1, checkedCells(photos));
        assertEquals(1, ((MediaGridAdapter) grid(photos).getAdapter()).getSelectedCount());
        photos.findViewById(R.id.ic_menu_unlock).performClick();
        TestSupport.idle();

        // The hidden copy keeps its name in the hidden photo folder; b's MediaStore row is gone
        // while a's stays, and only b gets a record of its original path.
        File hidden = new File(AdConfig.HIDDEN_PHOTO_DIR, "b.jpg");
        assertTrue(hidden.exists() && !b.exists() && a.exists());
        assertEquals(0, rows(IMAGES, b));
        assertEquals(1, rows(IMAGES, a));
        assertEquals(b.getPath(), originalPath(true, "b.jpg"));
        assertNull(originalPath(true, "a.jpg"));
        // RESULT_OK is what the callers react to: the folder list finishes on it and the dashboard
        // reloads its grid.
        assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
        assertTrue(photos.isFinishing());

        // Results are passed back by hand, photos to folder list first, then folder list to
        // dashboard, in the order the screens were started.
        TestSupport.returnResult(folders, photosIntent, shadowOf(photos).getResultCode(), null);
        assertTrue(folders.isFinishing());
        TestSupport.returnResult(dashboard, pickIntent, shadowOf(folders).getResultCode(), null);
        TestSupport.idle();
        assertEquals(Arrays.asList(hidden.getPath()), items(dashboard));
        // The dashboard thumbnail is GREEN because the hidden file is b.
        assertEquals(GREEN, pixel(cell(dashboard, 0), R.id.thumbnailImageView));
    }

    @Test
    public void hideVideosFromAVideoFolder() throws Exception {
        File clips = new File(Environment.getExternalStorageDirectory(), "Movies/Clips");
        addToGallery(write(new File(clips, "c.jpg"), BLUE), 2000, IMAGES);
        File video = addToGallery(write(new File(clips, "v.mp4"), 0), 1000, VIDEOS);
        // This test builds the folder list directly without the dashboard, so storage is granted
        // here.
        TestSupport.grantStorage();
        SelectionPhotoVideoActivity folders = Robolectric.buildActivity(SelectionPhotoVideoActivity.class).setup().get();
        TestSupport.idle();
        // One image cell and one video cell for Clips; the video cell is at index 1.
        assertEquals(2, grid(folders).getCount());
        clickItem(folders, 1);
        Intent videosIntent = started(SelectionVideosActivity.class);
        assertEquals("Clips", videosIntent.getStringExtra("name"));

        SelectionVideosActivity videos = Robolectric.buildActivity(SelectionVideosActivity.class, videosIntent).setup().get();
        TestSupport.idle();
        assertEquals(Arrays.asList(video.getPath()), items(videos));
        // Select-all then unlock hides the folder's one video.
        videos.findViewById(R.id.ic_menu_select_all).performClick();
        videos.findViewById(R.id.ic_menu_unlock).performClick();
        TestSupport.idle();
        assertTrue(new File(AdConfig.HIDDEN_VIDEO_DIR, "v.mp4").exists());
        assertFalse(video.exists());
        // The video's row is deleted from the video table and its record keeps the original path.
        assertEquals(0, rows(VIDEOS, video));
        assertEquals(video.getPath(), originalPath(false, "v.mp4"));
        assertEquals(Activity.RESULT_OK, shadowOf(videos).getResultCode());
    }

    @Test
    public void cameraPhotoGoesStraightIntoTheVault() throws Exception {
        TestSupport.grantStorage();
        ActivityController<DashBoardActivity> controller = Robolectric.buildActivity(DashBoardActivity.class).setup();
        controller.get().findViewById(R.id.ic_menu_camera).performClick();
        Intent camera = TestSupport.nextStarted();
        // The camera is asked to write to a content uri under the app's own authority rather than
        // a file uri.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.hidegallery.provider", output.getAuthority());

        // the camera app writes the picture through the uri it was given
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(RED);
        // Writing through the resolver reaches the file the provider maps the uri to.
        try (OutputStream out = controller.get().getContentResolver().openOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The uri's path is taken as the photo's path on disk and its last segment as the name it
        // keeps in the vault.
        String taken = output.getPath();
        String name = new File(taken).getName();
        // the dashboard is recreated while the camera app is in front
        DashBoardActivity dashboard = controller.recreate().get();
        TestSupport.returnResult(dashboard, camera, Activity.RESULT_OK, null);
        TestSupport.idle();
        // The original is gone, the hidden copy has the same name and its record holds the path it
        // was taken at.
        assertFalse(new File(taken).exists());
        File hidden = new File(AdConfig.HIDDEN_PHOTO_DIR, name);
        assertTrue(hidden.exists());
        assertEquals(taken, originalPath(true, name));
        assertEquals(Arrays.asList(hidden.getPath()), items(dashboard));

        // the camera app came back without a picture
        dashboard.findViewById(R.id.ic_menu_camera).performClick();
        // A second shot whose uri was never written to: RESULT_OK alone is not enough and the app
        // shows a toast.
        TestSupport.returnResult(dashboard, TestSupport.nextStarted(), Activity.RESULT_OK, null);
        assertEquals(text(R.string.msg_picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dashboardSelectionSelectsAllUnhidesDeletesAndHomeLeavesIt() throws Exception {
        File saved = new File(Environment.getExternalStorageDirectory(), "Pictures/Saved");
        // Photo and video are placed straight in the vault with records pointing into
        // Pictures/Saved.
        File photo = hide(true, "p.jpg", new File(saved, "p.jpg"), RED);
        File video = hide(false, "v.mp4", new File(saved, "v.mp4"), 0);
        DashBoardActivity dashboard = dashboard();
        // Hidden photos are listed before hidden videos.
        assertEquals(Arrays.asList(photo.getPath(), video.getPath()), items(dashboard));

        // A long click enters selection mode; the following click checks the cell.
        cell(dashboard, 0).performLongClick();
        cell(dashboard, 0).performClick();
        assertEquals(1, checkedCells(dashboard));
        dashboard.findViewById(R.id.ic_menu_select_all).performClick();
        assertEquals(2, checkedCells(dashboard));
        // A second select-all press clears every check, yet the selection toolbar stays, as the
        // next assertion shows.
        dashboard.findViewById(R.id.ic_menu_select_all).performClick();
        assertEquals(0, checkedCells(dashboard));
        assertToolbar(dashboard, true);
        // Choosing Home in the drawer is what leaves selection mode here.
        clickDrawerItem(dashboard, R.string.lbl_home);
        assertToolbar(dashboard, false);

        cell(dashboard, 0).performLongClick();
        cell(dashboard, 0).performClick();
        // Unhiding moves the photo back to its recorded path, inserts a MediaStore row for it,
        // drops its record and returns the toolbar to normal.
        dashboard.findViewById(R.id.ic_menu_unlock).performClick();
        TestSupport.idle();
        File back = new File(saved, "p.jpg");
        assertTrue(back.exists() && !photo.exists());
        assertEquals(1, rows(IMAGES, back));
        assertNull(originalPath(true, "p.jpg"));
        assertEquals(Arrays.asList(video.getPath()), items(dashboard));
        assertToolbar(dashboard, false);

        cell(dashboard, 0).performLongClick();
        cell(dashboard, 0).performClick();
        // Delete asks for confirmation first, so the file still exists until OK is pressed.
        dashboard.findViewById(R.id.ic_menu_delete).performClick();
        assertTrue(video.exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        TestSupport.idle();
        // Deleting from the vault removes the file and its record.
        assertFalse(video.exists());
        assertNull(originalPath(false, "v.mp4"));
        assertEquals(0, grid(dashboard).getCount());
    }

    @Test
    public void fullScreenViewerOpensAtTheTappedItemPagesAndTogglesBars() throws Exception {
        File photo = hide(true, "p.jpg", new File(Environment.getExternalStorageDirectory(), "DCIM/p.jpg"), RED);
        File video = hide(false, "v.mp4", new File(Environment.getExternalStorageDirectory(), "DCIM/v.mp4"), 0);
        DashBoardActivity dashboard = dashboard();
        // Cell 0 is the photo; the viewer gets the whole list and the tapped position.
        cell(dashboard, 0).performClick();
        Intent viewIntent = started(FullScreenViewActivity.class);
        assertEquals(Arrays.asList(photo.getPath(), video.getPath()), viewIntent.getSerializableExtra("MediaObjects"));
        assertEquals(0, viewIntent.getIntExtra("Position", -1));

        FullScreenViewActivity viewer = Robolectric.buildActivity(FullScreenViewActivity.class, viewIntent).setup().get();
        TestSupport.idle();
        // Page 0 is the photo: its picture is RED and the play button is hidden.
        View page = currentPage(viewer);
        assertEquals(RED, pixel(page, R.id.fullScreenImageView));
        assertEquals(View.GONE, page.findViewById(R.id.videoImageView).getVisibility());

        View top = viewer.findViewById(R.id.ll_top_back), bottom = viewer.findViewById(R.id.ll_bottom_options);
        // Each tap toggles the top and bottom bars, first on, then off.
        tap(page.findViewById(R.id.fullScreenImageView));
        assertTrue(top.getVisibility() == View.VISIBLE && bottom.getVisibility() == View.VISIBLE);
        tap(page.findViewById(R.id.fullScreenImageView));
        assertTrue(top.getVisibility() == View.GONE && bottom.getVisibility() == View.GONE);

        // Swiping left shows page 1, the video, whose play button is visible.
        swipeLeft(viewer.findViewById(R.id.pager));
        page = currentPage(viewer);
        assertEquals(View.VISIBLE, page.findViewById(R.id.videoImageView).getVisibility());
        // The play button starts an outside player with the hidden file's path and a video type.
        page.findViewById(R.id.videoImageView).performClick();
        Intent play = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(video.getPath(), play.getData().getPath());
    }

    @Test
    public void fullScreenDeleteAndUnhideActOnTheShownPage() throws Exception {
        File original = new File(Environment.getExternalStorageDirectory(), "DCIM/Old/p.jpg");
        File photo = hide(true, "p.jpg", original, RED);
        File video = hide(false, "v.mp4", new File(Environment.getExternalStorageDirectory(), "DCIM/v.mp4"), 0);
        File video2 = hide(false, "w.mp4", new File(Environment.getExternalStorageDirectory(), "DCIM/w.mp4"), 0);
        DashBoardActivity dashboard = dashboard();
        // Order is photo, v, w, so cell 1 opens the viewer on v.
        cell(dashboard, 1).performClick();
        Intent viewIntent = started(FullScreenViewActivity.class);
        FullScreenViewActivity viewer = Robolectric.buildActivity(FullScreenViewActivity.class, viewIntent).setup().get();
        TestSupport.idle();

        // Deleting v leaves index 1 on screen, which now holds w.
        viewer.findViewById(R.id.ic_menu_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        TestSupport.idle();
        // the viewer stays in place, on the next file, and its page still plays the video
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
        currentPage(viewer).findViewById(R.id.videoImageView).performClick();
        assertEquals(Intent.ACTION_VIEW, TestSupport.nextStarted().getAction());
        // Deleting w as well leaves only the photo, which the current page then shows.
        viewer.findViewById(R.id.ic_menu_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        TestSupport.idle();
        assertFalse(video.exists() || video2.exists());
        assertTrue(photo.exists());
        assertNull(originalPath(false, "v.mp4"));
        // Deleting sets RESULT_OK so the dashboard reloads when the viewer returns.
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals(RED, pixel(currentPage(viewer), R.id.fullScreenImageView));

        viewer.findViewById(R.id.ic_menu_unlock).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Unlock asks for confirmation with its own message before moving anything.
        assertEquals(text(R.string.msg_unlock_photo_video), ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.findViewById(R.id.ok).performClick();
        TestSupport.idle();
        // The photo goes back to its recorded path with a MediaStore row and no record; with
        // nothing left the viewer finishes.
        assertTrue(original.exists() && !photo.exists());
        assertEquals(1, rows(IMAGES, original));
        assertNull(originalPath(true, "p.jpg"));
        assertTrue(viewer.isFinishing());

        TestSupport.returnResult(dashboard, viewIntent, shadowOf(viewer).getResultCode(), null);
        TestSupport.idle();
        // Handing back the viewer's result reloads the dashboard, now empty.
        assertEquals(0, grid(dashboard).getCount());
    }

    // ---- rules the jobs rest on ----

    @Test
    public void deniedStorageToastsAddAndCameraAskAgainThenSettingsDialog() {
        // No storage grant here, so the dashboard asks as it starts and the denial brings the
        // toast.
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        TestSupport.idle();
        answer(dashboard, false);
        assertEquals(text(R.string.error_not_allow_read_write_permission), ShadowToast.getTextOfLatestToast());

        // the user refused once: with a rationale, add and camera ask again and go on once granted
        shadowOf(dashboard.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        dashboard.findViewById(R.id.ic_menu_pluse).performClick();
        // With a rationale the plus button asks again under its own request code, and the grant
        // continues straight into the folder picker.
        assertEquals(PermissionCodes.REQUEST_SELECT_MEDIA, shadowOf(dashboard).getLastRequestedPermission().requestCode);
        answer(dashboard, true);
        started(SelectionPhotoVideoActivity.class);

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        dashboard.findViewById(R.id.ic_menu_camera).performClick();
        // The camera button asks under another code, and the grant goes on to start the camera.
        assertEquals(PermissionCodes.REQUEST_CAMERA, shadowOf(dashboard).getLastRequestedPermission().requestCode);
        answer(dashboard, true);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, TestSupport.nextStarted().getAction());

        // no rationale after the first request: the dialog explains and opens the app's settings
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        shadowOf(dashboard.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        dashboard.findViewById(R.id.ic_menu_pluse).performClick();
        // With no rationale the app does not ask again but shows a dialog whose positive button
        // opens the app's details page in Settings.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(text(R.string.msg_permission_settings), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        Intent settings = TestSupport.nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.hidegallery", settings.getDataString());
    }

    @Test
    public void cameraAppReturningOnlyAMediaUriStillHidesThatPhoto() throws Exception {
        // Registered over the normal provider; with refusing still false it behaves like
        // MediaProvider.
        Robolectric.setupContentProvider(RefusingMediaProvider.class, "media");
        DashBoardActivity dashboard = dashboard();
        dashboard.findViewById(R.id.ic_menu_camera).performClick();
        Intent camera = TestSupport.nextStarted();
        File shot = write(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/shot.jpg"), RED);
        // The camera here hands back only the row's uri as the result data, so the app must find
        // the file through that row.
        Uri row = dashboard.getContentResolver().insert(IMAGES, values(shot, 5000));
        TestSupport.returnResult(dashboard, camera, Activity.RESULT_OK, new Intent().setData(row));
        TestSupport.idle();
        assertTrue(new File(AdConfig.HIDDEN_PHOTO_DIR, "shot.jpg").exists());
        // The shot's row is removed and the hidden copy keeps its name.
        assertEquals(0, rows(IMAGES, shot));
        assertEquals(shot.getPath(), originalPath(true, "shot.jpg"));

        // a second shot of the same name, while the media database refuses the delete
        dashboard.findViewById(R.id.ic_menu_camera).performClick();
        camera = TestSupport.nextStarted();
        // The same path is overwritten with a GREEN picture and gets a new row.
        row = dashboard.getContentResolver().insert(IMAGES, values(write(shot, GREEN), 6000));
        RefusingMediaProvider.refusing = true;
        TestSupport.returnResult(dashboard, camera, Activity.RESULT_OK, new Intent().setData(row));
        TestSupport.idle();
        // The earlier RED copy is kept; the new one takes the name 1_shot.jpg with its own record,
        // though the row delete threw.
        assertEquals(RED, fileColor(new File(AdConfig.HIDDEN_PHOTO_DIR, "shot.jpg")));
        assertEquals(GREEN, fileColor(new File(AdConfig.HIDDEN_PHOTO_DIR, "1_shot.jpg")));
        assertEquals(shot.getPath(), originalPath(true, "1_shot.jpg"));
    }

    @Test
    public void dashboardUnhideOfUnrecordedFileGoesToStorageRootAndLastDeselectLeavesSelection() throws Exception {
        File recorded = hide(true, "r.jpg", new File(Environment.getExternalStorageDirectory(), "DCIM/r.jpg"), RED);
        // A file put in the vault with no record of where it came from.
        File stray = write(new File(AdConfig.HIDDEN_PHOTO_DIR, "s.png"), BLUE);
        DashBoardActivity dashboard = dashboard();
        cell(dashboard, 0).performLongClick();
        cell(dashboard, 0).performClick();
        // Unchecking the only checked cell leaves selection mode, as the toolbar check shows.
        cell(dashboard, 0).performClick();
        assertToolbar(dashboard, false);

        cell(dashboard, 0).performLongClick();
        cell(dashboard, 0).performClick();
        // Both files are selected, so one unlock restores both.
        cell(dashboard, 1).performClick();
        dashboard.findViewById(R.id.ic_menu_unlock).performClick();
        TestSupport.idle();
        assertFalse(recorded.exists() || stray.exists());
        // The recorded file goes back to its recorded path and the unrecorded one to the storage
        // root.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/r.jpg").exists());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "s.png").exists());
        assertEquals(0, grid(dashboard).getCount());
    }

    @Test
    public void hidingAndUnhidingReplaceNoFileAndOutlastARefusingMediaDatabase() throws Exception {
        Robolectric.setupContentProvider(RefusingMediaProvider.class, "media");
        File root = Environment.getExternalStorageDirectory();
        // Earlier vault entries already named a.jpg and v.mp4, with records pointing elsewhere.
        File earlier = hide(true, "a.jpg", new File(root, "DCIM/Old/a.jpg"), RED);
        File earlierVideo = hide(false, "v.mp4", new File(root, "Movies/v.mp4"), 0);
        File a = addToGallery(write(new File(root, "DCIM/Trip/a.jpg"), GREEN), 1000, IMAGES);
        // Two gallery files named a.jpg in two folders both named Trip, so hiding the Trip bucket
        // takes both; the BLUE one is newer.
        File other = addToGallery(write(new File(root, "Pictures/Trip/a.jpg"), BLUE), 2000, IMAGES);
        File video = addToGallery(write(new File(root, "Movies/Clips/v.mp4"), 0), 1000, VIDEOS);
        // From here every row delete throws and every insert gives no row.
        RefusingMediaProvider.refusing = true;
        hideAll(SelectionPhotosActivity.class, "Trip");
        hideAll(SelectionVideosActivity.class, "Clips");
        // same names get names of their own, each with its record, though the deletes were refused
        assertEquals(RED, fileColor(earlier));
        // The newer BLUE file, listed first, takes 1_a.jpg and the GREEN one 2_a.jpg, each with
        // its own record, while the earlier a.jpg stays RED.
        assertEquals(BLUE, fileColor(new File(AdConfig.HIDDEN_PHOTO_DIR, "1_a.jpg")));
        assertEquals(other.getPath(), originalPath(true, "1_a.jpg"));
        assertEquals(a.getPath(), originalPath(true, "2_a.jpg"));
        assertEquals(video.getPath(), originalPath(false, "1_v.mp4"));
        // The earlier video's file and record are untouched by the new 1_v.mp4.
        assertTrue(earlierVideo.exists());
        assertEquals(new File(root, "Movies/v.mp4").getPath(), originalPath(false, "v.mp4"));

        // unhiding beside a new file of the same name keeps both; refused inserts stop nothing
        File newer = write(new File(root, "DCIM/Old/a.jpg"), GREEN);
        // The viewer is built from a one-item list holding the earlier a.jpg.
        Intent view = new Intent().putExtra("MediaObjects", new ArrayList<>(Arrays.asList(earlier.getPath())));
        FullScreenViewActivity viewer = Robolectric.buildActivity(FullScreenViewActivity.class, view).setup().get();
        viewer.findViewById(R.id.ic_menu_unlock).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        TestSupport.idle();
        // The newer file keeps its GREEN content and the restored one comes back beside it as
        // 1_a.jpg.
        assertEquals(GREEN, fileColor(newer));
        assertEquals(RED, fileColor(new File(root, "DCIM/Old/1_a.jpg")));
        // A file now sits at the earlier video's recorded path, so its restore must not replace
        // it.
        write(new File(root, "Movies/v.mp4"), 0);
        DashBoardActivity dashboard = dashboard();
        // The long click enters selection mode so select-all can check every cell.
        cell(dashboard, 0).performLongClick();
        dashboard.findViewById(R.id.ic_menu_select_all).performClick();
        dashboard.findViewById(R.id.ic_menu_unlock).performClick();
        TestSupport.idle();
        assertEquals(0, grid(dashboard).getCount());
        // The names the remaining files came back under, each beside its recorded original.
        for (String back : new String[]{"Pictures/Trip/1_a.jpg", "DCIM/Trip/2_a.jpg", "Movies/Clips/1_v.mp4", "Movies/v.mp4", "Movies/1_v.mp4"}) {
            assertTrue(back, new File(root, back).exists());
        }
    }

    /** The phone's media database refusing the app's changes: deletes throw, inserts give no row. */
    public static class RefusingMediaProvider extends MediaProvider {
        /**
         * Static so tests can switch the provider Robolectric created without a handle to it.
         */
        static boolean refusing;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A null insert means no row is created for the file.
            return refusing ? null : super.insert(uri, values);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            if (refusing) {
                // Every delete throws while refusing is on, so a hide that needs the row removed
                // meets an exception.
                throw new SecurityException("refused");
            }
            return super.delete(uri, selection, selectionArgs);
        }
    }

    @Test
    public void photoAndVideoStoresKeepTheirOwnRecords() {
        HiddenPhotoStore photos = new HiddenPhotoStore(TestSupport.app());
        HiddenVideoStore videos = new HiddenVideoStore(TestSupport.app());
        try {
            // The same hidden name in both stores, with different original paths.
            photos.addHiddenFile("x.jpg", "/sdcard/DCIM/x.jpg");
            videos.addHiddenFile("x.jpg", "/sdcard/Movies/x.jpg");
            photos.deleteByName("x.jpg");
            assertNull(photos.getOriginalPath("x.jpg"));
            // Deleting from the photo store leaves the video record in place.
            assertEquals("/sdcard/Movies/x.jpg", videos.getOriginalPath("x.jpg"));
        } finally {
            // Both stores are closed in finally so a failed assertion does not leave them open.
            photos.close();
            videos.close();
        }
    }

    @Test
    public void imageLoaderShowsTheNewestRequestAndTheErrorDrawableOnFailure() throws Exception {
        String picture = "file://" + write(new File(Environment.getExternalStorageDirectory(), "g.png"), GREEN).getPath();
        String video = "file://" + write(new File(Environment.getExternalStorageDirectory(), "v.mp4"), 0).getPath();
        final ArrayList<String> told = new ArrayList<>();
        RequestListener<String, ImageDrawable> listener = new RequestListener<String, ImageDrawable>() {
            public boolean onException(Exception e, String model, ImageTarget<ImageDrawable> target, boolean first) {
                told.add("failed " + model);
                return false;
            }

            public boolean onResourceReady(ImageDrawable d, String model, ImageTarget<ImageDrawable> target, boolean cached, boolean first) {
                told.add("ready " + model);
                return false;
            }
        };
        ImageView view = new ImageView(TestSupport.app());
        // Both requests target the same view; the second one replaces the first.
        ImageLoader.with(TestSupport.app()).load(picture).listener(listener).into(view);
        ImageLoader.with(TestSupport.app()).load(video).listener(listener)
                .placeholder(R.drawable.background_drawable).error(R.drawable.app_install_default).into(view);
        // Before the looper runs, the second request's placeholder is already showing.
        assertEquals(GREY, color(view.getDrawable()));
        TestSupport.idle();
        // the older request is dropped; the newer one, a video with no frame, shows its error drawable
        assertEquals(BLUE_GREY, color(view.getDrawable()));
        // Only the video request reports, as a failure; the dropped picture request reports
        // nothing.
        assertEquals(Arrays.asList("failed " + video), told);

        // A fresh request with centerCrop loads the picture and sets the view's scale type.
        ImageLoader.with(TestSupport.app()).load(picture).listener(listener).centerCrop().into(view);
        TestSupport.idle();
        assertEquals(GREEN, color(view.getDrawable()));
        assertEquals(ImageView.ScaleType.CENTER_CROP, view.getScaleType());
        // Index 1 because the earlier failure is entry 0.
        assertEquals("ready " + picture, told.get(1));
    }

    // ---- steps ----

    private static DashBoardActivity dashboard() {
        // Granted before the dashboard starts so it loads at once instead of asking.
        TestSupport.grantStorage();
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        // Lets the grid's first load land before the caller reads it.
        TestSupport.idle();
        return dashboard;
    }

    /** A picture file of one colour (color 0: a file no decoder reads, as a video stand-in). */
    private static File write(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            if (color == 0) {
                out.write(new byte[]{1, 2, 3});
            } else {
                // A 16x16 PNG filled with one colour, so its centre pixel (8, 8) is that colour.
                Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(color);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return file;
    }

    private static ContentValues values(File file, long taken) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        // datetaken is what the tests vary to set the order files are listed in.
        values.put("datetaken", taken);
        return values;
    }

    private static File addToGallery(File file, long taken, Uri table) {
        // Only a row is inserted; the file must be written beforehand.
        TestSupport.app().getContentResolver().insert(table, values(file, taken));
        return file;
    }

    /** A file already in the vault, recorded with its original path. */
    private static File hide(boolean photo, String name, File original, int color) throws Exception {
        // The file is written straight into the hidden folder and recorded, without going through
        // the app's hide path.
        File file = write(new File(photo ? AdConfig.HIDDEN_PHOTO_DIR : AdConfig.HIDDEN_VIDEO_DIR, name), color);
        if (photo) {
            HiddenPhotoStore store = new HiddenPhotoStore(TestSupport.app());
            store.addHiddenFile(name, original.getPath());
            store.close();
        } else {
            HiddenVideoStore store = new HiddenVideoStore(TestSupport.app());
            store.addHiddenFile(name, original.getPath());
            store.close();
        }
        return file;
    }

    /** Selects every file of the bucket on a selection screen and hides them. */
    private static void hideAll(Class<? extends Activity> screen, String bucket) {
        // Only the bucket name is passed, which is all the selection screens need to list that
        // folder.
        Activity activity = Robolectric.buildActivity(screen, new Intent().putExtra("name", bucket)).setup().get();
        TestSupport.idle();
        activity.findViewById(R.id.ic_menu_select_all).performClick();
        activity.findViewById(R.id.ic_menu_unlock).performClick();
        TestSupport.idle();
    }

    private static int fileColor(File file) {
        // Decodes the file and samples its centre pixel; a file no decoder reads gives a drawable
        // with no bitmap.
        return color(new BitmapDrawable(null, BitmapFactory.decodeFile(file.getPath())));
    }

    private static String originalPath(boolean photo, String name) {
        if (photo) {
            HiddenPhotoStore store = new HiddenPhotoStore(TestSupport.app());
            try {
                return store.getOriginalPath(name);
            } finally {
                store.close();
            }
        }
        HiddenVideoStore store = new HiddenVideoStore(TestSupport.app());
        try {
            return store.getOriginalPath(name);
        } finally {
            store.close();
        }
    }

    private static int rows(Uri table, File file) {
        // Counts rows whose DATA column equals the file's path; 0 means the row is gone.
        try (Cursor cursor = TestSupport.app().getContentResolver().query(table, null,
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getPath()}, null)) {
            return cursor.getCount();
        }
    }

    private static String text(int id) {
        return TestSupport.app().getString(id);
    }

    private static Intent started(Class<?> type) {
        // Takes the intent off the queue, so each started activity can be read once.
        Intent intent = TestSupport.nextStarted();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static GridView grid(Activity activity) {
        return activity.findViewById(R.id.gridview);
    }

    private static ArrayList<Object> items(Activity activity) {
        ArrayList<Object> items = new ArrayList<>();
        for (int i = 0; i < grid(activity).getCount(); i++) {
            items.add(grid(activity).getItemAtPosition(i));
        }
        return items;
    }

    private static View cell(Activity activity, int position) {
        // Idling first lets the grid finish laying out before its children are read.
        TestSupport.idle();
        GridView grid = grid(activity);
        // GridView holds children only for visible positions, so the position is offset by the
        // first visible one; with it at 0, position 1 is child 1.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static int checkedCells(Activity activity) {
        int checked = 0;
        for (int i = 0; i < grid(activity).getCount(); i++) {
            // A cell counts as checked when its check box is visible.
            checked += cell(activity, i).findViewById(R.id.rememberMeCheckBox).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return checked;
    }

    private static void clickItem(Activity activity, int position) {
        grid(activity).performItemClick(cell(activity, position), position, position);
    }

    private static String label(Activity activity, int position) {
        return ((TextView) cell(activity, position).findViewById(R.id.nameTextViewFromMediaChooserBucketRowView)).getText().toString();
    }

    private static int pixel(View parent, int imageId) {
        return color(((ImageView) parent.findViewById(imageId)).getDrawable());
    }

    /** The colour a picture shows at its centre, or a shape's fill colour; 0 for none. */
    private static int color(Drawable drawable) {
        if (drawable instanceof GradientDrawable) {
            // A shape drawable, such as a placeholder, is read by its fill colour.
            return ((GradientDrawable) drawable).getColor().getDefaultColor();
        }
        if (!(drawable instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The centre pixel; for a 16x16 bitmap that is (8, 8).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Answers the app's permission request as the system's permission screen does. */
    private static void answer(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Robolectric shows a permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS.
        Intent asked = TestSupport.nextStarted();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        // Nothing else was started alongside the request.
        assertNull(TestSupport.nextStarted());
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so granting needs no
        // fill.
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            TestSupport.grantStorage();
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // The names and results go back through the result intent, which delivers them to the
        // activity's permission callback.
        TestSupport.returnResult(activity, asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    private static void assertToolbar(Activity activity, boolean selecting) {
        // In selection mode the unlock, select-all and delete buttons show and plus and camera
        // hide; outside it the reverse.
        int on = selecting ? View.VISIBLE : View.GONE, off = selecting ? View.GONE : View.VISIBLE;
        for (int id : new int[]{R.id.ic_menu_unlock, R.id.ic_menu_select_all, R.id.ic_menu_delete}) {
            assertEquals(on, activity.findViewById(id).getVisibility());
        }
        for (int id : new int[]{R.id.ic_menu_pluse, R.id.ic_menu_camera}) {
            assertEquals(off, activity.findViewById(id).getVisibility());
        }
    }

    private static void clickDrawerItem(Activity activity, int titleId) {
        ArrayList<View> found = new ArrayList<>();
        // The drawer entry is found by its visible title text.
        activity.findViewById(R.id.nav_view).findViewsWithText(found, text(titleId), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        TestSupport.idle();
    }

    /** The pager's page on screen: the child whose left edge is at the scroll position. */
    private static View currentPage(Activity activity) {
        TestSupport.idle();
        android.view.ViewGroup pager = activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager lays pages side by side, so the shown page's left edge equals the scroll
            // offset; at scrollX 480 that is the page whose left is 480.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page on screen");
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Waiting past the double-tap timeout lets a gesture detector settle the touch as a single
        // tap before the next step.
        TestSupport.idleFor(ViewConfiguration.getDoubleTapTimeout() + 10);
    }

    private static void swipeLeft(View pager) {
        long t = SystemClock.uptimeMillis();
        // From 90% to 10% of the width at mid-height; for width 100 the moves reach 70, 50, 30 and
        // 10.
        float y = pager.getHeight() / 2f, from = pager.getWidth() * 0.9f, to = pager.getWidth() * 0.1f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 4; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
        // Lets the pager's settle scroll finish before the page is read.
        TestSupport.idle();
    }
}
