package com.belroro.huiben;

import android.view.View;
import android.widget.TextView;

import com.belroro.huiben.fragment.SettingFragment;
import com.belroro.huiben.fragment.dialog.CopyrightDialogFragment;
import com.belroro.huiben.utils.SharedPrefsUtil;
import com.belroro.huiben.view.SwitchButtonView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the eye-protection switch dims, undims and is remembered; copyright dialog; version label. */
public class SettingsTest extends MainScreenBase {

    @Test
    public void eyeSwitchCopyrightAndVersion() {
        toReadingScreen();
        assertEquals("读书瞳 V3.2", ((TextView) view(R.id.tv_version_name)).getText().toString());
        View bg = view(R.id.view_bg);
        SwitchButtonView eye = view(R.id.switch_eye);
        assertFalse(eye.isOpened());

        click(eye);
        // Dimming gets 5 s of looper time to reach alpha 153, while undimming below is given only
        // 500 ms before its check.
        idleFor(5000);
        assertEquals(153, bg.getBackground().getAlpha());
        assertTrue(SharedPrefsUtil.getOpenEyeMode(activity));
        click(eye);
        idleFor(500);
        assertEquals(0, bg.getBackground().getAlpha());
        assertFalse(SharedPrefsUtil.getOpenEyeMode(activity));

        // Leaves the switch on so the restarted activity is expected to show it opened and dim the
        // background again.
        click(eye);
        startActivity();
        toReadingScreen();
        assertTrue(((SwitchButtonView) view(R.id.switch_eye)).isOpened());
        idleFor(5000);
        assertEquals(153, view(R.id.view_bg).getBackground().getAlpha());

        view(R.id.ll_copyright).performClick();  // a double tap opens it once
        click(view(R.id.ll_copyright));
        CopyrightDialogFragment copyright = (CopyrightDialogFragment) fragment(SettingFragment.class)
                .getChildFragmentManager().findFragmentByTag("CopyrightDialogFragment");
        assertTrue(copyright.isAdded());
        clickInDialog(copyright, R.id.iv_close);
        assertFalse(copyright.isAdded());

        // Feedback opens 100 ms after the tap; the settings leaving first drops it.
        view(R.id.ll_feedback).performClick();
        // commitNow removes the fragment synchronously, so it is already gone when the 100 ms
        // delay elapses.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment(SettingFragment.class)).commitNow();
        idleFor(100);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
