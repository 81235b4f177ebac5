/*
 * Turns a file: or content: uri into a filesystem path. Scheme checks ignore case, and a content
 * uri is resolved by reading its DATA column through the content resolver.
 */
package com.alnerel.photovideohide1.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.alnerel.photovideohide1.z.Logger;

public class FileUtils {

    /** The file path behind a file: or content: uri, or null when there is none. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = new String[]{MediaStore.MediaColumns.DATA};
            // A missing DATA column makes getColumnIndexOrThrow throw; like any query failure, it
            // is logged and the method returns null. Try-with-resources closes the cursor in each
            // case.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return null;
    }
}
