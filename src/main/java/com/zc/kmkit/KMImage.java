/*
 * Static helpers for image files. saveImageToGallery writes a bitmap into the shared Pictures
 * collection as a JPEG at quality 100. matrixCompress decodes a photo at reduced size, scales it
 * and turns it upright, then writes it as a JPEG at quality 80. Both catch any Exception and log
 * it; saveImageToGallery then returns false.
 */
package com.zc.kmkit;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class KMImage {

    /**
     * Saves the bitmap as a JPEG in the gallery (Pictures), returning whether it was written.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        OutputStream out = null;
        try {
            // From Android 10 (Q) the image goes through MediaStore with a relative path; older
            // releases write a file into the public Pictures directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // insert returns null when the provider cannot create the entry, and nothing has
                // been written at that point.
                if (uri == null) {
                    return false;
                }
                out = context.getContentResolver().openOutputStream(uri);
                if (out == null) {
                    return false;
                }
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, fileName);
                out = new FileOutputStream(file);
                boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                // The media scanner is told about the new file so the gallery lists it; the result
                // of compress is returned either way.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                return ok;
            }
        } catch (Exception e) {
            Log.e("KMImage", "saveImageToGallery failed: " + e);
            return false;
        } finally {
            // The stream is closed on every path, early returns and exceptions included; an error
            // while closing is ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Shrinks the image at srcPath to fit the screen (never enlarging it), turns it upright by
     * its EXIF orientation and writes it to dstPath as a JPEG. Failures are logged and leave
     * dstPath unwritten.
     */
    public static void matrixCompress(Context context, String srcPath, String dstPath) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                Log.e("KMImage", "matrixCompress: not an image " + srcPath);
                return;
            }

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Target longest side: the larger screen dimension, but never below 1280 px.
            int maxSide = Math.max(Math.max(dm.widthPixels, dm.heightPixels), 1280);

            BitmapFactory.Options options = new BitmapFactory.Options();
            int sample = 1;
            // Doubles the sample size only while one more halving would still leave the longest
            // side at or above maxSide, so the decoded image is never smaller than the target.
            // Example: a 4000 px side with maxSide 1280 gives 4000/2 = 2000 ≥ 1280, so sample
            // becomes 2; then 4000/4 = 1000 < 1280 stops the loop, and the image decodes at about
            // 2000 px.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            Bitmap src = BitmapFactory.decodeFile(srcPath, options);
            if (src == null) {
                return;
            }

            Matrix matrix = new Matrix();
            // Scales the rest of the way down and never up: a 2000 px side with maxSide 1280 gives
            // scale 0.64, and a side already under maxSide keeps scale 1.
            float scale = Math.min(1f, (float) maxSide / Math.max(src.getWidth(), src.getHeight()));
            matrix.postScale(scale, scale);
            int degree = readDegree(srcPath);
            if (degree != 0) {
                matrix.postRotate(degree);
            }
            Bitmap result = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

            File dst = new File(dstPath);
            if (dst.getParentFile() != null && !dst.getParentFile().exists()) {
                dst.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(dst);
            try {
                result.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
            // createBitmap can hand back src itself when the matrix changes nothing, so result is
            // recycled only when it is a separate bitmap.
            if (result != src) {
                result.recycle();
            }
            src.recycle();
        } catch (Exception e) {
            Log.e("KMImage", "matrixCompress failed: " + e);
        }
    }

    private static int readDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are handled; mirrored orientations and files whose
            // EXIF data cannot be read give 0, which leaves the image as it was decoded.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
