package com.alnerel.photovideohide1.z;

/** Called once a direct ad has been shown and closed, or at once when none was shown. */
public interface AdCallback {
    /**
     * False means no ad was loaded; the callback then runs at once.
     */
    void onComplete(boolean isDisplayed);
}
