package com.zc.kmkit.file;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Fills a view intent with a local file and the MIME type of its kind, so another app can open
 * it.
 */
public class KMFileIntent {

    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static Intent getWordFileIntent(Context context, String path, Intent intent) {
        return fileIntent(context, path, intent, "application/msword");
    }

    public static Intent getExcelFileIntent(Context context, String path, Intent intent) {
        return fileIntent(context, path, intent, "application/vnd.ms-excel");
    }

    public static Intent getPdfFileIntent(Context context, String path, Intent intent) {
        return fileIntent(context, path, intent, "application/pdf");
    }

    public static Intent getPptFileIntent(Context context, String path, Intent intent) {
        return fileIntent(context, path, intent, "application/vnd.ms-powerpoint");
    }

    /**
     * The file goes out through the app's FileProvider (authority "<package>.fileprovider") with
     * read permission granted; a file outside the provider's paths goes as a file Uri.
     */
    private static Intent fileIntent(Context context, String path, Intent intent, String mimeType) {
        File file = new File(path);
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (IllegalArgumentException e) {
            uri = Uri.fromFile(file);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(uri, mimeType);
        return intent;
    }
}
