package com.alnerel.photovideohide1.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/** A loaded image (a photo, a video frame or a downloaded icon). */
public class ImageDrawable extends BitmapDrawable {

    public ImageDrawable(Resources res, Bitmap bitmap) {
        // The Resources set the target density the bitmap is drawn at.
        super(res, bitmap);
    }
}
