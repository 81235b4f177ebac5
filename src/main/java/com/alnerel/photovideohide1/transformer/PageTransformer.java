package com.alnerel.photovideohide1.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/** Zoom-out transform: a page shrinks and fades as it leaves; off-screen pages are hidden. */
public class PageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        // Position 0 is centred and ±1 is a full page away. Example: 0.5 gives scale 0.925 and
        // alpha 0.5; beyond 1 the page stays at 0.85 and is invisible.
        float offset = Math.min(Math.abs(position), 1f);
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - offset);
    }
}
