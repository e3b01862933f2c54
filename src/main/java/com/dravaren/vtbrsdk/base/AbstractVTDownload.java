package com.dravaren.vtbrsdk.base;

import com.dravaren.vtbrsdk.download.DownloaderInfo;

/**
 * 下载器. Callbacks may come from a background thread.
 */
public abstract class AbstractVTDownload {

    public interface IVTDownloadCallback {
        void onStart(int taskId, int downloadType);

        void onProgress(int taskId, int progress, int downloadType);

        void onComplete(int taskId, DownloaderInfo dlInfo, int downloadType);

        void onError(int taskId, int errorCode, DownloaderInfo dlInfo, int downloadType);

        void onFileSize(int taskId, long fileSize, int downloadType);

        void onUnzipComplete(int taskId, DownloaderInfo dlInfo, int downloadType);

        void onUnzipError(int taskId, String error, DownloaderInfo dlInfo, int downloadType);

        void onUnzipStart(int taskId, DownloaderInfo dlInfo, int downloadType);
    }

    /** Downloads url into saveDir; taskId is handed back in every callback. */
    public abstract void download(String url, int downloadType, String saveDir, int taskId);

    /** Stops every running download without further callbacks. */
    public abstract void stopAll(boolean deleteFile);
}
