package com.dravaren.vtbrsdk.base;

/**
 * 下载管理
 */
public class VTDownloadMgr {
    private final AbstractVTDownload mDownload;

    public VTDownloadMgr(AbstractVTDownload download) {
        mDownload = download;
    }

    /**
     * @param downloadType 1 is the app's APK, saved as saveDir/update.apk
     * @param taskId handed back in the callbacks, -1 for none
     */
    public void startDownload(String url, int downloadType, String saveDir, int taskId) {
        mDownload.download(url, downloadType, saveDir, taskId);
    }

    /** @param deleteFile whether unfinished files are deleted */
    public void stopDownloadAll(boolean deleteFile) {
        mDownload.stopAll(deleteFile);
    }

    public void onDetach() {
        mDownload.stopAll(true);
    }
}
