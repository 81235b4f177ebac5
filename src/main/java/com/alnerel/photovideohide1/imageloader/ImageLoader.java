/*
 * Each with() call creates one request, whose options are gathered by chained setters and started
 * by into(). into() tags the view with the request, shows the placeholder, and decodes off the
 * main thread on the priority's executor. onPostExecute passes either the bitmap drawable or the
 * thrown exception to deliver(). deliver() drops the result if the view's tag has changed, lets
 * the listener claim it, and otherwise sets the drawable or the error image.
 */
package com.alnerel.photovideohide1.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.alnerel.photovideohide1.drawable.ImageDrawable;
import com.alnerel.photovideohide1.priority.Priority;
import com.alnerel.photovideohide1.request.RequestListener;
import com.alnerel.photovideohide1.target.ImageTarget;
import com.alnerel.photovideohide1.z.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads one image into an ImageView: ImageLoader.with(context).load(uri)...into(view).
 * file:// photos are decoded sampled down to the view's size, other file:// files give a video
 * frame, http(s) uris are downloaded. Decoding runs on an AsyncTask; the result is set on the
 * main thread unless a newer request has been made for the same view since.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "png", "bmp", "gif", "webp", "jpeg"};

    private final Context context;
    private String uri;
    /**
     * A value of 0 means none. A 0 placeholder clears the view, and a 0 error id leaves the
     * placeholder in place on failure.
     */
    private int placeholderId;
    private int errorId;
    private boolean centerCrop;
    /**
     * When null, into() uses AsyncTask.SERIAL_EXECUTOR.
     */
    private Priority priority;
    private RequestListener<String, ImageDrawable> listener;

    private ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns a new instance every time. The instance itself is the tag that deliver() compares,
     * so two views must not share one loader.
     */
    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(String uri) {
        this.uri = uri;
        return this;
    }

    public ImageLoader placeholder(int resId) {
        placeholderId = resId;
        return this;
    }

    public ImageLoader error(int resId) {
        errorId = resId;
        return this;
    }

    public ImageLoader centerCrop() {
        centerCrop = true;
        return this;
    }

    public ImageLoader priority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public ImageLoader listener(RequestListener<String, ImageDrawable> listener) {
        this.listener = listener;
        return this;
    }

    public void into(ImageView view) {
        final ImageTarget<ImageDrawable> target = new ImageTarget<>(view);
        // The view's tag is its current request; results of older requests are dropped.
        view.setTag(this);
        // The placeholder is shown at once, before any decoding starts.
        target.setImageResource(placeholderId);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A view that is not laid out yet reports 0, so the screen size becomes the target; for
        // example, 0 x 0 on a 1080 x 1920 screen samples against 1080 x 1920.
        final int width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        final int height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        // Executes on priority.executor, or on AsyncTask.SERIAL_EXECUTOR when no priority is set.
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                // Every exception is returned instead of thrown, including the IOException that
                // decode() raises for a null bitmap, so onPostExecute can route it to the error
                // path.
                try {
                    return new ImageDrawable(context.getResources(), decode(width, height));
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                deliver(target, result);
            }
        }.executeOnExecutor(priority != null ? priority.executor : AsyncTask.SERIAL_EXECUTOR);
    }

    private void deliver(ImageTarget<ImageDrawable> target, Object result) {
        // Identity check: a later into() on the same view replaces the tag, so this request no
        // longer owns the view and its result is discarded.
        if (target.getView().getTag() != this) {
            Logger.verbose(TAG, "stale result dropped: " + uri);
            return;
        }
        if (result instanceof ImageDrawable) {
            ImageDrawable drawable = (ImageDrawable) result;
            // A listener returning true takes over the result. Without a listener, or on false,
            // the request sets the drawable itself; the booleans report "not from a memory cache"
            // and "first resource".
            if (listener == null || !listener.onResourceReady(drawable, uri, target, false, true)) {
                if (centerCrop) {
                    // The scale type changes only on success, so the placeholder keeps the view's
                    // own scale type.
                    target.getView().setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                target.onResourceReady(drawable);
            }
        } else {
            Exception e = (Exception) result;
            Logger.logException(e);
            // The error image is set only when the listener did not handle the failure and an
            // errorId was given; otherwise the placeholder stays.
            if ((listener == null || !listener.onException(e, uri, target, true)) && errorId != 0) {
                target.setImageResource(errorId);
            }
        }
    }

    private Bitmap decode(int width, int height) throws Exception {
        Bitmap bitmap;
        if (uri.startsWith("file://")) {
            String path = uri.substring("file://".length());
            bitmap = isImage(path) ? decodeFile(path, width, height) : videoFrame(path);
        } else {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            try {
                bitmap = BitmapFactory.decodeStream(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        }
        // BitmapFactory returns null for data it cannot decode, and the retriever can return a
        // null frame; both become an error here.
        if (bitmap == null) {
            throw new IOException("cannot decode " + uri);
        }
        return bitmap;
    }

    /** The adapters' test: one of six extensions is a photo, anything else a video. */
    private static boolean isImage(String path) {
        // Takes the text after the last dot. With no dot, lastIndexOf gives -1, so the whole path
        // is compared; for example, "/a/clip" matches nothing and is treated as a video.
        String extension = path.substring(path.lastIndexOf('.') + 1);
        for (String imageExtension : IMAGE_EXTENSIONS) {
            if (extension.equalsIgnoreCase(imageExtension)) {
                return true;
            }
        }
        return false;
    }

    /** Halves the size while the image still covers width x height (enough for centerCrop). */
    private static Bitmap decodeFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image size into outWidth and outHeight, without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // For example, a 4000 x 3000 photo with a 1000 x 750 target: 2000 x 1500 still covers it,
        // so the sample becomes 2; 1000 x 750 still covers it, so 4; 500 x 375 does not, so it
        // stops at 4 and decodes 1000 x 750.
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static Bitmap videoFrame(String path) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // With no time given, the retriever picks the frame.
            return retriever.getFrameAtTime();
        } finally {
            // Runs in finally so the retriever is released even when setDataSource throws.
            retriever.release();
        }
    }
}
