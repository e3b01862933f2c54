package com.dravaren.vtbrsdk.listener;

/**
 * 书籍资源下载监听器, called on the main thread.
 */
public interface IDownloadListener {
    /** @param progress 0..100 */
    void onDownloadProgress(int bookId, int progress);

    void onDownloadFail(int bookId, int code, String msg);
}
