package com.zc.paintboard.utils;

import android.content.Context;
import android.net.Uri;

import com.zc.kmkit.file.KMFolderManager;
import com.zc.szoomclass.DataManager.Manager.FileFolderManager;

import java.io.File;

/**
 * The paint board's folders: pb (one folder per board, camera captures, copied images) inside
 * the app's zc folder, and the shared tmp folder where board zips are downloaded. Paths have no
 * trailing separator and the folders exist on return.
 */
public class PBFolderManager {

    public static String pbFolderPath(Context context) {
        return KMFolderManager.ensureFolder(KMFolderManager.zcFolderPath(context) + File.separator + "pb");
    }

    public static String tmpFolderPath(Context context) {
        return KMFolderManager.tmpFolderPath(context);
    }

    /**
     * The MediaStore Uri of the image at path (a file Uri when the MediaStore does not list it,
     * null when there is no such file).
     */
    public static Uri getImageContentUri(Context context, String path) {
        return FileFolderManager.getImageContentUri(context, path);
    }

    /**
     * Copies the image behind the Uri into dir and returns the copy's path, or null.
     */
    public static String writeToAppOwnFile(Context context, Uri uri, String dir) {
        KMFolderManager.ensureFolder(dir);
        return FileFolderManager.copyToFile(context, uri, dir, "IMG_" + System.currentTimeMillis(), ".jpg");
    }
}
