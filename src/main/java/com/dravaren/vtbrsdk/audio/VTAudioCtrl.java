/*
 * Singleton that owns two MediaPlayers and guards them with its monitor: every public method that
 * touches a player is synchronized, as is the completion handler. mPageState tracks page playback;
 * starting a file posts onAudioStart, leaving any non-IDLE state posts onAudioStop, and pause or
 * resume post nothing. Players are made lazily and reset, not recreated, between plays; release()
 * frees both. playSysAudio reads assets through AssetsUtils, which init sets up.
 */
package com.dravaren.vtbrsdk.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.dravaren.vtbrsdk.listener.IAudioStateListener;
import com.dravaren.vtbrsdk.utils.AssetsUtils;
import com.dravaren.vtbrsdk.utils.LogUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 音频控制: one MediaPlayer for system sounds (assets, by name) and one for page audio (files of
 * the unzipped book folder). Only page audio reaches the IAudioStateListeners, posted to the main thread.
 */
public class VTAudioCtrl {
    private static final String TAG = "VTAudioCtrl";
    private static final int IDLE = 0;
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;

    /**
     * Created lazily inside the synchronized getInstance, so two threads cannot make two
     * instances.
     */
    private static VTAudioCtrl sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<IAudioStateListener> mListeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mSysPlayer;
    private MediaPlayer mPagePlayer;
    /**
     * True only while pauseAllAudios holds a paused system sound, so resumeAllAudios restarts just
     * that one.
     */
    private boolean mSysPaused;
    /**
     * PLAYING is set only after a successful start, so mPagePlayer is non-null whenever the state
     * is not IDLE.
     */
    private int mPageState = IDLE;
    /**
     * Kept for replayPageAudio; releasePageAudio clears it, which turns replay into a no-op.
     */
    private String mPagePath;

    public static synchronized VTAudioCtrl getInstance() {
        if (sInstance == null) {
            sInstance = new VTAudioCtrl();
        }
        return sInstance;
    }

    /** The players are created when first needed, also after release(). */
    public void init(Context context) {
        AssetsUtils.init(context);
    }

    public synchronized void release() {
        // Stopping first resets both players and posts onAudioStop if page audio was active,
        // before the players are freed.
        stopAllAudios();
        if (mSysPlayer != null) {
            mSysPlayer.release();
            mSysPlayer = null;
        }
        releasePageAudio();
    }

    /** Plays an asset of the app, e.g. "sys_btn_ef_click.mp3". */
    public synchronized void playSysAudio(String assetName) {
        try {
            if (mSysPlayer == null) {
                mSysPlayer = new MediaPlayer();
            }
            // reset returns the player to idle whether the last sound finished, is playing or
            // failed, so setDataSource is allowed again.
            mSysPlayer.reset();
            // A sound paused before this play must not be resumed later.
            mSysPaused = false;
            AssetFileDescriptor fd = AssetsUtils.openFd(assetName);
            mSysPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // The player keeps its own reference once setDataSource returns, so the descriptor is
            // closed here.
            fd.close();
            mSysPlayer.prepare();
            mSysPlayer.start();
        } catch (IOException | RuntimeException e) {
            LogUtils.e(TAG, "playSysAudio " + assetName + ": " + e);
        }
    }

    /** Plays a page audio file; it can be replayed until releasePageAudio. */
    public synchronized boolean playPageAudio(String path) {
        // Stored before starting, so replayPageAudio retries this path even if this start fails.
        mPagePath = path;
        return startPageAudio();
    }

    public synchronized void replayPageAudio() {
        if (mPagePath != null) {
            startPageAudio();
        }
    }

    public synchronized void pauseAllAudios() {
        if (mSysPlayer != null && mSysPlayer.isPlaying()) {
            mSysPlayer.pause();
            mSysPaused = true;
        }
        // Only PLAYING can pause; an IDLE or already PAUSED page player is left alone.
        if (mPageState == PLAYING) {
            mPagePlayer.pause();
            mPageState = PAUSED;
        }
    }

    public synchronized void resumeAllAudios() {
        // mSysPaused is set only after the null check in pauseAllAudios and cleared before release
        // nulls the player, so mSysPlayer is non-null here.
        if (mSysPaused) {
            mSysPlayer.start();
            mSysPaused = false;
        }
        if (mPageState == PAUSED) {
            mPagePlayer.start();
            mPageState = PLAYING;
        }
    }

    public synchronized void stopAllAudios() {
        if (mSysPlayer != null) {
            mSysPlayer.reset();
            mSysPaused = false;
        }
        stopPageAudio();
    }

    public synchronized void releasePageAudio() {
        stopPageAudio();
        if (mPagePlayer != null) {
            mPagePlayer.release();
            mPagePlayer = null;
        }
        mPagePath = null;
    }

    /** Whether page audio is playing; system sounds do not count. */
    public synchronized boolean isVoicePlaying() {
        return mPageState == PLAYING;
    }

    public void registerAudioStateListener(IAudioStateListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /** Null is ignored. */
    public void unRegisterAudioStateListener(IAudioStateListener listener) {
        mListeners.remove(listener);
    }

    private boolean startPageAudio() {
        // Resets the player so it accepts a new source. If a file was playing, listeners get
        // onAudioStop before the new onAudioStart, in that order, because both go through one
        // handler queue.
        stopPageAudio();
        try {
            if (mPagePlayer == null) {
                mPagePlayer = new MediaPlayer();
                // Added once when the player is made; the same player is reused across plays.
                mPagePlayer.setOnCompletionListener(mp -> onPageAudioComplete());
            }
            mPagePlayer.setDataSource(mPagePath);
            mPagePlayer.prepare();
            mPagePlayer.start();
        } catch (IOException | RuntimeException e) {
            LogUtils.e(TAG, "page audio " + mPagePath + ": " + e);
            // Resetting after a failure lets the next start set a source; the state stays IDLE, so
            // no notice is posted.
            if (mPagePlayer != null) {
                mPagePlayer.reset();
            }
            return false;
        }
        mPageState = PLAYING;
        notifyState(true);
        return true;
    }

    private synchronized void onPageAudioComplete() {
        // The guard prevents a second onAudioStop when a stop already made the state IDLE.
        if (mPageState != IDLE) {
            mPageState = IDLE;
            mPagePlayer.reset();
            notifyState(false);
        }
    }

    private void stopPageAudio() {
        if (mPagePlayer != null) {
            mPagePlayer.reset();
        }
        if (mPageState != IDLE) {
            mPageState = IDLE;
            notifyState(false);
        }
    }

    private void notifyState(final boolean start) {
        // The list is read when the runnable runs, so a listener registered between post and run
        // is notified too.
        Runnable r = () -> {
            for (IAudioStateListener l : mListeners) {
                if (start) {
                    l.onAudioStart();
                } else {
                    l.onAudioStop();
                }
            }
        };
        // Posting keeps listener code out of the synchronized methods and on the main thread, in
        // the order the notices were posted.
        mMainHandler.post(r);
    }
}
