/*
 * Shows the hidden photos and videos in a grid and lets the user hide new camera shots, unhide or
 * delete selected items, and reach the PIN, pattern, settings and sharing screens from a
 * navigation drawer. onCreate wires the toolbar buttons, drawer and grid, then loadMedia lists the
 * two hidden folders on a background task and rebuilds the grid adapter over the shared mediaPaths
 * list. The adapter's selection callbacks switch the toolbar between browse mode (add, camera) and
 * selection mode (unlock, select all, delete). Unhide and delete each run on their own background
 * task, which moves or deletes files and updates the hidden-file stores and the media store, then
 * calls loadMedia again. Camera capture runs through captureImage, onActivityResult with request
 * code 222 and saveCapturedImage, which moves the photo into the hidden photo folder and records
 * where it came from.
 */
package com.alnerel.photovideohide;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnerel.photovideohide1.adapter.MediaGridAdapter;
import com.alnerel.photovideohide1.db.HiddenPhotoStore;
import com.alnerel.photovideohide1.db.HiddenVideoStore;
import com.alnerel.photovideohide1.z.AdConfig;
import com.alnerel.photovideohide1.z.AppUtils;
import com.alnerel.photovideohide1.utils.FileUtils;
import com.alnerel.photovideohide1.z.Logger;
import com.alnerel.photovideohide1.utils.PermissionCodes;
import com.hidegallery.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Uses getHostActivity, permissionHelper, hasStoragePermissions, requestStoragePermissions,
 * startActivityWithAd, loadBanner and processPendingAd, none of which this class defines, so they
 * come from AdBaseActivity.
 */
public class DashBoardActivity extends AdBaseActivity {

    /**
     * Tag passed to every Logger call in this class.
     */
    private String logTag = "DashboardActivity";

    private GridView gridView;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    private AlertDialog alertDialog;
    /**
     * Value handed to adapter.setSelectAllNext. Each finished load sets it back to true, the
     * drawer's home item sets it to false, and onSelectAllChanged copies the adapter's value into
     * it.
     */
    private boolean checkable = true;

    private MediaGridAdapter adapter;
    /**
     * One list instance for the activity's whole life. Every adapter is built over it, and the
     * full-screen viewer receives it. It is only cleared and refilled, never replaced.
     */
    private ArrayList<String> mediaPaths = new ArrayList<>();
    /**
     * While true, grid taps do not open the viewer. It is written by onSelectionModeChanged and
     * reset to false by each finished load.
     */
    private boolean selectionMode = false;

    /**
     * Built on first use by showLoadingDialog and kept for later loads. It is only hidden, never
     * set back to null.
     */
    private Dialog loadingDialog;

    // navigation bar
    private ImageView deleteButton;
    private ImageView selectAllButton;
    private ImageView addButton;

    private ImageView unlockButton;
    private ImageView cameraButton;

    /**
     * File the camera should write to. captureImage sets it, onCreate restores it from saved
     * state, and onActivityResult may replace it with the path behind the returned URI.
     */
    private File captureFile;

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity may be recreated while the camera app is in front; the photo's path comes
        // back with the saved state.
        if (null != savedInstanceState && null != savedInstanceState.getString("capture_file")) {
            captureFile = new File(savedInstanceState.getString("capture_file"));
        }

        setContentView(R.layout.activity_dash_board);

        // Without permission, the folder is created later in onRequestPermissionsResult for
        // REQUEST_STORAGE, which also reloads the grid once access is granted.
        if (!hasStoragePermissions()) {
            requestStoragePermissions(PermissionCodes.REQUEST_STORAGE);
        } else {
            createHiddenFolder();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.title_dashboard));
        }

        // for unlock button
        unlockButton = findViewById(R.id.ic_menu_unlock);
        // Starting state is browse mode: only add and camera are visible, the same layout
        // LoadMediaTask restores after every load.
        unlockButton.setVisibility(View.GONE);
        unlockButton.setOnClickListener(unlockClickListener);

        // for select all button
        selectAllButton = findViewById(R.id.ic_menu_select_all);
        selectAllButton.setVisibility(View.GONE);
        selectAllButton.setOnClickListener(selectAllClickListener);

        // for delete button
        deleteButton = findViewById(R.id.ic_menu_delete);
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(deleteClickListener);

        // for add button
        addButton = findViewById(R.id.ic_menu_pluse);
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(addClickListener);

        // for camera button
        cameraButton = findViewById(R.id.ic_menu_camera);
        cameraButton.setVisibility(View.VISIBLE);
        cameraButton.setOnClickListener(cameraClickListener);

        // The empty-grid text opens the media chooser too, so an empty screen can start the first
        // hide.
        TextView emptyText = findViewById(R.id.imgEmpty);
        emptyText.setOnClickListener(addClickListener);

        gridView = findViewById(R.id.gridview);
        // The grid shows this view in place of items whenever the adapter reports no entries.
        gridView.setEmptyView(findViewById(R.id.imgEmpty));

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.lbl_navigation_drawer_open, R.string.lbl_navigation_drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        // syncState is called after the toggle joins the drawer, so the toolbar icon matches the
        // drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(navigationListener);

        // Must run after navigationView is assigned on the line above, since it reads the drawer
        // menu.
        updateChangeLockTitle();

        // Runs even before storage permission is granted. If a folder is missing or unreadable,
        // listFiles returns null and that folder adds nothing, so the grid starts empty.
        loadMedia();

        // The banner and pending ad are requested only when a network is available at creation
        // time.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            loadBanner();
            processPendingAd();
        }
    }

    /**
     * Creates the photo folder only, including any missing parent folders through mkdirs. A
     * failure is printed and nothing else happens, so later file moves into it would fail.
     */
    public void createHiddenFolder() {
        File dir = new File(AdConfig.HIDDEN_PHOTO_DIR);
        if (dir.exists() && dir.isDirectory()) {
            System.out.println("Directory exist");
        } else {
            try {
                if (dir.mkdirs()) {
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
     * Handles drawer items by id. Every case ends at the shared closeDrawer call below, and
     * returning true marks the tapped item as handled.
     */
    NavigationView.OnNavigationItemSelectedListener navigationListener = new NavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.nav_home:
                case android.R.id.home:
                    // Unlock button visibility serves as the selection-mode test here. Only
                    // onSelectionModeChanged(true) makes it visible, so this branch does nothing
                    // in browse mode.
                    if (null != adapter && unlockButton.getVisibility() == View.VISIBLE) {
                        selectionMode = false;
                        checkable = false;

                        unlockButton.setVisibility(View.GONE);
                        selectAllButton.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.GONE);
                        addButton.setVisibility(View.VISIBLE);
                        cameraButton.setVisibility(View.VISIBLE);
                        adapter.setSelectionMode(selectionMode);
                        adapter.setSelectAllNext(checkable);
                        adapter.toggleSelectAll();
                    }
                    break;
                case R.id.nav_change_pin:
                    // Lock type 1 opens the pattern screen and any other stored value, including
                    // the default 0, opens the PIN screen. updateChangeLockTitle reads the same
                    // key to label this item.
                    if (AppUtils.getInt(getHostActivity(), "valid_locktype", 0) == 1) {
                        Intent i = new Intent(getHostActivity(), SetPatternActivity.class);
                        i.putExtra("is_set_pattern", false);
                        // Request code 108 has no branch in onActivityResult, so nothing is
                        // refreshed when this screen returns.
                        startActivityWithAd(getHostActivity(), i, 108);
                        drawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        Intent i = new Intent(getHostActivity(), SetPinActivity.class);
                        i.putExtra("is_set_pin", false);
                        startActivityWithAd(getHostActivity(), i, 108);
                        drawerLayout.closeDrawer(GravityCompat.START);
                    }
                    break;
                case R.id.nav_settings:
                    Intent settingsIntent = new Intent(getHostActivity(), SettingActivity.class);
                    // Request code 4 makes onActivityResult re-run updateChangeLockTitle on
                    // return, whatever the result code is.
                    startActivityWithAd(getHostActivity(), settingsIntent, 4);
                    drawerLayout.closeDrawer(GravityCompat.START);
                    break;

                case R.id.nav_about_us:
                    Intent aboutIntent = new Intent(getHostActivity(), AboutUSActivity.class);
                    startActivityWithAd(getHostActivity(), aboutIntent, 108);
                    drawerLayout.closeDrawer(GravityCompat.START);
                    break;

                case R.id.nav_more_from_us:
                    // Without a network an alert is shown in place of the action. Any exception
                    // from either call is logged so the drawer still closes.
                    try {
                        if (!AppUtils.isNetworkAvailable(getHostActivity())) {
                            permissionHelper.showAlertDialog(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                        } else {
                            AdConfig.openMoreApps(getHostActivity());
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    drawerLayout.closeDrawer(GravityCompat.START);
                    break;

                case R.id.nav_tell_a_friend:
                    try {
                        if (!AppUtils.isNetworkAvailable(getHostActivity())) {
                            permissionHelper.showAlertDialog(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                        } else {
                            AdConfig.shareApp(getHostActivity());
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    drawerLayout.closeDrawer(GravityCompat.START);
                    break;

                default:
                    break;
            }

            // Closes the drawer for every item, including the home and default cases that do not
            // close it themselves.
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);

            return true;
        }
    };

    /**
     * Retitles the drawer item at position 1 by index, not by id, so it depends on the menu
     * keeping that item second.
     */
    public void updateChangeLockTitle() {
        if (AppUtils.getInt(getHostActivity(), "valid_locktype", 0) == 1) {
            navigationView.getMenu().getItem(1).setTitle(getString(R.string.lbl_change_pattern));
        } else {
            navigationView.getMenu().getItem(1).setTitle(getString(R.string.lbl_change_password));
        }
    }

    View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openMediaChooser();
        }
    };

    /**
     * When permission is missing, REQUEST_SELECT_MEDIA makes onRequestPermissionsResult call this
     * method again once access is granted. The chooser runs under request code 101, and a
     * RESULT_OK from it triggers a reload.
     */
    public void openMediaChooser() {
        if (!hasStoragePermissions()) {
            requestStoragePermissions(PermissionCodes.REQUEST_SELECT_MEDIA);
        } else {
            try {
                Intent i = new Intent(getHostActivity(), SelectionPhotoVideoActivity.class);
                startActivityWithAd(getHostActivity(), i, 101);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Same permission round trip as openMediaChooser, using REQUEST_CAMERA. Any exception from
     * building or starting the camera intent is logged.
     */
    public void openCamera() {
        if (!hasStoragePermissions()) {
            requestStoragePermissions(PermissionCodes.REQUEST_CAMERA);
        } else {
            try {
                captureImage();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Reads permission state again through hasStoragePermissions and ignores grantResults. A
     * denial after the chooser or camera request does nothing, and only REQUEST_STORAGE shows a
     * message when access is still missing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PermissionCodes.REQUEST_SELECT_MEDIA) {
            if (hasStoragePermissions()) {
                openMediaChooser();
            }
            return;
        }

        if (requestCode == PermissionCodes.REQUEST_CAMERA) {
            if (hasStoragePermissions()) {
                openCamera();
            }
            return;
        }

        if (requestCode == PermissionCodes.REQUEST_STORAGE) {
            if (hasStoragePermissions()) {
                createHiddenFolder();
                loadMedia();
            } else {
                permissionHelper.showMessage(getHostActivity(), getString(R.string.error_not_allow_read_write_permission));
            }
        }
    }

    /**
     * Shared by UnhideMediaTask and DeleteMediaTask. Each task's onPreExecute replaces it with a
     * new dialog, and its onPostExecute dismisses whichever dialog the field holds at that moment.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Shows the shared loading dialog when isShow is true and hides it otherwise; the dialog is
     * built once and reused by every later load.
     */
    private void showLoadingDialog(boolean isShow) {
        try {
            if (isShow) {
                // Built only on the first show; later calls reuse the same dialog and only show it
                // again.
                if (null == loadingDialog) {
                    loadingDialog = new Dialog(AppUtils.getDialogContext(getHostActivity()));
                    loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    loadingDialog.setContentView(R.layout.custom_dialog_progress);
                    // A transparent window background leaves only the custom progress layout
                    // visible.
                    loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Back presses cannot dismiss it, so it stays up until the load finishes and
                    // hides it.
                    loadingDialog.setCancelable(false);
                    Window window = loadingDialog.getWindow();
                    if (null != window) {
                        TextView textView = window.findViewById(R.id.txt_message);
                        textView.setText(getString(R.string.loading));
                    }
                }

                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            } else {
                // Does nothing when no dialog was ever built, so onDestroy can call it at any
                // time.
                if (null != loadingDialog) {
                    loadingDialog.cancel();
                    loadingDialog.hide();
                }
            }
        } catch (Exception e) {
            // Errors from logging are caught once more so the dialog helper never throws.
            try {
                Logger.logException(e);
            } catch (Exception e2) {
                Logger.logException(e2);
            }
        }
    }

    /**
     * Lists photo files first, then video files, in listFiles order, into a list of its own; once
     * it is ready, mediaPaths takes it on the UI thread and the toolbar returns to browse mode.
     */
    private class LoadMediaTask extends AsyncTask<Void, Void, Void> {
        /**
         * Filled on the worker thread and handed to mediaPaths only in onPostExecute, on the UI
         * thread.
         */
        private final ArrayList<String> loadedPaths = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Photos are listed before videos. For example, two photos and one video give
            // positions 0 and 1 to the photos and 2 to the video, which are the positions the
            // viewer receives.
            File photoFolder = new File(AdConfig.HIDDEN_PHOTO_DIR);
            File[] photos = photoFolder.listFiles();
            if (photos != null) {
                for (File file : photos) {
                    // mediaPaths is held by the grid's adapter, so the worker thread fills only
                    // this task's own list.
                    loadedPaths.add(file.getPath());
                    Logger.info(logTag, "PhotoPath:" + file.getPath());
                }
            }

            File videoFolder = new File(AdConfig.HIDDEN_VIDEO_DIR);
            File[] videos = videoFolder.listFiles();
            if (videos != null) {
                for (File file : videos) {
                    loadedPaths.add(file.getPath());
                    Logger.info(logTag, "VideoPath:" + file.getPath());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            showLoadingDialog(false);
            // Replaces the contents rather than the list object, so the viewer intent and any
            // older adapter still point at the same list.
            mediaPaths.clear();
            mediaPaths.addAll(loadedPaths);

            // Every reload ends in browse mode with select-all-next reset to true, whatever state
            // the grid was in before.
            selectionMode = false;
            checkable = true;

            unlockButton.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
            cameraButton.setVisibility(View.VISIBLE);

            // A new adapter is built for each load and the listener is attached again, so
            // selection state from the previous adapter is dropped.
            adapter = new MediaGridAdapter(getHostActivity(), R.layout.item_image_video_grid, mediaPaths);
            adapter.setSelectionMode(selectionMode);
            adapter.setSelectAllNext(checkable);
            adapter.setListener(gridListener);
            gridView.setAdapter(adapter);
        }
    }

    /**
     * Callbacks from the grid adapter. They keep this activity's selection flags and toolbar in
     * step with the adapter.
     */
    MediaGridAdapter.SelectionListener gridListener = new MediaGridAdapter.SelectionListener() {
        @Override
        public void onSelectAllChanged(boolean checkable) {
            // Keeps the activity's copy in step with the adapter after it toggles select-all by
            // itself.
            DashBoardActivity.this.checkable = checkable;
        }

        @Override
        public void onSelectionModeChanged(boolean selectable) {
            DashBoardActivity.this.selectionMode = selectable;
            if (selectable) {
                unlockButton.setVisibility(View.VISIBLE);
                selectAllButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
                cameraButton.setVisibility(View.GONE);
            } else {
                unlockButton.setVisibility(View.GONE);
                selectAllButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
                cameraButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onItemClick(int position, View v) {
            // In selection mode a tap is left to the adapter's own selection handling. Otherwise
            // the whole list and the tapped position go to the viewer under request code 102, and
            // RESULT_OK from it triggers a reload.
            if (!selectionMode) {
                Intent intent = new Intent(getHostActivity(), FullScreenViewActivity.class);
                intent.putExtra("MediaObjects", mediaPaths);
                intent.putExtra("Position", position);
                startActivityWithAd(getHostActivity(), intent, 102);
            }
        }

        // Long clicks are reported but take no action here.
        @Override
        public void onItemLongClick(int position, View v) {
        }
    };

    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDeleteConfirmation();
        }
    };

    View.OnClickListener selectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter is null until the first load finishes, so an early tap is ignored.
            if (adapter != null) {
                adapter.toggleSelectAll();
            }
        }
    };

    View.OnClickListener unlockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            unhideSelected();
        }
    };

    View.OnClickListener cameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openCamera();
        }
    };

    /**
     * Unhides the selected items; it runs with no confirmation dialog.
     */
    public void unhideSelected() {
        if (adapter != null) {
            ArrayList<String> selectedPaths = adapter.getSelectedItems();
            // An empty selection starts no task and shows a prompt.
            if (selectedPaths.size() > 0) {
                new UnhideMediaTask(selectedPaths).execute();
            } else {
                permissionHelper.showMessage(getHostActivity(), getString(R.string.msg_select_at_least_one_photo));
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer is closed first. Only a second back press leaves, and it returns
        // RESULT_OK to whichever activity started this one.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            setResult(Activity.RESULT_OK);
            super.onBackPressed();
        }
    }

    /**
     * Request codes: 222 is the camera, 4 the settings screen, 101 the media chooser and 102 the
     * full-screen viewer. Other codes, such as 108, need no handling here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 222) {
            if (resultCode == RESULT_OK) {
                // The returned URI is used only when the prepared file is absent. If both are
                // missing, saveCapturedImage shows the missing-picture message.
                if (null == captureFile || !captureFile.exists()) {
                    if (null != data) {
                        if (null != data.getData()) {
                            Uri fileUri = data.getData();
                            Logger.debug(logTag, "fileUri Temp : " + fileUri.getPath());

                            String path = FileUtils.getPath(getHostActivity(), fileUri);
                            if (null != path && path.length() != 0) {
                                captureFile = new File(path);
                                Logger.debug(logTag, "fileUri : " + captureFile.getAbsolutePath());
                            }
                        }
                    }
                }
                // Runs only on RESULT_OK. A cancelled capture leaves captureFile set but moves and
                // records nothing.
                saveCapturedImage();
            }
        } else if (requestCode == 4) {
            updateChangeLockTitle();
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                loadMedia();
            }
        } else if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                loadMedia();
            }
        }
    }

    /**
     * Shows the loading dialog, lists both folders in the background and rebuilds the grid. It is
     * called after every hide, unhide, delete and accepted result.
     */
    public void loadMedia() {
        // The list is cleared here, on the UI thread, before the task starts; each task lists the
        // files into its own list, so reloads that run at once never list a file twice.
        mediaPaths.clear();
        new LoadMediaTask().execute();
    }

    /**
     * Moves each selected hidden file back to the folder it came from, registers it with the media
     * store, reports progress and drops its hidden record. It reloads the grid when done.
     */
    private class UnhideMediaTask extends AsyncTask<Void, String, Void> {
        /**
         * Selection list taken from adapter.getSelectedItems when the task was created.
         */
        ArrayList<String> paths;

        UnhideMediaTask(ArrayList<String> paths) {
            this.paths = paths;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Replaces the shared progressDialog field. Any failure to show the dialog is
                // printed, and the unhide still runs.
                progressDialog = new ProgressDialog(getHostActivity());
                progressDialog.setMessage(getString(R.string.un_hiding_photos));
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected Void doInBackground(Void... unused) {
            int i = 0;
            int unhiddenCount = 0;
            int totalSize = paths.size();

            HiddenPhotoStore hiddenPhotoStore = new HiddenPhotoStore(getHostActivity());
            HiddenVideoStore hiddenVideoStore = new HiddenVideoStore(getHostActivity());

            // The index advances whether or not the move succeeds, so a failed item is skipped and
            // never retried.
            while (i < paths.size()) {
                File sourceFile = new File(paths.get(i));
                File recFile = null;
                String parentPath = null;

                String name = sourceFile.getName();
                // Takes the text after the last dot. For "IMG_1.JPG" this gives "JPG", which
                // matches "jpg" ignoring case. A name with no dot gives lastIndexOf -1, so the
                // whole name is used and the video store is chosen.
                String extension = name.substring(name.lastIndexOf('.') + 1);
                Logger.info(logTag, "PhotoLocked extension:" + extension);

                // Only these six image extensions use the photo store; every other extension is
                // looked up in the video store.
                if (extension.equalsIgnoreCase("jpg") ||
                        extension.equalsIgnoreCase("png") ||
                        extension.equalsIgnoreCase("bmp") ||
                        extension.equalsIgnoreCase("gif") ||
                        extension.equalsIgnoreCase("webp") ||
                        extension.equalsIgnoreCase("jpeg")) {
                    parentPath = hiddenPhotoStore.getOriginalPath(sourceFile.getName());
                } else {
                    parentPath = hiddenVideoStore.getOriginalPath(sourceFile.getName());
                }

                // A recorded path keeps only its folder. For example,
                // "/storage/emulated/0/DCIM/a.jpg" gives "/storage/emulated/0/DCIM". With no
                // record, the file goes to the external storage root.
                if (!TextUtils.isEmpty(parentPath)) {
                    recFile = new File(parentPath);
                    parentPath = recFile.getParent();
                } else {
                    parentPath = Environment.getExternalStorageDirectory().getPath();
                }

                // The target folder is recreated if it was removed after hiding. If mkdirs fails,
                // the move below fails too.
                createDirectory(parentPath);
                // The restored file keeps its hidden file name even when the recorded original
                // path ended in a different name; a name already taken there gets a number.
                recFile = AppUtils.uniqueFile(parentPath, sourceFile.getName());

                // When renameTo returns false, the file stays in the hidden folder, its record is
                // kept and the counter does not advance.
                if (sourceFile.renameTo(recFile)) {
                    if (extension.equalsIgnoreCase("jpg") ||
                            extension.equalsIgnoreCase("png") ||
                            extension.equalsIgnoreCase("bmp") ||
                            extension.equalsIgnoreCase("gif") ||
                            extension.equalsIgnoreCase("webp") ||
                            extension.equalsIgnoreCase("jpeg")) {
                        ContentValues imageValues = new ContentValues();
                        imageValues.put(MediaStore.Images.Media.DATA, recFile.getPath());
                        // DATE_TAKEN gets the file's last-modified time in milliseconds, which
                        // renameTo does not change.
                        imageValues.put(MediaStore.Images.Media.DATE_TAKEN, recFile.lastModified());
                        Uri mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues);

                        // insert gives null when the media store refuses the row
                        if (null != mediaUri) {
                            Logger.debug(logTag, "mImageCaptureUri::" + mediaUri.toString());
                        }

                        // Tells observers of this file URI that it changed.
                        getContentResolver().notifyChange(Uri.parse("file://" + recFile.getPath()), null);

                        unhiddenCount++;
                        // Counts successes against all selected items. For example, 3 successes
                        // out of 10 gives "3/10", so after failures the last value stays below the
                        // total.
                        publishProgress(unhiddenCount + "/" + totalSize);

                        // The record is removed only after a successful move, so a file still
                        // hidden keeps its original path.
                        hiddenPhotoStore.deleteByName(sourceFile.getName());
                    } else { // for video
                        ContentValues videoValues = new ContentValues();
                        videoValues.put(MediaStore.Video.Media.DATA, recFile.getPath());
                        videoValues.put(MediaStore.Video.Media.DATE_TAKEN, recFile.lastModified());
                        Uri mediaUri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoValues);

                        // insert gives null when the media store refuses the row
                        if (null != mediaUri) {
                            Logger.debug(logTag, "mImageCaptureUri::" + mediaUri.toString());
                        }

                        getContentResolver().notifyChange(Uri.parse("file://" + recFile.getPath()), null);

                        unhiddenCount++;
                        publishProgress(unhiddenCount + "/" + totalSize);

                        hiddenVideoStore.deleteByName(sourceFile.getName());
                    }
                }
                i++;
            }

            // Both stores are closed only after every item is processed. An exception inside the
            // loop would skip these calls.
            hiddenPhotoStore.close();
            hiddenVideoStore.close();

            try { // refresh gallery
                // From KitKat on only a scan request is sent, since the mounted
                // broadcast is no longer accepted from apps.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);
                } else {
                    // before kitkat 4.4
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (null != progressDialog && progressDialog.isShowing()) {
                // Prefixes the count, for example "3/10 " followed by the un-hiding message. It is
                // applied only while the dialog is showing.
                progressDialog.setMessage(values[0] + " " + getString(R.string.un_hiding_photos));
            }
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            try {
                // Dismisses whichever dialog the shared field holds. A failure is printed so the
                // reload below still runs.
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            loadMedia();
        }
    }

    /**
     * Same pattern as createHiddenFolder for any folder. Failures are printed only, so callers
     * learn of them only when a later file operation fails.
     */
    public void createDirectory(String filePath) {
        File dir = new File(filePath);
        if (dir.exists() && dir.isDirectory()) {
            System.out.println("Directory already exists");
        } else {
            try {
                if (dir.mkdirs()) {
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
     * Builds and shows the delete confirmation dialog; its OK button reads the selection only
     * after the dialog is dismissed.
     */
    private void showDeleteConfirmation() {
        final Dialog dialog = new Dialog(getHostActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert_delete_photo_video);
        TextView tvOk = dialog.findViewById(R.id.ok);
        TextView tvCancel = dialog.findViewById(R.id.cancel);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the selection is read. OK with nothing selected
                // shows a prompt, and no task starts.
                dialog.dismiss();
                if (adapter != null) {
                    ArrayList<String> selectedPaths = adapter.getSelectedItems();
                    if (selectedPaths.size() > 0) {
                        new DeleteMediaTask(selectedPaths).execute();
                    } else {
                        permissionHelper.showMessage(getHostActivity(), getString(R.string.msg_select_at_least_one_photo));
                    }
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Set after show. Taps outside then leave the dialog open, though back can still cancel
        // it.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Deletes each selected hidden file along with its hidden record and media store entry, then
     * asks the gallery to rescan and reloads the grid.
     */
    private class DeleteMediaTask extends AsyncTask<Void, String, Void> {
        ArrayList<String> paths;

        DeleteMediaTask(ArrayList<String> paths) {
            this.paths = paths;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(getHostActivity());
                progressDialog.setMessage(getString(R.string.deleting_photos));
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected Void doInBackground(Void... unused) {
            HiddenPhotoStore photoStore = new HiddenPhotoStore(getHostActivity());
            HiddenVideoStore videoStore = new HiddenVideoStore(getHostActivity());

            // For each file, the hidden record is removed first, then the file, then the media
            // store entry. Each record deletion opens and closes its own store.
            for (int i = 0; i < paths.size(); i++) {
                File file = new File(paths.get(i));
                // Same extension rule as unhiding: the six image extensions use the photo store,
                // and anything else, including names with no dot, uses the video store.
                String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1);
                if (extension.equalsIgnoreCase("jpg") ||
                        extension.equalsIgnoreCase("png") ||
                        extension.equalsIgnoreCase("bmp") ||
                        extension.equalsIgnoreCase("gif") ||
                        extension.equalsIgnoreCase("webp") ||
                        extension.equalsIgnoreCase("jpeg")) {
                    HiddenPhotoStore hiddenPhotoStore = new HiddenPhotoStore(getHostActivity());
                    hiddenPhotoStore.deleteByName(file.getName());
                    hiddenPhotoStore.close();
                } else {
                    HiddenVideoStore hiddenVideoStore = new HiddenVideoStore(getHostActivity());
                    hiddenVideoStore.deleteByName(file.getName());
                    hiddenVideoStore.close();
                }
                file.delete();
                try {
                    Logger.debug(logTag, "file_path:" + file.getAbsolutePath());
                    // Exceptions from the media store removal are caught per file, so one failure
                    // does not stop the rest of the list.
                    AppUtils.deleteFromMediaStore(getHostActivity(), file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            photoStore.close();
            videoStore.close();

            // From KitKat on, only a scan request for the storage root is broadcast; older
            // versions send the mounted broadcast.
            try { // refresh gallery
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);
                } else {
                    // before kitkat 4.4
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            progressDialog.setMessage(values[0] + " " + getString(R.string.deleting_photos));
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            try {
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reloads even when some deletions failed, so the grid shows what is actually left in
            // the folders.
            loadMedia();
        }
    }

    /**
     * Creates the target file, points the camera app at it through EXTRA_OUTPUT and starts it with
     * request code 222. Any exception is logged, and no camera opens.
     */
    public void captureImage() {
        try {
            Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Keeps the camera activity out of the recents list.
            imageCaptureIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            imageCaptureIntent.putExtra("android.intent.extra.finishOnCompletion", true);
            // captureFile is kept as a field, and in the saved state, so onActivityResult can find
            // the photo once the camera returns.
            captureFile = AppUtils.createImageFile();

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.debug(logTag, "SDK >= N 24");
                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", captureFile));
            } else {
                Logger.debug(logTag, "SDK: " + android.os.Build.VERSION.SDK_INT);
                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
            }

            startActivityForResult(imageCaptureIntent, 222);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Stores the capture path only when one exists, under the same "capture_file" key onCreate
     * reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (null != captureFile) {
            bundle.putString("capture_file", captureFile.getPath());
        }
    }

    public void saveCapturedImage() {
        // Proceeds only when the camera actually wrote the file. Otherwise the user gets the
        // missing-picture message and nothing is stored.
        if (null != captureFile && captureFile.exists()) {
            Logger.debug(logTag, "Original File Path===>" + captureFile.getPath());
            Logger.debug(logTag, "Original File Name===>" + captureFile.getName());

            HiddenPhotoStore photoStore = new HiddenPhotoStore(getHostActivity());
            // A name already taken in the hidden folder gets a number, so no hidden photo is
            // replaced.
            File recFile = AppUtils.uniqueFile(AdConfig.HIDDEN_PHOTO_DIR, captureFile.getName());
            // If the move fails, no record is added and the photo stays where the camera put it.
            // The grid is still reloaded.
            if (captureFile.renameTo(recFile)) {
                try {
                    // captureFile still holds the pre-move path here, so both the stored original
                    // path and the MediaStore delete use the camera's location. The stored original
                    // path is what UnhideMediaTask later reads to restore the photo to this
                    // location; it is stored first, so a refused MediaStore delete cannot lose it.
                    photoStore.addHiddenFile(recFile.getName(), captureFile.getPath());
                    getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{captureFile.getPath()});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The store is closed whether or not the move succeeded.
            photoStore.close();
            loadMedia();
        } else {
            permissionHelper.showMessage(getHostActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
        }
    }

    /**
     * Hides the loading dialog, releases the permission helper and closes any alert before the
     * activity goes away. Any exception is logged so super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            showLoadingDialog(false);
            permissionHelper.release();
            dismissAlertDialogView();
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    /**
     * Dismisses the alert if it is showing, cancels it and clears the reference, logging any
     * exception.
     */
    private void dismissAlertDialogView() {
        try {
            if (null != alertDialog) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog.cancel();
                alertDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
