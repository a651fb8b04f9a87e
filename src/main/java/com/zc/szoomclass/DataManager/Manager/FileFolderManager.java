package com.zc.szoomclass.DataManager.Manager;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.zc.kmkit.file.KMFileUtil;
import com.zc.kmkit.file.KMFolderManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 应用文件夹管理者
 * The app's folders, inside the kit's zc folder (KMFolderManager.zcFolderPath): tmp (shared with
 * the kit), caches (downloaded resources) and doc (the user's own data: text memos, the audio
 * record list and, in doc/audio, the recordings). "Clearing the cache" empties everything but
 * doc. Paths have no trailing separator and the folders exist on return.
 */
public class FileFolderManager {

    private static final String TAG = "FileFolderManager";

    public static String tmpFolderPath(Context context) {
        return KMFolderManager.tmpFolderPath(context);
    }

    public static String docFolderPath(Context context) {
        return KMFolderManager.ensureFolder(KMFolderManager.zcFolderPath(context) + File.separator + "doc");
    }

    /**
     * Saved audio recordings; kept inside doc because the record list there points at them.
     */
    public static String audioFolderPath(Context context) {
        return KMFolderManager.ensureFolder(docFolderPath(context) + File.separator + "audio");
    }

    public static String cachesFolderPath(Context context) {
        return KMFolderManager.ensureFolder(KMFolderManager.zcFolderPath(context) + File.separator + "caches");
    }

    /**
     * Total size of the zc folder without doc, as display text ("0B", "12.50KB", "3.20MB" ...).
     */
    public static String getZCFolderSizeExceptDoc(Context context) {
        long size = 0;
        File docFolder = new File(docFolderPath(context));
        File[] children = new File(KMFolderManager.zcFolderPath(context)).listFiles();
        if (children != null) {
            for (File child : children) {
                if (!child.equals(docFolder)) {
                    size += sizeOf(child);
                }
            }
        }
        return formatSize(size);
    }

    /**
     * Deletes everything in the zc folder except doc. The other folders come back empty the next
     * time they are asked for.
     */
    public static void deleteZCFolderFilesExceptDoc(Context context) {
        File docFolder = new File(docFolderPath(context));
        File[] children = new File(KMFolderManager.zcFolderPath(context)).listFiles();
        if (children != null) {
            for (File child : children) {
                if (!child.equals(docFolder)) {
                    KMFileUtil.deleteFolderFile(child.getAbsolutePath(), true);
                }
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG into tmp and returns its path, or null when it cannot be
     * written.
     */
    public static String getImageGalleryFile(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(tmpFolderPath(context), "IMG_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "getImageGalleryFile failed: " + e);
            return null;
        } finally {
            close(out);
        }
    }

    /**
     * Copies the video behind the Uri into tmp and returns the copy's path, or null.
     */
    public static String getVideoGalleryFile(Context context, Uri uri) {
        return copyToFile(context, uri, tmpFolderPath(context), "VID_" + System.currentTimeMillis(), ".mp4");
    }

    /**
     * Copies the image behind the Uri into tmp and returns the copy's path, or null.
     */
    public static String saveImageFile(Context context, Uri uri) {
        return copyToFile(context, uri, tmpFolderPath(context), "IMG_" + System.currentTimeMillis(), ".jpg");
    }

    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e(TAG, "getBitmapFromUri failed: " + e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * The MediaStore Uri of the image file at path; a file the MediaStore does not list is given
     * as a file Uri, a missing file as null.
     */
    public static Uri getImageContentUri(Context context, String path) {
        return contentUri(context, path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA);
    }

    /**
     * As getImageContentUri, for videos.
     */
    public static Uri getVideoContentUri(Context context, String path) {
        return contentUri(context, path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA);
    }

    private static Uri contentUri(Context context, String path, Uri tableUri, String idColumn, String dataColumn) {
        if (path == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(tableUri, new String[]{idColumn},
                    dataColumn + "=? ", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(idColumn));
                return ContentUris.withAppendedId(tableUri, id);
            }
        } catch (Exception e) {
            Log.w(TAG, "MediaStore lookup failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        File file = new File(path);
        return file.exists() ? Uri.fromFile(file) : null;
    }

    /**
     * Copies what the Uri points at into dir/name plus the Uri's own extension (or defaultExt)
     * and returns the copy's path; null when the Uri is null or cannot be read.
     */
    public static String copyToFile(Context context, Uri uri, String dir, String name, String defaultExt) {
        if (uri == null) {
            return null;
        }
        String ext = defaultExt;
        String last = uri.getLastPathSegment();
        if (last != null && last.lastIndexOf('.') > 0 && last.length() - last.lastIndexOf('.') <= 5) {
            ext = last.substring(last.lastIndexOf('.'));
        }
        File target = new File(dir, name + ext);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "copy of " + uri + " failed: " + e);
            close(out);
            out = null;
            target.delete();
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
