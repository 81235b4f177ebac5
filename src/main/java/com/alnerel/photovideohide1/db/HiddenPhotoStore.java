package com.alnerel.photovideohide1.db;

import android.content.Context;

/** Hidden photos: file name in the hidden photo folder -> original path. */
public class HiddenPhotoStore extends HiddenFileStore {

    public HiddenPhotoStore(Context context) {
        // Shares one database file and helper with HiddenVideoStore.
        super(context, TABLE_PHOTOS);
    }
}
