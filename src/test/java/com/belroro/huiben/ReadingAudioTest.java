/*
 * Reaches the reading screen, shows page 1 of book 1 and waits for VTAudioCtrl to play, with the
 * download bar at 100. It then works the preview fragment's play, replay and mute buttons. Each
 * step checks the play state, the private page MediaPlayer's position and state, the button labels
 * and the music stream volume. Looper time is advanced between clicks, so each click's effect has
 * run before the next click.
 */
package com.belroro.huiben;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belroro.huiben.fragment.PreviewFragment;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the book's audio is downloaded (progress shown) and played; replay, pause/resume (also after a replay), mute. */
public class ReadingAudioTest extends MainScreenBase {

    @Test
    public void pageAudioDownloadedPlayedAndControlled() {
        toReadingScreen();
        showPage(1, 1);
        VTAudioCtrl audio = VTAudioCtrl.getInstance();
        waitFor("page audio", audio::isVoicePlaying);
        assertEquals(100, ((ProgressBar) view(R.id.pb_download_progress)).getProgress());
        // The TAG_PLAY object is compared by identity and marks the button as currently playing.
        assertSame(PreviewFragment.TAG_PLAY, view(R.id.iv_play_ctrl).getTag());

        click(view(R.id.iv_play_ctrl));
        idleFor(300);
        assertFalse(audio.isVoicePlaying());
        assertEquals("播放", ((TextView) view(R.id.tv_play_ctrl)).getText().toString());
        idleFor(500);
        click(view(R.id.iv_play_ctrl));
        assertTrue(audio.isVoicePlaying());
        assertEquals("暂停", ((TextView) view(R.id.tv_play_ctrl)).getText().toString());

        // Two seconds of playback move the position forward, so a replay shows up as a jump back.
        idleFor(2000);
        MediaPlayer page = ReflectionHelpers.getField(audio, "mPagePlayer");
        int heard = page.getCurrentPosition();
        click(view(R.id.iv_replay));
        idleFor(300);
        assertTrue(audio.isVoicePlaying());
        // Replay must restart the page from a position earlier than the one already heard.
        assertTrue(page.getCurrentPosition() < heard);
        click(view(R.id.iv_play_ctrl));
        idleFor(300);
        // Pausing after a replay must leave the page player PAUSED, not stopped.
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(page).getState());
        idleFor(500);
        click(view(R.id.iv_play_ctrl));
        assertTrue(audio.isVoicePlaying());

        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Volume 7 is set first, so mute must drop it to 0 and unmute must restore exactly 7.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        click(view(R.id.iv_mute_ctrl));
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("取消", ((TextView) view(R.id.tv_mute_ctrl)).getText().toString());
        idleFor(500);
        click(view(R.id.iv_mute_ctrl));
        assertEquals(7, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("静音", ((TextView) view(R.id.tv_mute_ctrl)).getText().toString());
    }
}
