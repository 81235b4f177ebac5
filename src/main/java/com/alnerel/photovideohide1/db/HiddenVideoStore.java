package com.alnerel.photovideohide1.db;

import android.content.Context;

/** Hidden videos: file name in the hidden video folder -> original path. */
public class HiddenVideoStore extends HiddenFileStore {

    public HiddenVideoStore(Context context) {
        // Shares one database file and helper with HiddenPhotoStore.
        super(context, TABLE_VIDEOS);
    }
}
