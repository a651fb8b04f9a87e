/*
 * Extracts every entry of a zip file into a folder, recreating sub-folders and rejecting any entry
 * whose resolved path lies outside that folder. Entries are read one by one from a single stream,
 * and each file's bytes are copied through one shared 8 KB buffer.
 */
package com.zc.kmkit.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class KMZipUtil {

    /**
     * Unpacks the zip at zipFileString into outPathString (created if missing), keeping the
     * entries' folders.
     */
    public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
        File outDir = new File(outPathString);
        if (!outDir.exists()) {
            outDir.mkdirs();
        }
        // The canonical form resolves "..": with output "/a/out", an entry "../x" resolves to
        // "/a/x" and fails the check below.
        String outCanonical = outDir.getCanonicalPath();
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
        try {
            ZipEntry zipEntry;
            byte[] buffer = new byte[8192];
            while ((zipEntry = inZip.getNextEntry()) != null) {
                File target = new File(outDir, zipEntry.getName());
                String targetCanonical = target.getCanonicalPath();
                // The separator suffix stops a sibling such as "/a/outside" from passing as inside
                // "/a/out"; the equality test lets an entry that names the folder itself through.
                if (!targetCanonical.equals(outCanonical)
                        && !targetCanonical.startsWith(outCanonical + File.separator)) {
                    throw new Exception("Zip entry is outside the target dir: " + zipEntry.getName());
                }
                if (zipEntry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made here too, because a zip need not list directory entries
                // before their files.
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream out = new FileOutputStream(target);
                try {
                    int len;
                    // read returns -1 at the end of the current entry, not of the whole zip, so
                    // each loop copies exactly one file.
                    while ((len = inZip.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            inZip.close();
        }
    }
}
