/*
 * Lists the device's image and video folders in a grid so the user can pick one to hide files
 * from. A background task reads every row from the media store's image table and then its video
 * table, and turns each row into a folder item. An item is added only if the list does not already
 * contain it, judged by BucketItem's equals. Tapping an item opens the photo or video picker for
 * that folder's name. When the picker returns RESULT_OK, this screen passes the result up and
 * closes.
 */
package com.alnerel.photovideohide;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.alnerel.photovideohide1.adapter.BucketAdapter;
import com.alnerel.photovideohide1.model.BucketItem;
import com.alnerel.photovideohide1.z.AppUtils;
import com.alnerel.photovideohide1.z.Logger;
import com.hidegallery.R;

import java.util.ArrayList;

public class SelectionPhotoVideoActivity extends AdBaseActivity {
    private static String logTag = SelectionPhotoVideoActivity.class.getSimpleName();
    /**
     * Column order matters: reads use index 0 for the folder id, 1 for its name and 2 for the file
     * path.
     */
    private final String[] videoColumns = new String[]{"bucket_id", "bucket_display_name", "_data"};
    private final String[] imageColumns = new String[]{"bucket_id", "bucket_display_name", "_data"};
    /**
     * Filled on the background thread, image folders first and then video folders. The grid
     * adapter and the click listener both index into it by position.
     */
    private ArrayList<BucketItem> buckets = new ArrayList<>();
    private GridView gridView;
    private ProgressBar progressBar;

    @Override
    public void startLockTask() {
        super.startLockTask();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection_photo_video);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.title_dashboard));
        }
        // The banner and pending ads load only when a network is available.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            loadBanner();
            processPendingAd();
        }

        gridView = findViewById(R.id.gridview);
        progressBar = findViewById(R.id.progressbar);
        // The grid has no adapter until this task finishes, so no item can be clicked before the
        // list is complete.
        new LoadBucketsTask().execute();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Intent intent;
                // The flag comes from the table the folder was read from, so the same folder can
                // show up once for images and once for videos.
                if (buckets.get(position).isImage) {
                    intent = new Intent(getApplicationContext(), SelectionPhotosActivity.class);
                } else {
                    intent = new Intent(getApplicationContext(), SelectionVideosActivity.class);
                }
                Logger.debug(logTag, "bucketName:" + buckets.get(position).bucketName);
                // Only the folder's display name is passed on, not its id.
                intent.putExtra("name", buckets.get(position).bucketName);
                // Request code 101 is the code that onActivityResult checks for.
                startActivityWithAd(getHostActivity(), intent, 101);
            }
        });

    }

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful pick also ends this screen, so the result reaches the screen that opened
        // it.
        if (resultCode == RESULT_OK && requestCode == 101) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private class LoadBucketsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Rows come newest first by "datetaken", so whichever row a folder keeps in the list
            // follows that order.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns,
                    null, null, "datetaken DESC");

            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        Logger.debug(logTag, "INDEX_BUCKET_ID:" + cursor.getInt(0));
                        Logger.debug(logTag, "INDEX_BUCKET_NAME:" + cursor.getString(1));
                        Logger.debug(logTag, "INDEX_BUCKET_URL:" + cursor.getString(2));
                        BucketItem item = new BucketItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), true);
                        // Duplicates, judged by BucketItem's equals, are skipped.
                        if (!buckets.contains(item)) {
                            buckets.add(item);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            // Runs the same three-column query against the video table, reusing the cursor
            // variable. The image cursor is already closed.
            cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoColumns,
                    null, null, "datetaken DESC");

            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        Logger.debug(logTag, "INDEX_BUCKET_ID:" + cursor.getInt(0));
                        Logger.debug(logTag, "INDEX_BUCKET_NAME:" + cursor.getString(1));
                        Logger.debug(logTag, "INDEX_BUCKET_URL:" + cursor.getString(2));
                        // false marks this folder as a video folder for the click handler.
                        BucketItem item = new BucketItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), false);
                        if (!buckets.contains(item)) {
                            buckets.add(item);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // The adapter is built once, after both queries have finished.
            BucketAdapter adapter = new BucketAdapter(getHostActivity(), buckets);
            gridView.setAdapter(adapter);
        }
    }
}
