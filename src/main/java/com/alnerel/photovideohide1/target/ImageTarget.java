package com.alnerel.photovideohide1.target;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** The ImageView a request draws into. */
public class ImageTarget<R extends Drawable> {

    private final ImageView view;

    public ImageTarget(ImageView view) {
        this.view = view;
    }

    public ImageView getView() {
        return view;
    }

    /** Placeholder and error drawables; 0 clears the view. */
    public void setImageResource(int resId) {
        view.setImageResource(resId);
    }

    /**
     * ImageLoader calls this on the main thread; it replaces the placeholder.
     */
    public void onResourceReady(R resource) {
        view.setImageDrawable(resource);
    }
}
