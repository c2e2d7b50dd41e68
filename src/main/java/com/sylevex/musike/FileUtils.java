package com.sylevex.musike;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked file's URI back into its path.
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * A content URI gives the media store's data column, a file URI its path; null when neither
     * is known.
     */
    public static String getPath(Context context, Uri uri) {
        // Only the data column is asked for, so it is at index 0 when the row is read below.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor == null) {
                return null;
            }
            String path = null;
            // An empty cursor leaves path null; only the first row is read.
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
            return path;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }
}
