/*
 * A base click listener: the abstract click method receives each click, after the shared button
 * click sound has played.
 */
package com.belroro.huiben.audiotips;

import android.view.View;

import com.belroro.huiben.constant.SysAudioConstant;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;

/**
 * Plays the button click sound, then runs click(v).
 */
public abstract class ClickAudioListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // init runs on every click with the view's context, so the audio control is ready before
        // the sound plays.
        VTAudioCtrl.getInstance().init(v.getContext());
        VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_BTN_EF_CLICK);
        click(v);
    }

    public abstract void click(View v);
}
