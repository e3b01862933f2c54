/*
 * Robolectric tests of the app's dialogs. Each builds an activity, shows a dialog, clicks its
 * views and checks the dialog's visibility, the stored agreement and the listener calls. The main
 * looper is idled after a show or a click that posts work, so the fragment transaction and its
 * effects finish before the checks.
 */
package com.belroro.huiben;

import static com.belroro.huiben.SplashActivityTest.await;
import static com.belroro.huiben.SplashActivityTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroro.huiben.activity.ExplainActivity;
import com.belroro.huiben.activity.QRCodeScanActivity;
import com.belroro.huiben.activity.SplashActivity;
import com.belroro.huiben.fragment.dialog.AdvertDialogFragment;
import com.belroro.huiben.fragment.dialog.DeviceLogoutDialogFragment;
import com.belroro.huiben.fragment.dialog.FreeBookDialogFragment;
import com.belroro.huiben.fragment.dialog.ReadRecordDialogNewFragment;
import com.belroro.huiben.utils.SharedPrefsUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the agreement dialog; job 15: the advert, device logout, free book and new read-record dialogs. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Listener calls in the order they happened. The logout part checks the whole sequence as one
     * string.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // Shared setup from SplashActivityTest, run before every test.
        SplashActivityTest.host();
        SplashActivityTest.grantAll();
    }

    /**
     * Shows the fragment, runs the pending main-looper work so that the dialog exists, and fails
     * unless it is visible.
     */
    private Dialog show(FragmentActivity host, DialogFragment fragment) {
        fragment.show(host.getSupportFragmentManager(), "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.getDialog().isShowing());
        return fragment.getDialog();
    }

    @Test
    public void agreementCancelClosesSplash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The agreement dialog appears only after the splash screen starts, so the test waits
        // until the fragment and its dialog exist.
        await(() -> dialog(splash) != null && dialog(splash).getDialog() != null);
        dialog(splash).getDialog().findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog(splash));
        // Cancelling must leave the agreement unstored and must finish the splash screen.
        assertFalse(SharedPrefsUtil.getAgreement(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void agreementIsReadOnlyFromScanScreenPrivacyLink() {
        QRCodeScanActivity scan = Robolectric.buildActivity(QRCodeScanActivity.class).setup().get();
        scan.findViewById(R.id.text_yinsi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog agreement = dialog(scan).getDialog();
        // Opened from the privacy link, the dialog only informs. It has no cancel button and a 确定
        // confirm button, and confirming closes it without storing agreement.
        assertEquals(View.GONE, agreement.findViewById(R.id.cancel).getVisibility());
        TextView confirm = agreement.findViewById(R.id.confirm);
        assertEquals("确定", confirm.getText().toString());
        confirm.performClick();
        assertFalse(agreement.isShowing());
        assertFalse(SharedPrefsUtil.getAgreement(scan));
    }

    @Test
    public void otherDialogsOpenFromTheirLayoutsAndClose() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(ExplainActivity.class).setup().get();

        AdvertDialogFragment advert = new AdvertDialogFragment();
        advert.setDialogListener(() -> calls.add("advert dismissed"));
        Dialog d = show(host, advert);
        // The no-need image closes the advert and fires its listener.
        d.findViewById(R.id.iv_no_need_book).performClick();
        assertFalse(d.isShowing());

        DeviceLogoutDialogFragment logout = new DeviceLogoutDialogFragment();
        logout.setDialogListener(new DeviceLogoutDialogFragment.ILogoutDialogListener() {
            @Override
            public void onExitApp() {
                calls.add("exit");
            }

            @Override
            public void onContinueRead() {
                calls.add("continue");
            }
        });
        d = show(host, logout);
        d.findViewById(R.id.btn_exit_app).performClick();
        // Exit only reports to the listener, and the dialog stays open until continue is chosen.
        assertTrue(d.isShowing());
        d.findViewById(R.id.btn_continue_read).performClick();
        assertFalse(d.isShowing());
        // Checks order and count: one advert dismissal, then exit, then continue.
        assertEquals("[advert dismissed, exit, continue]", calls.toString());

        d = show(host, new FreeBookDialogFragment());
        // A non-empty title shows that the layout's text was filled in.
        assertTrue(((TextView) d.findViewById(R.id.tv_free_book_title)).getText().length() > 0);
        d.findViewById(R.id.iv_close).performClick();
        assertFalse(d.isShowing());

        // Two different contents check that each dialog encodes its own text and does not reuse an
        // earlier code.
        for (String content : new String[]{"http://record.example/1", "http://record.example/2"}) {
            ReadRecordDialogNewFragment record = new ReadRecordDialogNewFragment();
            record.show(host.getSupportFragmentManager(), content, content);
            shadowOf(Looper.getMainLooper()).idle();
            d = record.getDialog();
            assertTrue(d.isShowing());
            // The QR image is decoded back and must equal the content passed to show.
            assertEquals(content, decode(d.findViewById(R.id.iv_readRecord_qrCode)));
            d.findViewById(R.id.iv_close).performClick();
            assertFalse(d.isShowing());
        }
    }

    /**
     * Reads the bitmap's ARGB pixels, binarizes them and decodes a QR code with ZXing, returning
     * its text. ZXing throws when no code is found, which fails the test.
     */
    private static String decode(ImageView view) throws Exception {
        Bitmap qr = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        int[] pixels = new int[w * h];
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
