/*
 * Lists the videos of one MediaStore bucket, named by the "name" intent extra, in a multi-select
 * grid and moves the chosen ones into the hidden videos directory. onCreate wires the toolbar and
 * two icons, then loadVideos starts LoadVideosTask, which queries the bucket off the main thread
 * into videoPaths and then builds the grid adapter over that list on the main thread. The unlock
 * icon works only once that adapter exists: it creates the hidden directory and runs
 * HideVideosTask, which renames each file, records it in HiddenVideoStore, removes its media
 * record, asks for a rescan and closes the activity with RESULT_OK.
 */
package com.alnerel.photovideohide;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnerel.photovideohide1.adapter.MediaGridAdapter;
import com.alnerel.photovideohide1.db.HiddenVideoStore;
import com.alnerel.photovideohide1.z.AdConfig;
import com.alnerel.photovideohide1.z.AppUtils;
import com.alnerel.photovideohide1.z.Logger;
import com.hidegallery.R;

import java.io.File;
import java.util.ArrayList;

/**
 * This activity shows the videos of a bucket in a grid view and hides the
 * selected videos on unlock icon click.
 */
public class SelectionVideosActivity extends AdBaseActivity {

    //Bucket name to show videos in grid view to select videos to hide
    private String bucketName;

    //Adapter for videos grid
    private MediaGridAdapter gridAdapter;

    //List of video paths
    private ArrayList<String> videoPaths = new ArrayList<>();

    //Tag for logger class
    private String logTag = SelectionVideosActivity.class.getSimpleName();

    //Progress dialog
    private Dialog loadingDialog;

    //Progress indicator
    private ProgressDialog progressDialog = null;

    /**
     * Assigned in onCreate before the load task starts, so LoadVideosTask.onPostExecute can always
     * attach the adapter to it.
     */
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection_videos);

        //Setup Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.title_select_video));
        }
        // Ads are requested only when AppUtils reports a network connection; without one, the
        // screen still loads and hides videos.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            loadBanner();
            processPendingAd();
        }

        //init menu icons
        ImageView imgUnlockAdd = findViewById(R.id.ic_menu_unlock);
        imgUnlockAdd.setOnClickListener(unlockListener);

        ImageView imgSelectAll = findViewById(R.id.ic_menu_select_all);
        imgSelectAll.setOnClickListener(selectAllListener);

        gridView = findViewById(R.id.gridview);

        // The bucket name must be set before loadVideos runs, because the background query binds
        // it as its only selection argument.
        bucketName = getIntent().getStringExtra("name");
        Logger.log(logTag,"bucketName===>" + bucketName);

        // Called last, so the grid view and bucket name are both ready when the task's callbacks
        // use them.
        loadVideos();
    }

    //Show or hide the loading progress dialog
    private void showLoadingDialog(boolean isShow) {
        try {
            if (isShow) {
                // The dialog is built once and kept in the field; later calls only show or hide
                // the same instance.
                if (loadingDialog == null) {
                    loadingDialog = new Dialog(AppUtils.getDialogContext(getHostActivity()));
                    loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    loadingDialog.setContentView(R.layout.custom_dialog_progress);
                    // A transparent window background leaves only the custom progress layout
                    // visible.
                    loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    loadingDialog.setCancelable(false);

                    //Here we set layout of progress dialog
                    Window window = loadingDialog.getWindow();
                    if (window != null) {
                        ((TextView) window.findViewById(R.id.txt_message)).setText(getString(R.string.loading));
                    }
                }
                // Guards against calling show on a dialog that is already on screen.
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            } else {
                // If the dialog was never created there is nothing to hide, so this branch does
                // nothing.
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                    loadingDialog.hide();
                }
            }
        } catch (Exception e) {
            // Failures are logged and not rethrown, so a dialog problem never stops the load or
            // its callbacks.
            try { Logger.logException(e); } catch (Exception ex) { Logger.logException(ex); }
        }
    }

    /**
     * This listener is used to execute task when click on Select all menu item
     * to perform select all functionality.
     */
    View.OnClickListener selectAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // gridAdapter stays null until LoadVideosTask finishes, so a tap before then is
            // ignored.
            if (gridAdapter != null) {
                gridAdapter.toggleSelectAll();
            }
        }
    };

    /**
     * This listener is used to hide the selected videos when click on unlock
     * menu item.
     */
    View.OnClickListener unlockListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideSelectedVideos();
        }
    };

    /**
     * Listener for videos grid events; no event needs handling here.
     */
    MediaGridAdapter.SelectionListener gridItemListener = new MediaGridAdapter.SelectionListener() {
        @Override
        public void onSelectionModeChanged(boolean enabled) {
        }

        @Override
        public void onSelectAllChanged(boolean selectAllAction) {
        }

        @Override
        public void onItemClick(int position, View view) {
        }

        @Override
        public void onItemLongClick(int position, View anchorView) {
        }
    };

    /**
     * This method is used to show videos of given bucket in grid with custom
     * progress.
     */
    public void loadVideos() {
        // Clearing first keeps a repeated load from appending the same paths twice to the list the
        // adapter is built on.
        videoPaths.clear();
        LoadVideosTask loadVideosTask = new LoadVideosTask();
        loadVideosTask.execute();
    }

    /**
     * This method is used to hide the selected videos.
     */
    public void hideSelectedVideos() {
        // With no adapter yet (loading not finished), the tap does nothing and no message is
        // shown.
        if (gridAdapter != null) {
            Logger.log(logTag,"CheckedCounts>>" + gridAdapter.getSelectedCount());
            ArrayList<String> selectedItems = gridAdapter.getSelectedItems();
            //set result of activity and show message to select atleast one video
            if (selectedItems.size() > 0) {
                // The directory is made on the main thread before the task starts, so every rename
                // has a target folder.
                createHiddenFolder();
                HideVideosTask hideVideosTask = new HideVideosTask(	selectedItems);
                hideVideosTask.execute();
            } else {
                permissionHelper.showMessage(getHostActivity(),getString(R.string.msg_select_at_least_one_photo));
            }
        }
    }

    //Creates the hidden videos directory if it does not exist
    public void createHiddenFolder()
    {
        File file = new File(AdConfig.HIDDEN_VIDEO_DIR);
        // An existing directory is left alone; otherwise mkdirs also creates missing parents. Its
        // result is only printed, and hiding goes ahead either way.
        if (file.exists() && file.isDirectory()) {
            System.out.println("Directory exist");
        } else {
            try {
                if (file.mkdirs()) {
                    System.out.println("Directory created");
                } else {
                    System.out.println("Directory is not created");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Handle Up navigation item click
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        finish();
    }

    /**
     * Thread class which loads bucket videos from device internal/external
     * storage.
     */
    private class LoadVideosTask extends AsyncTask<Void, String, Void> {

        /**
         * Runs on the main thread before the query, so the loading dialog is up while the
         * background work runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Selects rows whose bucket display name equals bucketName, newest first by
            // DATE_TAKEN, and collects only the DATA column, the file path of each video.
            try {
                // Create where clause
                String selection = Video.Media.BUCKET_DISPLAY_NAME
                        + " = ?";

                // Create projection
                String[] projection = new String[] {
                        Video.VideoColumns.DATA,Video.VideoColumns._ID};
                // Start cursor
                Cursor cursor = getContentResolver()
                        .query(Video.Media.EXTERNAL_CONTENT_URI,
                                projection, selection, new String[] {bucketName}, Video.Media.DATE_TAKEN + " DESC");
                // A null cursor leaves videoPaths empty; the grid is still built and simply shows
                // nothing.
                if (cursor != null) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        int dataIndex = cursor
                                .getColumnIndexOrThrow(Video.VideoColumns.DATA);
                        String path = cursor.getString(dataIndex);
                        try {
                            videoPaths.add(path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                // Any failure ends the scan early, keeping the paths already added.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the adapter is attached, on the main thread.
            showLoadingDialog(false);
            gridAdapter = new MediaGridAdapter(getHostActivity(),
                    R.layout.item_image_video_grid, videoPaths);
            // The grid opens already in selection mode, so a plain tap selects rather than opens
            // an item.
            gridAdapter.setSelectionMode(true);
            gridAdapter.setSelectAllNext(true);
            gridAdapter.setListener(gridItemListener);
            gridView.setAdapter(gridAdapter);
            // Scrolls to the current first visible position after the adapter is set.
            int firstVisible = gridView.getFirstVisiblePosition();
            gridView.smoothScrollToPosition(firstVisible);
        }
    }

    /**
     * Thread class which hides selected bucket videos from device
     * internal/external storage.
     */
    private class HideVideosTask extends AsyncTask<Void, String, Void> {

        ArrayList<String> selectedPaths;

        /**
         * Keeps the list returned by the adapter at the moment unlock was tapped.
         */
        HideVideosTask(ArrayList<String> selectedPaths) {
            this.selectedPaths = selectedPaths;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Not cancelable, so the user cannot dismiss it while files are being moved.
                progressDialog = new ProgressDialog(getHostActivity());
                progressDialog.setMessage(getString(R.string.hiding_photos));
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            int count = 0;
            // Counted once for the progress text; with 5 selected, the third successful move
            // publishes "3/5".
            int totalVideos = selectedPaths.size();
            HiddenVideoStore hiddenVideoStore = new HiddenVideoStore(getHostActivity());

            for (int x = 0; x < selectedPaths.size(); x++) {
                File file = new File(selectedPaths.get(x));

                //A taken name gets a number, so no hidden video is replaced
                File hiddenFile = AppUtils.uniqueFile(AdConfig.HIDDEN_VIDEO_DIR, file.getName());

                // renameTo returns false when the move fails; that file is then skipped, not
                // recorded, and not counted, so progress can end below the total, such as "4/5".
                boolean hidden = file.renameTo(hiddenFile);

                if (hidden) {
                    Logger.verbose(logTag,"file moved true " + hiddenFile.getPath());
                    //Store hidden video info, then delete record from media database
                    try {
                        // file still holds the original path after the rename, since a File object
                        // never changes, so it serves as both the stored original location and the
                        // key for the media record.
                        hiddenVideoStore.addHiddenFile(hiddenFile.getName(), file.getPath());
                        // Errors from the store insert or the media delete are only printed; the
                        // video has already been moved and is still counted.
                        getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[] {file.getPath()});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    count++;
                    publishProgress(count + "/" + totalVideos);
                }
            }
            // The store is opened once per task and closed after every selected path has been
            // tried.
            hiddenVideoStore.close();
            try {
                //Scan media store for remove hidden files to showing in media search
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    //scan file media scanner if android version K or above
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);
                } else {
                    //sending broadcast to scan file on removable
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread for each publishProgress call, and updates the message only
         * while the dialog is still showing.
         */
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setMessage(progress[0] + " " + getString(R.string.hiding_photos));
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Dismiss only a dialog that exists and is showing, since onPreExecute may have
                // failed to create it.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // RESULT_OK is set however many videos were moved, even none, and the activity then
            // closes.
            setResult(RESULT_OK);
            finish();
        }
    }
}
