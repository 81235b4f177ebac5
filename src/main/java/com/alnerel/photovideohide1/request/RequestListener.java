package com.alnerel.photovideohide1.request;

import android.graphics.drawable.Drawable;

import com.alnerel.photovideohide1.target.ImageTarget;

/**
 * Told on the main thread how a load ended. Returning true means the listener handled it, so the
 * request does not set the result (or the error drawable) itself.
 */
public interface RequestListener<T, R extends Drawable> {

    /**
     * ImageLoader always passes true for isFirstResource.
     */
    boolean onException(Exception e, T model, ImageTarget<R> target, boolean isFirstResource);

    /**
     * ImageLoader passes isFromMemoryCache false and isFirstResource true.
     */
    boolean onResourceReady(R resource, T model, ImageTarget<R> target, boolean isFromMemoryCache, boolean isFirstResource);
}
