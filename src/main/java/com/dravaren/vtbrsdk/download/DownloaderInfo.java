package com.dravaren.vtbrsdk.download;

/**
 * 下载任务信息, handed to the download callbacks.
 */
public class DownloaderInfo {
    public String url;
    /** The downloaded file. */
    public String filePath;
}
