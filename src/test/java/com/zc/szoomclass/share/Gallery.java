package com.zc.szoomclass.share;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The phone's gallery (MediaStore, authority "media") as the pickers see it: every item it is
 * asked about is the one file in path.
 */
public class Gallery extends ContentProvider {
    static String path;

    /** Installs the gallery holding the file at filePath; returns the Uri a picker hands back for it. */
    static Uri holding(String filePath, boolean video) {
        path = filePath;
        Robolectric.setupContentProvider(Gallery.class, "media");
        return Uri.withAppendedPath(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor c = new MatrixCursor(projection);
        if (projection.length == 1 && MediaStore.MediaColumns.DATA.equals(projection[0])) {
            c.addRow(new Object[]{path});
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
