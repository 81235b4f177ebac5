package com.alnerel.photovideohide1.utils;

/** Request codes for the storage permission requests; distinct from the activity request codes. */
public class PermissionCodes {
    /**
     * Kept apart from the activity request code 108 that the lock screens use.
     */
    public static final int REQUEST_STORAGE = 1;
    public static final int REQUEST_SELECT_MEDIA = 2;
    public static final int REQUEST_CAMERA = 3;
}
