/*
 * Stores a registration QR code, reaches the reading screen and taps the page view.
 * PreviewFragment's child ReadRecordDialogFragment must then be added, showing a QR image of
 * nonzero width. Close removes the dialog, and the reading-record button opens it again.
 */
package com.belroro.huiben;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.belroro.huiben.fragment.PreviewFragment;
import com.belroro.huiben.fragment.dialog.ReadRecordDialogFragment;
import com.belroro.huiben.utils.SharedPrefsUtil;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 10: a tap on the page opens the reading-record QR dialog of the activated device; close dismisses it. */
public class ReadingRecordTest extends MainScreenBase {

    @Test
    public void tapOpensReadRecordQrDialog() {
        // Stored before toReadingScreen, so the code is present when the dialog is built.
        SharedPrefsUtil.setRegistQRCode(activity, "HB0001");
        toReadingScreen();
        view(R.id.view).performClick();  // a double tap opens it once
        // This click also runs the looper, so the dialog's fragment transaction completes before
        // it is looked up.
        click(view(R.id.view));
        ReadRecordDialogFragment dialog = (ReadRecordDialogFragment) fragment(PreviewFragment.class)
                .getChildFragmentManager().findFragmentByTag("ReadRecordDialogFragment");
        assertTrue(dialog.isAdded());
        ImageView qr = dialog.getDialog().findViewById(R.id.iv_readRecord_qrCode);
        assertTrue(((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() > 0);

        clickInDialog(dialog, R.id.iv_close);
        assertFalse(dialog.isAdded());
        click(view(R.id.iv_readRecord));
        assertTrue(dialog.isAdded());
    }
}
