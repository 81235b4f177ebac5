/*
 * Shows hidden photo and video files full screen in a swipeable pager and lets the user delete or
 * restore the file on screen. The list of paths comes from the "MediaObjects" intent extra, and
 * the "Position" extra picks the first page. The pager adapter, the delete dialog and the restore
 * task all share that list, and pager positions index into it. Delete and restore each remove the
 * current entry, set RESULT_OK, finish when the list is empty and rebuild the adapter otherwise.
 * Restore runs in an AsyncTask that moves the file back, registers it with the media store, drops
 * its record from the hidden photo or video store and asks for a media scan.
 */
package com.alnerel.photovideohide;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnerel.photovideohide1.adapter.ImagePagerAdapter;
import com.alnerel.photovideohide1.transformer.PageTransformer;
import com.alnerel.photovideohide1.db.HiddenPhotoStore;
import com.alnerel.photovideohide1.db.HiddenVideoStore;
import com.alnerel.photovideohide1.z.AppUtils;
import com.alnerel.photovideohide1.z.Logger;
import com.hidegallery.R;

import java.io.File;
import java.util.ArrayList;

public class FullScreenViewActivity extends AdBaseActivity {
    private ViewPager pager;
    private ImagePagerAdapter adapter;
    /**
     * Hidden file paths, in pager order. Delete and restore shrink this list in place, and each
     * rebuilt adapter is built over it.
     */
    private ArrayList<String> mediaObjects;
    private String logTag = FullScreenViewActivity.class.getSimpleName();

    /**
     * Shown and hidden together with topOptions by onControlsToggled.
     */
    private LinearLayout bottomOptions;
    private LinearLayout topOptions;

    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDeleteConfirmation();
        }
    };

    View.OnClickListener unlockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showUnhideConfirmation();
        }
    };

    /**
     * Set on every new adapter, including the ones built after a delete or restore, so that
     * toggling and taps keep working.
     */
    ImagePagerAdapter.PagerListener adapterListener = new ImagePagerAdapter.PagerListener() {

        @Override
        public void onControlsToggled(boolean visible) {
            // Each bar starts its slide animation before it is set to GONE or VISIBLE.
            if (!visible) {
                topOptions.startAnimation(AnimationUtils.loadAnimation(getHostActivity(), R.anim.slide_top_up));
                bottomOptions.startAnimation(AnimationUtils.loadAnimation(getHostActivity(), R.anim.bottom_down));
                bottomOptions.setVisibility(View.GONE);
                topOptions.setVisibility(View.GONE);
            } else {
                topOptions.startAnimation(AnimationUtils.loadAnimation(getHostActivity(), R.anim.slide_top_down));
                bottomOptions.startAnimation(AnimationUtils.loadAnimation(getHostActivity(), R.anim.bottom_up));
                bottomOptions.setVisibility(View.VISIBLE);
                topOptions.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onImageClick(int position, View current) {
            String filePath = mediaObjects.get(position);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(filePath));
            intent.setDataAndType(Uri.parse(filePath), "video/*");
            startActivityWithAd(getHostActivity(), intent, 108);
        }
    };

    /**
     * Stays null until the first restore. UnhideTask creates it in onPreExecute, then updates and
     * dismisses it from its later callbacks.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_view);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // The activity has nothing to show without the list, so it finishes and returns before any
        // view is set up. The cast is unchecked, so the extra must hold an ArrayList of strings.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("MediaObjects")) {
            mediaObjects = (ArrayList<String>) getIntent().getExtras().getSerializable("MediaObjects");
        } else {
            finish();
            return;
        }
        pager = findViewById(R.id.pager);
        pager.setPageTransformer(true, new PageTransformer());

        ImageView unlockButton = findViewById(R.id.ic_menu_unlock);
        unlockButton.setOnClickListener(unlockClickListener);
        ImageView deleteButton = findViewById(R.id.ic_menu_delete);
        deleteButton.setOnClickListener(deleteClickListener);
        ImageView backButton = findViewById(R.id.ic_menu_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        bottomOptions = findViewById(R.id.ll_bottom_options);
        topOptions = findViewById(R.id.ll_top_back);

        // Falls back to the first page when the intent has no "Position" extra.
        int curPosition = 0;
        if (getIntent().hasExtra("Position")) {
            curPosition = getIntent().getExtras().getInt("Position");
        }
        setupPager(curPosition);

        // Pending ads are handled only when a network is available.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            processPendingAd();
        }
    }


    /**
     * Builds a fresh adapter over the current mediaObjects list, attaches the listener and moves
     * to the given position. An offscreen limit of 1 keeps one page built on each side. Any
     * exception is printed and swallowed, which leaves the pager as it was. Called from onCreate
     * and again after each restore.
     */
    public void setupPager(int position) {
        try {
            adapter = new ImagePagerAdapter(getHostActivity(), mediaObjects);
            pager.setAdapter(adapter);
            adapter.setListener(adapterListener);
            pager.setCurrentItem(position);
            pager.setOffscreenPageLimit(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Touching outside the dialog does not close it. On OK, the path of the page on screen is
     * removed in this order: its store record, the file, its media store entry and then its list
     * entry. Cancel only dismisses the dialog.
     */
    private void showDeleteConfirmation() {
        try {
            final Dialog dialog = new Dialog(getHostActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_alert_delete_photo_video);
            TextView btnOk = dialog.findViewById(R.id.ok);
            TextView btnCancel = dialog.findViewById(R.id.cancel);
            btnOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // Reads the page that is on screen when OK is pressed, not the page shown when
                    // the dialog opened.
                    String filePath = mediaObjects.get(pager.getCurrentItem());

                    File file = new File(filePath);
                    // The extension is the text after the last '.'. "a.JPG" gives "JPG", which
                    // matches case-insensitively, so the photo store is used. "clip.mp4" and any
                    // extension not among the six image types go to the video store. A name with
                    // no dot becomes its own extension.
                    String ext = file.getName().substring(file.getName().lastIndexOf('.') + 1);
                    if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("bmp") || ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase("webp") || ext.equalsIgnoreCase("jpeg")) {
                        HiddenPhotoStore hiddenPhotoStore = new HiddenPhotoStore(getHostActivity());
                        // Store records are looked up by file name only, not by full path.
                        hiddenPhotoStore.deleteByName(file.getName());
                        hiddenPhotoStore.close();
                    } else {
                        HiddenVideoStore hiddenVideoStore = new HiddenVideoStore(getHostActivity());
                        hiddenVideoStore.deleteByName(file.getName());
                        hiddenVideoStore.close();
                    }
                    file.delete();

                    // Media store removal is wrapped so that an exception there still lets the
                    // list and pager update below.
                    try {
                        Logger.debug(logTag, "file_path:" + file.getAbsolutePath());
                        AppUtils.deleteFromMediaStore(getHostActivity(), file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The index is read before removal. Example: the list [a,b,c] shows b at index
                    // 1; after removal it is [a,c], and index 1 now shows c. If b was last, as in
                    // [a,b], ViewPager clamps index 1 to the only page left.
                    int current = pager.getCurrentItem();
                    mediaObjects.remove(current);
                    // Tells the calling screen that its list has changed.
                    setResult(RESULT_OK);
                    if (mediaObjects.size() == 0) {
                        finish();
                    } else {
                        // A new adapter is set, because the old one still holds page views for the
                        // removed item. Setting it returns the pager to the first page, so
                        // setCurrentItem goes back to the index read before, which now shows the
                        // next file.
                        adapter = new ImagePagerAdapter(getHostActivity(), mediaObjects);
                        pager.setAdapter(adapter);
                        adapter.setListener(adapterListener);
                        pager.setCurrentItem(current);
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the delete dialog layout and swaps in the restore message and OK label. On OK, the
     * path of the current page is passed to UnhideTask as a one-element list.
     */
    public void showUnhideConfirmation() {
        try {
            final Dialog dialog = new Dialog(getHostActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_alert_delete_photo_video);
            TextView btnOk = dialog.findViewById(R.id.ok);
            TextView btnCancel = dialog.findViewById(R.id.cancel);
            TextView message = dialog.findViewById(R.id.message);
            message.setText(getString(R.string.msg_unlock_photo_video));
            btnOk.setText(getString(R.string.btn_ok));
            btnOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    String filePath = mediaObjects.get(pager.getCurrentItem());

                    ArrayList<String> filePaths = new ArrayList<>();
                    filePaths.add(filePath);
                    new UnhideTask(filePaths).execute();

                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores every path in its list. Each move that succeeds adds to the progress shown in the
     * dialog, and the current page is dropped from the pager at the end.
     */
    private class UnhideTask extends AsyncTask<Void, String, Void> {
        ArrayList<String> paths;

        UnhideTask(ArrayList<String> paths) {
            this.paths = paths;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                progressDialog = new ProgressDialog(getHostActivity());
                progressDialog.setMessage(getString(R.string.un_hiding_photos));
                // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
                // dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // count is the total number of paths. progress counts only successful moves, so
            // messages read like "1/1".
            int count = 0, progress = 0;
            count = paths.size();

            // Both stores are opened once for the whole loop and closed after it.
            HiddenPhotoStore hiddenPhotoStore = new HiddenPhotoStore(getHostActivity());
            HiddenVideoStore hiddenVideoStore = new HiddenVideoStore(getHostActivity());
            for (int i = 0; i < paths.size(); i++) {
                File file = new File(paths.get(i));
                String recoveryPath = "";
                String ext = file.getName().substring(file.getName().lastIndexOf('.') + 1);
                Logger.info(logTag, "PhotoLocked extension:" + ext);
                if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("bmp") || ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase("webp") || ext.equalsIgnoreCase("jpeg")) {
                    // The original location is looked up by file name in the store that matches
                    // the extension, using the same six image types as delete.
                    recoveryPath = hiddenPhotoStore.getOriginalPath(file.getName());
                } else {
                    recoveryPath = hiddenVideoStore.getOriginalPath(file.getName());
                }

                String targetFolder = "";
                // TextUtils.isEmpty covers both null and empty, so a file with no record goes to
                // the external storage root.
                if (!TextUtils.isEmpty(recoveryPath)) {
                    // Only the folder of the recorded path is used.
                    targetFolder = new File(recoveryPath).getParent();
                } else {
                    targetFolder = Environment.getExternalStorageDirectory().getPath();
                }
                // Makes sure the target folder exists before the rename.
                createDirectory(targetFolder);

                // The file keeps its current name in the target folder, or gets a number when that
                // name is taken. Example: "x.jpg" recorded as "/sdcard/DCIM/a.jpg" moves to
                // "/sdcard/DCIM/x.jpg".
                File newFile = AppUtils.uniqueFile(targetFolder, file.getName());

                // When renameTo returns false, nothing else runs for this file: its store record
                // stays and progress is not counted.
                if (file.renameTo(newFile)) {
                    if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("bmp") || ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase("webp") || ext.equalsIgnoreCase("jpeg")) {
                        // Registers the new location. DATE_TAKEN is set to the file's
                        // last-modified time in milliseconds.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, newFile.getPath());
                        values.put(MediaStore.Images.Media.DATE_TAKEN, newFile.lastModified());
                        Uri mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        // insert gives null when the media store refuses the row
                        if (null != mediaUri) {
                            Logger.debug(logTag, "mImageCaptureUri::" + mediaUri.toString());
                        }
                        getContentResolver().notifyChange(Uri.parse("file://" + newFile.getPath()), null);
                        progress++;
                        publishProgress(progress + "/" + count);
                        // The store record is removed only after the move has succeeded.
                        hiddenPhotoStore.deleteByName(file.getName());
                    } else {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Video.Media.DATA, newFile.getPath());
                        values.put(MediaStore.Video.Media.DATE_TAKEN, newFile.lastModified());
                        Uri mediaUri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        // insert gives null when the media store refuses the row
                        if (null != mediaUri) {
                            Logger.debug(logTag, "mImageCaptureUri::" + mediaUri.toString());
                        }
                        getContentResolver().notifyChange(Uri.parse("file://" + newFile.getPath()), null);
                        progress++;
                        publishProgress(progress + "/" + count);
                        hiddenVideoStore.deleteByName(file.getName());
                    }
                }
            }
            hiddenPhotoStore.close();
            hiddenVideoStore.close();

            try {
                // From KitKat on, a scan-file broadcast is sent for the storage root. Older
                // versions get a media-mounted broadcast instead. Failures are printed and
                // ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                    sendBroadcast(intent);
                } else {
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
            if (progressDialog != null && progressDialog.isShowing()) {
                // Puts the "n/total" text in front of the usual message.
                progressDialog.setMessage(values[0] + " " + getString(R.string.un_hiding_photos));
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Drops whichever page is current when the task ends, then rebuilds the pager at that
            // same index, as delete does.
            mediaObjects.remove(pager.getCurrentItem());
            setResult(RESULT_OK);
            if (mediaObjects.size() == 0) {
                finish();
            }
            int curItem = pager.getCurrentItem();
            setupPager(curItem);
        }
    }

    /**
     * mkdirs also creates any missing parent folders. The outcome is only printed, and exceptions
     * are swallowed.
     */
    public void createDirectory(String newPath) {
        File directory = new File(newPath);

        if (directory.exists() && directory.isDirectory()) {
            System.out.println("Directory already exists");
        } else {
            try {
                boolean result = directory.mkdirs();

                if (result) {
                    System.out.println("Directory created");
                } else {
                    System.out.println("Directory is not created");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the right-slide exit transition, the reverse of the left-slide one used in
        // onCreate.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        finish();
    }
}
