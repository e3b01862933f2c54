/*
 * Checks the gate in front of the main screen: while the licence request is refused, no fragment
 * is added and no version check is sent. After init success and a declined update, exactly one
 * version check has been made. The preview, setting and Unity fragments then exist, and the update
 * bar is hidden. A second init success still leaves three fragments.
 */
package com.belroro.huiben;

import android.view.View;

import com.belroro.huiben.fragment.PreviewFragment;
import com.belroro.huiben.fragment.SettingFragment;
import com.belroro.huiben.fragment.UnityFragment;
import com.belroro.huiben.fragment.dialog.UpgradeDialogFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 5: the main screen starts only behind the licence check, then checks for updates. */
public class MainStartTest extends MainScreenBase {

    @Test
    public void refusedLicenceStartsNothing_initSuccessChecksUpdateThenReads() throws Exception {
        waitFor("licence check", () -> requests("/sdk/auth") > 0);
        // Gives the licence refusal 300 ms of real time to return before the looper runs its
        // reply.
        Thread.sleep(300);
        idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        // The refused licence must not have started the update check.
        assertEquals(0, requests("bit.api.check.version"));

        toReadingScreen();
        assertEquals(1, requests("bit.api.check.version"));
        assertNotNull(fragment(PreviewFragment.class));
        assertNotNull(fragment(SettingFragment.class));
        assertNotNull(fragment(UnityFragment.class));
        assertEquals(View.GONE, view(R.id.ll_app_update).getVisibility());

        // Started again (e.g. a second init success): the screen is not added twice.
        activity.onInitSuccess();
        waitFor("upgrade dialog", () -> fragment(UpgradeDialogFragment.class) != null);
        clickInDialog(fragment(UpgradeDialogFragment.class), R.id.btn_cancel);
        // Three fragments remain, so the second success did not add them again.
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
    }
}
