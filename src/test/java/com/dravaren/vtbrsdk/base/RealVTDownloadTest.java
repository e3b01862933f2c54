package com.dravaren.vtbrsdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dravaren.vtbrsdk.download.DownloaderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RealVTDownloadTest {

    /** Records one download's outcome; callbacks come from the download thread. */
    static class Result implements AbstractVTDownload.IVTDownloadCallback {
        final CountDownLatch done = new CountDownLatch(1);
        volatile int progress = -1;
        volatile int errorCode;
        volatile DownloaderInfo info;

        @Override
        public void onStart(int taskId, int downloadType) {
        }

        @Override
        public void onProgress(int taskId, int p, int downloadType) {
            progress = p;
        }

        @Override
        public void onComplete(int taskId, DownloaderInfo dlInfo, int downloadType) {
            info = dlInfo;
            done.countDown();
        }

        @Override
        public void onError(int taskId, int code, DownloaderInfo dlInfo, int downloadType) {
            errorCode = code;
            done.countDown();
        }

        @Override
        public void onFileSize(int taskId, long fileSize, int downloadType) {
        }

        @Override
        public void onUnzipComplete(int taskId, DownloaderInfo dlInfo, int downloadType) {
        }

        @Override
        public void onUnzipError(int taskId, String error, DownloaderInfo dlInfo, int downloadType) {
        }

        @Override
        public void onUnzipStart(int taskId, DownloaderInfo dlInfo, int downloadType) {
        }
    }

    @Test
    public void apkLandsAsUpdateApkAndAMissingFileReportsAnError() throws Exception {
        StubServer server = StubServer.startShared();
        Application app = RuntimeEnvironment.getApplication();
        String dir = app.getFilesDir().getAbsolutePath();

        Result apk = new Result();
        new VTDownloadMgr(new RealVTDownload(app, apk)).startDownload(server.url("files/app.apk"), 1, dir, -1);
        assertTrue(apk.done.await(5, TimeUnit.SECONDS));
        File file = new File(dir, "update.apk");
        assertEquals(file.getAbsolutePath(), apk.info.filePath);
        assertEquals(32 * 1024, file.length());
        assertEquals(100, apk.progress);

        Result missing = new Result();
        new VTDownloadMgr(new RealVTDownload(app, missing)).startDownload(server.url("files/none.apk"), 1, dir, -1);
        assertTrue(missing.done.await(5, TimeUnit.SECONDS));
        assertEquals(404, missing.errorCode);
    }
}
