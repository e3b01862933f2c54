/*
 * Links the base SDK's results to the app. Frames reach the SDK only while mRecognizing is set.
 * Its recognition and finger callbacks are re-posted to mHandler, and the page, finger and
 * download state is read and written there. A page is reported once: after its book info is
 * fetched and cached, the listener gets the model. Then either the page's audio 0 plays, or the
 * book's resources are downloaded with the book id as task id and the audio plays once unzipping
 * completes. init registers the callbacks; exit unregisters them, stops downloads and clears the
 * caches.
 */
package com.dravaren.vtbrsdk.recognize;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.basesdk.api.BrsRecognizeCallback;
import com.dravaren.basesdk.api.FingerDetectCallback;
import com.dravaren.basesdk.recognize.alg.Point2f;
import com.dravaren.basesdk.service.basecloud.callback.BookInfoCallback;
import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.base.AbstractVTDownload;
import com.dravaren.vtbrsdk.base.RealVTDownload;
import com.dravaren.vtbrsdk.base.VTDownloadMgr;
import com.dravaren.vtbrsdk.download.DownloaderInfo;
import com.dravaren.vtbrsdk.listener.IDownloadListener;
import com.dravaren.vtbrsdk.listener.IFingerDetectListener;
import com.dravaren.vtbrsdk.listener.IRecognizeListener;
import com.dravaren.vtbrsdk.model.VTBRBookDataModel;
import com.dravaren.vtbrsdk.utils.LogUtils;
import com.dravaren.vtbrsdk.utils.PathUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 识别流程: camera frames go to VTBaseSDKManager while recognition is started. A recognized page
 * is reported with its book info, then the book's resources are downloaded if missing and the
 * page audio plays. Results arrive on background threads and are handled on the main thread.
 */
public class VTRecognizeMgr implements BrsRecognizeCallback, FingerDetectCallback {
    private static final String TAG = "VTRecognizeMgr";
    /**
     * Not RealVTDownload.TYPE_APK (1), so the file keeps its URL name and a zip unzips into the
     * download folder's bookId subfolder, the folder bookDir reads.
     */
    private static final int DOWNLOAD_BOOK_RES = 2;

    private final Context mContext;
    /**
     * Posts callbacks that arrive on other threads to the main thread, so the plain HashMap and
     * HashSet below are updated there.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final VTBaseSDKManager mBaseSDKMgr = VTBaseSDKManager.getInstance();
    private final VTDownloadMgr mDownloadMgr;
    /** Book info per book id, fetched once. */
    private final Map<Integer, BookInfoEntity> mBookInfos = new HashMap<>();
    /**
     * Book ids with a download in flight. add returns false for an id already present, so a second
     * request starts nothing. The id is removed when unzipping completes or the download fails.
     */
    private final Set<Integer> mDownloading = new HashSet<>();
    private IRecognizeListener mRecognizeListener;
    private IDownloadListener mDownloadListener;
    private IFingerDetectListener mFingerDetectListener;
    /**
     * Written by start/stopRecognize and read by processFrame as well as by the posted callbacks.
     */
    private volatile boolean mRecognizing;
    private int mDefaultBookId = -1;
    /**
     * A negative value turns the finger-break audio stop off. Zero or more is the delay in ms.
     */
    private long mFingerBreakDelayMs = -1;
    /**
     * True after a finger success. A break timer is started only on the change from success to
     * failure.
     */
    private boolean mFingerOn;
    private int mBookId = -1;
    /**
     * The page last accepted, with -1 for none; used to drop repeats of the same page.
     */
    private int mPageId = -1;

    /**
     * A single instance, so that removeCallbacks can cancel the pending stop.
     */
    private final Runnable mFingerBreakStop = () -> VTAudioCtrl.getInstance().stopAllAudios();

    public VTRecognizeMgr(Context context) {
        mContext = context;
        mDownloadMgr = new VTDownloadMgr(new RealVTDownload(context, new DownloadCallback()));
    }

    public void init() {
        mBaseSDKMgr.setBrsCallback(this);
        mBaseSDKMgr.setFingerCallback(this);
        // Reapplies a book id set before init, so recognition starts with that book.
        if (mDefaultBookId != -1) {
            mBaseSDKMgr.setupBookId(mDefaultBookId);
        }
    }

    public void exit() {
        // Recognition is stopped first, so callbacks that were already posted return early.
        // Pending ones are then removed outright.
        stopRecognize();
        mBaseSDKMgr.setBrsCallback(null);
        mBaseSDKMgr.setFingerCallback(null);
        // Stops every download and deletes its unfinished file.
        mDownloadMgr.onDetach();
        mHandler.removeCallbacksAndMessages(null);
        mDownloading.clear();
        // With the caches cleared, the next session fetches book info again and may restart
        // downloads.
        mBookInfos.clear();
    }

    public void startRecognize() {
        mRecognizing = true;
    }

    public void stopRecognize() {
        mRecognizing = false;
        // Cancels a pending finger-break audio stop, so audio is not cut after recognition stops.
        mHandler.removeCallbacks(mFingerBreakStop);
    }

    /** The detector starts over, so the page in view is recognized and played again. */
    public void reRecognize() {
        // Clearing the last page lets onPageRecognized accept the same page again.
        mBookId = -1;
        mPageId = -1;
        if (mDefaultBookId != -1) {
            mBaseSDKMgr.setupBookId(mDefaultBookId);
        }
        mBaseSDKMgr.resetDetector();
    }

    /** The book id recognition uses at first and again after reRecognize. */
    public void setupBookId(int bookId) {
        mDefaultBookId = bookId;
        mBaseSDKMgr.setupBookId(bookId);
    }

    /** After a detected finger leaves, audio stops this much later; negative (default) keeps it. */
    public void setFingerBreakAudioDelayMS(long delayMs) {
        mFingerBreakDelayMs = delayMs;
    }

    public void setRecognizeListener(IRecognizeListener listener) {
        mRecognizeListener = listener;
    }

    public void setDownloadListener(IDownloadListener listener) {
        mDownloadListener = listener;
    }

    public void setFingerDetectListener(IFingerDetectListener listener) {
        mFingerDetectListener = listener;
    }

    /** Camera frames (NV21); ignored unless recognition is started. */
    public void processFrame(byte[] nv21) {
        if (mRecognizing) {
            mBaseSDKMgr.processFrame(nv21);
        }
    }

    /** Fetches the book info if needed, then downloads and unzips the book's resources. */
    public void downloadBookRes(final String bookId) {
        // Throws NumberFormatException when bookId is not a number. The task id is the book id, so
        // DownloadCallback can map results back and the unzip folder matches bookDir.
        withBookInfo(Integer.parseInt(bookId), true, entity -> {
            if (mDownloading.add(entity.getBookId())) {
                mDownloadMgr.startDownload(entity.getResourceUrl(), DOWNLOAD_BOOK_RES,
                        PathUtils.getDownloadDirPath(mContext), entity.getBookId());
            }
        });
    }

    public boolean checkBookResExists(int bookId) {
        // list() gives null when the folder is missing. A missing folder and an empty one both
        // count as not present.
        String[] files = bookDir(bookId).list();
        return files != null && files.length > 0;
    }

    public boolean playPageAudio(int bookId, int pageId, int audioId) {
        // Example: page 5, audio 0 is the file 5_0.mp3 in the book's folder.
        File file = new File(bookDir(bookId), pageId + "_" + audioId + ".mp3");
        // Returns false without calling the player when the file is missing.
        return file.exists() && VTAudioCtrl.getInstance().playPageAudio(file.getAbsolutePath());
    }

    @Override
    public void onBrsRecognizeSuccess(RecognizeEntity.BrsBean brs, long recognitionTotal, long cloudMillis) {
        // A success without a page names nothing to show, so it is dropped.
        if (brs.getData() == null || brs.getData().getPage() == null) {
            return;  // a success without a page names nothing to show
        }
        final RecognizeEntity.BrsBean.DataBean.PageBean page = brs.getData().getPage();
        mHandler.post(() -> onPageRecognized(page.getBookId(), page.getPageId()));
    }

    @Override
    public void onBrsRecognizeFail(final int code, final String msg) {
        mHandler.post(() -> {
            // Failures that arrive after stopRecognize are dropped.
            if (mRecognizing && mRecognizeListener != null) {
                mRecognizeListener.onRecognizeFail(code, msg);
            }
        });
    }

    @Override
    public void onFingerDetectSuccess(Point2f[] rawPoints, final Point2f[] mappedPoints) {
        mHandler.post(() -> {
            if (!mRecognizing) {
                return;
            }
            mFingerOn = true;
            // A finger seen again cancels the stop that a break scheduled.
            mHandler.removeCallbacks(mFingerBreakStop);
            if (mFingerDetectListener != null) {
                mFingerDetectListener.onFingerDetectSuccess(mappedPoints);
            }
        });
    }

    @Override
    public void onFingerDetectFail(final int code, final String msg) {
        mHandler.post(() -> {
            if (!mRecognizing) {
                return;
            }
            // Repeated failures start no new timer, because mFingerOn is already false after the
            // first. Example: with a delay of 1500, a lost finger stops audio 1.5 s later unless
            // it is detected again.
            if (mFingerOn && mFingerBreakDelayMs >= 0) {
                mHandler.postDelayed(mFingerBreakStop, mFingerBreakDelayMs);
            }
            mFingerOn = false;
            if (mFingerDetectListener != null) {
                mFingerDetectListener.onFingerDetectFail(code, msg);
            }
        });
    }

    private void onPageRecognized(final int bookId, final int pageId) {
        // Frames of the same page keep arriving, so only a different book or page goes on.
        if (!mRecognizing || (bookId == mBookId && pageId == mPageId)) {
            return;
        }
        mBookId = bookId;
        mPageId = pageId;
        withBookInfo(bookId, false, entity -> {
            // Checked again because the info may be fetched later: if the page changed or
            // recognition stopped meanwhile, this result is dropped.
            if (!mRecognizing || bookId != mBookId || pageId != mPageId) {
                return;
            }
            VTBRBookDataModel model = new VTBRBookDataModel();
            model.bookId = bookId;
            model.pageId = pageId;
            model.bookInfo = entity;
            if (mRecognizeListener != null) {
                mRecognizeListener.onRecognizeSuccess(model);
            }
            // The listener may have stopped recognition (e.g. a book the device may not read).
            if (!mRecognizing) {
                return;
            }
            if (checkBookResExists(bookId)) {
                // Audio 0 is the page's default sound.
                playPageAudio(bookId, pageId, 0);
            } else {
                downloadBookRes(String.valueOf(bookId));
            }
        });
    }

    private interface BookInfoAction {
        void run(BookInfoEntity entity);
    }

    /**
     * Runs action on the main thread with the book's info. A failure goes to the download listener
     * for a download, else to the recognize listener.
     */
    private void withBookInfo(final int bookId, final boolean download, final BookInfoAction action) {
        // A cached entry runs the action at once, on the calling thread.
        BookInfoEntity cached = mBookInfos.get(bookId);
        if (cached != null) {
            action.run(cached);
            return;
        }
        mBaseSDKMgr.getBookInfo(String.valueOf(bookId), new BookInfoCallback() {
            @Override
            public void onGetBookInfoSuccess(final BookInfoEntity entity) {
                mHandler.post(() -> {
                    // Cached on the main thread, next to its other uses.
                    mBookInfos.put(bookId, entity);
                    action.run(entity);
                });
            }

            @Override
            public void onGetBookInfoFail(final int code, final String msg) {
                LogUtils.e(TAG, "book info " + bookId + ": " + code + " " + msg);
                // downloadFailed posts itself and also clears the id from mDownloading, so a later
                // request may retry.
                if (download) {
                    downloadFailed(bookId, code, msg);
                    return;
                }
                // Reported even when recognition has stopped.
                mHandler.post(() -> {
                    if (mRecognizeListener != null) {
                        mRecognizeListener.onRecognizeFail(code, msg);
                    }
                });
            }
        });
    }

    private File bookDir(int bookId) {
        // Matches the folder RealVTDownload unzips into: the download folder plus the task id,
        // here the book id.
        return new File(PathUtils.getDownloadDirPath(mContext), String.valueOf(bookId));
    }

    private void downloadFailed(final int bookId, final int code, final String msg) {
        mHandler.post(() -> {
            // Removed so that a later downloadBookRes for this book can start again.
            mDownloading.remove(bookId);
            if (mDownloadListener != null) {
                mDownloadListener.onDownloadFail(bookId, code, msg);
            }
        });
    }

    /** Book resource downloads; called on the download thread. */
    private class DownloadCallback implements AbstractVTDownload.IVTDownloadCallback {
        @Override
        public void onStart(int taskId, int downloadType) {
        }

        @Override
        public void onProgress(final int taskId, final int progress, int downloadType) {
            mHandler.post(() -> {
                if (mDownloadListener != null) {
                    mDownloadListener.onDownloadProgress(taskId, progress);
                }
            });
        }

        @Override
        public void onComplete(int taskId, DownloaderInfo dlInfo, int downloadType) {
        }

        @Override
        public void onError(int taskId, int errorCode, DownloaderInfo dlInfo, int downloadType) {
            // The message carries the URL. The code is the HTTP status, or -1 for an I/O failure.
            downloadFailed(taskId, errorCode, "download failed: " + dlInfo.url);
        }

        @Override
        public void onFileSize(int taskId, long fileSize, int downloadType) {
        }

        @Override
        public void onUnzipComplete(final int taskId, DownloaderInfo dlInfo, int downloadType) {
            mHandler.post(() -> {
                mDownloading.remove(taskId);
                // Plays only when the finished book is still the current one. mPageId is the page
                // in view now, not the page that started the download.
                if (mRecognizing && taskId == mBookId) {
                    playPageAudio(mBookId, mPageId, 0);
                }
            });
        }

        @Override
        public void onUnzipError(int taskId, String error, DownloaderInfo dlInfo, int downloadType) {
            // Unzip failures use -2, apart from the HTTP codes and -1 that onError passes on.
            downloadFailed(taskId, -2, error);
        }

        @Override
        public void onUnzipStart(int taskId, DownloaderInfo dlInfo, int downloadType) {
        }
    }
}
