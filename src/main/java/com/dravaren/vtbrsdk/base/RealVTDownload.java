/*
 * Downloads a URL to a file on a new thread for each call, and reports start, size, progress,
 * completion or error through the single callback given to the constructor. Each download captures
 * the generation number when it starts. stopAll moves that number on, so a running download
 * notices the change at its next chunk and returns with no further callbacks. When a finished
 * file's name ends in .zip, it is unzipped into a folder named after the task id, next to the zip,
 * and the zip is then deleted.
 */
package com.dravaren.vtbrsdk.base;

import android.content.Context;

import com.dravaren.basesdk.common.utils.FileUtils;
import com.dravaren.vtbrsdk.download.DownloaderInfo;
import com.dravaren.vtbrsdk.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * HTTP downloader: each download runs on its own thread and reports start, file size, progress
 * 0..100, completion or error. A downloaded zip is then unzipped into saveDir/taskId and deleted.
 */
public class RealVTDownload extends AbstractVTDownload {
    private static final String TAG = "RealVTDownload";
    /**
     * Type 1 saves the file as update.apk. Any other type names the file after the last segment of
     * the URL path, so a path ending /books/12.zip gives 12.zip.
     */
    public static final int TYPE_APK = 1;

    private final IVTDownloadCallback mCallback;
    /** stopAll moves the generation on; downloads of an older generation stop silently. */
    private volatile int mGeneration;
    /**
     * Read by a running download only when it notices a stop; the latest stopAll decides whether
     * the partial file is deleted.
     */
    private volatile boolean mDeleteOnStop;

    public RealVTDownload(Context context, IVTDownloadCallback callback) {
        mCallback = callback;
    }

    @Override
    public void download(final String url, final int downloadType, final String saveDir, final int taskId) {
        // Captured on the calling thread, so a stopAll that runs before the new thread starts
        // still stops this download.
        final int generation = mGeneration;
        new Thread(() -> run(url, downloadType, saveDir, taskId, generation), TAG).start();
    }

    @Override
    public void stopAll(boolean deleteFile) {
        mDeleteOnStop = deleteFile;
        mGeneration++;
    }

    private void run(String url, int type, String saveDir, int taskId, int generation) {
        DownloaderInfo info = new DownloaderInfo();
        info.url = url;
        HttpURLConnection conn = null;
        try {
            String name = type == TYPE_APK ? "update.apk" : new File(new URL(url).getPath()).getName();
            File file = new File(saveDir, name);
            info.filePath = file.getAbsolutePath();
            mCallback.onStart(taskId, type);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            // Any status other than 200 is reported with the HTTP status itself as the error code,
            // for example 404. Other I/O failures below report -1.
            if (code != HttpURLConnection.HTTP_OK) {
                if (generation == mGeneration) {
                    mCallback.onError(taskId, code, info, type);
                }
                return;
            }
            // This is -1 when the server sends no length; progress then stays at 0 until the final
            // 100.
            long size = conn.getContentLengthLong();
            mCallback.onFileSize(taskId, size, type);
            file.getParentFile().mkdirs();
            int progress = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    // Checked once per chunk of up to 8 KB. A stopped download returns without
                    // callbacks, and deletes the partial file only if stopAll asked for that.
                    if (generation != mGeneration) {
                        if (mDeleteOnStop) {
                            file.delete();
                        }
                        return;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    // Example: 4096 of 16384 bytes done gives 25. Only a change in percent is
                    // reported, so each value goes out at most once.
                    int p = size > 0 ? (int) (done * 100 / size) : 0;
                    if (p != progress) {
                        progress = p;
                        mCallback.onProgress(taskId, p, type);
                    }
                }
            }
            if (generation != mGeneration) {
                return;
            }
            // Makes sure a final 100 is sent even when the length was unknown or rounding never
            // reached it.
            if (progress != 100) {
                mCallback.onProgress(taskId, 100, type);
            }
            mCallback.onComplete(taskId, info, type);
            // onComplete comes before unzipping, so for a zip the listener learns of completion
            // while the files are still being extracted.
            if (name.endsWith(".zip")) {
                unzip(file, new File(saveDir, String.valueOf(taskId)), taskId, info, type);
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "download " + url + ": " + e);
            if (generation == mGeneration) {
                mCallback.onError(taskId, -1, info, type);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Extracts each entry under dir, creating folders as needed. If any read or write fails, both
     * the zip and the partly filled dir are removed and onUnzipError gets the exception text. On
     * success only the zip is removed.
     */
    private void unzip(File zip, File dir, int taskId, DownloaderInfo info, int type) {
        mCallback.onUnzipStart(taskId, info, type);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            dir.mkdirs();
            byte[] buf = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        os.write(buf, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            zip.delete();
            FileUtils.deleteDir(dir);
            mCallback.onUnzipError(taskId, e.toString(), info, type);
            return;
        }
        zip.delete();
        mCallback.onUnzipComplete(taskId, info, type);
    }
}
