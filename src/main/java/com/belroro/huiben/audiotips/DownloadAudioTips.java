/*
 * Repeats the "downloading" system sound at a fixed interval on the main thread. The Runnable
 * posts itself again after each play. startDownloadApkTips starts the cycle, so the first tip
 * plays one interval after the call, not at once. stopDownloadApkTips ends it.
 */
package com.belroro.huiben.audiotips;

import android.os.Handler;
import android.os.Looper;

import com.belroro.huiben.constant.SysAudioConstant;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;

/**
 * While the app update downloads, repeats the "downloading" tip every TIPS_INTERVAL.
 */
public class DownloadAudioTips {
    private static final long TIPS_INTERVAL = 10 * 1000;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTips = new Runnable() {
        @Override
        public void run() {
            VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_STARTUP_UPDATE_DOWNLOADING);
            mHandler.postDelayed(this, TIPS_INTERVAL);
        }
    };

    public void startDownloadApkTips() {
        // Removing any pending tip first means repeated starts never run two cycles side by side.
        mHandler.removeCallbacks(mTips);
        mHandler.postDelayed(mTips, TIPS_INTERVAL);
    }

    public void stopDownloadApkTips() {
        mHandler.removeCallbacks(mTips);
    }
}
