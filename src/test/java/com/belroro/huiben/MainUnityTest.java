/*
 * Reaches the reading screen and checks that the static UnityPlayer's view is the first child of
 * the fl_unit container. Pausing and resuming the activity must set and clear the player's private
 * paused field.
 */
package com.belroro.huiben;

import android.view.ViewGroup;

import com.belroro.huiben.activity.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 14: the Unity view is embedded in its fragment and paused/resumed with it. */
public class MainUnityTest extends MainScreenBase {

    @Test
    public void unityViewEmbeddedPausedAndResumed() {
        toReadingScreen();
        UnityPlayer player = UnityPlayerActivity.mUnityPlayer;
        ViewGroup flUnit = view(R.id.fl_unit);
        assertSame(player.getView(), flUnit.getChildAt(0));
        // The player runs while the screen is resumed.
        assertFalse((Boolean) ReflectionHelpers.getField(player, "paused"));

        controller.pause();
        assertTrue((Boolean) ReflectionHelpers.getField(player, "paused"));
        controller.resume();
        assertFalse((Boolean) ReflectionHelpers.getField(player, "paused"));
    }
}
