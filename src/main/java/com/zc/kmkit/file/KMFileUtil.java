/*
 * Works on files and folders recursively. compressToZip walks a folder tree through addToZip,
 * writing each file into one shared ZipOutputStream, and deleteFolderFile walks a tree
 * depth-first, removing children before their folder. getAppName reads the label from the package
 * manager and returns null on any exception.
 */
package com.zc.kmkit.file;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class KMFileUtil {

    /**
     * Zips the contents of srcDir (entry names relative to srcDir, so the files sit at the top of
     * the zip) into dstDir/zipName. Failures are logged; no partial zip is left behind.
     */
    public static void compressToZip(String srcDir, String dstDir, String zipName) {
        File src = new File(srcDir);
        File dstFolder = new File(dstDir);
        if (!dstFolder.exists()) {
            dstFolder.mkdirs();
        }
        File zipFile = new File(dstFolder, zipName);
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            // listFiles gives null when srcDir is missing or is not a folder; the zip is then
            // written with no entries.
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    addToZip(child, child.getName(), zos);
                }
            }
            // finish writes the zip's central directory; the stream itself is closed in finally.
            zos.finish();
        } catch (IOException e) {
            Log.e("KMFileUtil", "compressToZip failed: " + e);
            // Closed before the delete so the file is no longer held open; zos is cleared so
            // finally does not close it again.
            closeQuietly(zos);
            zos = null;
            zipFile.delete();
        } finally {
            closeQuietly(zos);
        }
    }

    private static void addToZip(File file, String entryName, ZipOutputStream zos) throws IOException {
        if (file.isDirectory()) {
            // A name ending in '/' is a directory entry, so empty folders are kept in the zip.
            zos.putNextEntry(new ZipEntry(entryName + "/"));
            zos.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Paths nest by prefix: folder a holding b.txt gives the entries 'a/' and
                    // 'a/b.txt'.
                    addToZip(child, entryName + "/" + child.getName(), zos);
                }
            }
            return;
        }
        zos.putNextEntry(new ZipEntry(entryName));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                zos.write(buffer, 0, len);
            }
        } finally {
            // The input is closed even when a write throws; the exception then reaches
            // compressToZip.
            in.close();
        }
        zos.closeEntry();
    }

    private static void closeQuietly(ZipOutputStream zos) {
        if (zos != null) {
            try {
                zos.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Deletes a file, or the files and folders inside a folder. deleteSelf also removes the
     * folder itself; without it the folder stays, empty.
     */
    public static void deleteFolderFile(String path, boolean deleteSelf) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children always get deleteSelf true, so nested folders go entirely; only the
                    // top folder obeys the flag.
                    deleteFolderFile(child.getAbsolutePath(), true);
                }
            }
            if (deleteSelf) {
                file.delete();
            }
        } else {
            file.delete();
        }
    }

    /**
     * The app's label, as shown under its icon.
     */
    public static String getAppName(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            CharSequence label = context.getPackageManager().getApplicationLabel(info);
            return label == null ? null : label.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
