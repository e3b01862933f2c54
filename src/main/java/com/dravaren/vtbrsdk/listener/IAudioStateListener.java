package com.dravaren.vtbrsdk.listener;

/**
 * 页音频状态监听器, called on the main thread. Stop means completed or stopped.
 */
public interface IAudioStateListener {
    void onAudioStart();

    void onAudioStop();
}
