/*
 * doInBackground opens the connection, streams the body into the part file while publishing
 * whole-percent steps, then renames the part file to the final name. Any failure returns false,
 * and the finally block closes the streams and removes a leftover part file. The execute
 * parameters are not read; the URL and folder come from the constructor.
 */
package com.zc.kmkit.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a folder. The file is saved as folder/<last URL segment>, the name the
 * callers rebuild to find it. Progress (0..100) and success are reported on the main thread to
 * the listener, which may be set after the task has started: it is read only when a report is
 * delivered. Data is written to a ".part" file first, so a cancelled or failed download never
 * leaves a file under the final name.
 */
public class KMFileDownloadAsyncTask extends AsyncTask<String, Integer, Boolean> {

    public interface FileDownloadAsyncTaskListener {
        void onProgressUpdate(Integer progress);

        void onDownloadSuccess();
    }

    private final String fileUrl;
    private final String folderPath;
    private volatile FileDownloadAsyncTaskListener listener;

    public KMFileDownloadAsyncTask(String fileUrl, String folderPath) {
        this.fileUrl = fileUrl;
        this.folderPath = folderPath;
    }

    public void setDownloadTaskListener(FileDownloadAsyncTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Everything after the last '/' is kept, query string included.
        String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File target = new File(folder, fileName);
        File part = new File(folder, fileName + ".part");

        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(fileUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status but 200 ends the task before a part file is created.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e("KMFileDownload", "download " + fileUrl + " failed: HTTP " + code);
                return false;
            }
            // This is -1 when the server sends no length; then only the final 100 is published.
            long total = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int len;
            while ((len = in.read(buffer)) != -1) {
                // Cancellation is checked once per chunk; returning false lets finally delete the
                // part file.
                if (isCancelled()) {
                    return false;
                }
                out.write(buffer, 0, len);
                done += len;
                if (total > 0) {
                    // Example: 4096 of 10000 bytes gives 40; long math keeps done * 100 from
                    // overflowing an int.
                    int percent = (int) (done * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        publishProgress(percent);
                    }
                }
            }
            // Closed before the rename so all data is written; out is cleared so finally skips it.
            out.close();
            out = null;
            // An older file under the final name is removed before the part file replaces it.
            if (target.exists()) {
                target.delete();
            }
            if (!part.renameTo(target)) {
                return false;
            }
            publishProgress(100);
            return true;
        } catch (Exception e) {
            Log.e("KMFileDownload", "download " + fileUrl + " failed: " + e);
            return false;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
            // After a successful rename the part file is gone, so this removes only an aborted
            // download's data.
            if (part.exists()) {
                part.delete();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // The volatile field is read once so the null check and the call see the same listener.
        FileDownloadAsyncTaskListener l = listener;
        if (l != null && values.length > 0) {
            l.onProgressUpdate(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        FileDownloadAsyncTaskListener l = listener;
        // Failure brings no callback, and AsyncTask does not call onPostExecute for a cancelled
        // task.
        if (Boolean.TRUE.equals(success) && l != null) {
            l.onDownloadSuccess();
        }
    }
}
