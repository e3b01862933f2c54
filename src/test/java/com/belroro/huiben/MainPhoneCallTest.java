/*
 * Drives the reading screen until page audio plays, then uses the shadow TelephonyManager to
 * simulate a ringing call and a return to idle. Ringing must stop playback once the main looper
 * runs. After idle, one more camera frame must produce a new recognize request and start playback
 * again.
 */
package com.belroro.huiben;

import android.telephony.TelephonyManager;

import com.dravaren.vtbrsdk.audio.VTAudioCtrl;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: a ringing phone stops the page audio; back to idle, the page is recognized and read again. */
public class MainPhoneCallTest extends MainScreenBase {

    @Test
    public void ringingStopsAudio_idleRecognizesAgain() {
        toReadingScreen();
        showPage(1, 1);
        waitFor("page audio", () -> VTAudioCtrl.getInstance().isVoicePlaying());

        TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
        // The ringing state reaches the app only through the looper, so idle() runs before
        // playback is checked.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertFalse(VTAudioCtrl.getInstance().isVoicePlaying());

        // Counted before the call ends, so the wait below only passes on a recognize request sent
        // after idle.
        int recognized = requests("/brs/recognize");
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(camera()).invokePreviewCallback(frame(1, 1));
        waitFor("page read again", () -> requests("/brs/recognize") > recognized
                && VTAudioCtrl.getInstance().isVoicePlaying());
    }
}
