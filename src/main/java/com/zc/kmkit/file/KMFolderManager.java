package com.zc.kmkit.file;

import android.content.Context;

import com.ZCApplication;

import java.io.File;

/**
 * The kit's folders, all inside one "zc" folder in the app's own storage. Every method returns
 * a directory path without a trailing separator and creates the directory when it is missing.
 */
public class KMFolderManager {

    /**
     * The app's own storage: its external files folder, or the internal files folder when no
     * external storage is mounted. The application context is preferred, so a finishing
     * activity or a detached fragment's null activity still gets the same folders.
     */
    private static File appStorage(Context context) {
        Context appContext = ZCApplication.getContext();
        if (appContext == null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        File dir = appContext.getExternalFilesDir(null);
        if (dir == null) {
            dir = appContext.getFilesDir();
        }
        return dir;
    }

    /**
     * Makes the directory if needed and returns its path.
     */
    public static String ensureFolder(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Root of every app folder; the app and the paint board keep theirs inside it too.
     */
    public static String zcFolderPath(Context context) {
        return ensureFolder(appStorage(context).getAbsolutePath() + File.separator + "zc");
    }

    /**
     * Screen recordings and their thumbnails, emptied after an upload.
     */
    public static String kmFolderPath(Context context) {
        return ensureFolder(zcFolderPath(context) + File.separator + "km");
    }

    public static String tmpFolderPath(Context context) {
        return ensureFolder(zcFolderPath(context) + File.separator + "tmp");
    }

    /**
     * Downloaded videos.
     */
    public static String videoFolderPath(Context context) {
        return ensureFolder(zcFolderPath(context) + File.separator + "video");
    }

    /**
     * Downloaded reading books: the zips and the folders they unpack to.
     */
    public static String bookFolderPath(Context context) {
        return ensureFolder(zcFolderPath(context) + File.separator + "book");
    }

    /**
     * The folder a paint board is assembled in before it is zipped. reset = true starts a new
     * save: whatever an earlier save left there is removed first. Both forms return the same
     * folder.
     */
    public static String boardFolderPath(boolean reset, Context context) {
        String path = zcFolderPath(context) + File.separator + "board";
        if (reset) {
            KMFileUtil.deleteFolderFile(path, true);
        }
        return ensureFolder(path);
    }
}
