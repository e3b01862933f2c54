/*
 * Tests QRCodeScanActivity against the StubServer, using the host, grantAll, await and idleFor
 * helpers from SplashActivityTest. Each test builds the screen, then feeds NV21 frames to the
 * ZXingView's private camera. A frame with a QR code sends a device registration request, then a
 * licence request whose refusal shows a dialog and stores the device id. The tests cover a repeat
 * scan after the dialog closes, a refusal that arrives after the screen is destroyed, a scan made
 * offline, and the explain button, guide popup, dark-scene hint and back button.
 */
package com.belroro.huiben;

import static com.belroro.huiben.SplashActivityTest.await;
import static com.belroro.huiben.SplashActivityTest.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belroro.huiben.activity.ExplainActivity;
import com.belroro.huiben.activity.QRCodeScanActivity;
import com.belroro.huiben.utils.SharedPrefsUtil;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import cn.bingoogolapple.qrcode.zxing.ZXingView;
import stubserver.StubServer;

/** Job 4: device activation by scanning its QR code. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeScanActivityTest {
    /**
     * The exact request line sent for code HB0001. count compares log entries with equals, so any
     * change to this query changes every count.
     */
    private static final String REGIST = "GET /studyeye/active/getdevicesforwt?qrcode=HB0001";
    private StubServer server;
    private ActivityController<QRCodeScanActivity> controller;
    private QRCodeScanActivity activity;
    private ZXingView scanView;

    @Before
    public void setUp() {
        server = SplashActivityTest.host();
        SplashActivityTest.grantAll();
        controller = Robolectric.buildActivity(QRCodeScanActivity.class).setup();
        activity = controller.get();
        scanView = activity.findViewById(R.id.zxingview);
        // Runs 500 ms of main-looper time after setup, so delayed start-up work is done before a
        // test feeds frames.
        idleFor(500);
    }

    /** An NV21 camera frame at the preview size: the given luma with the QR code (if any) in the middle. */
    private byte[] frame(String qrText, int luma) throws Exception {
        // The frame size follows the camera's preview size, so the buffer length matches what the
        // scanner expects.
        Camera.Size size = camera().getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes; for example,
        // 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // 128 is neutral chroma, so the image is grey; the luma plane is then overwritten with the
        // requested brightness.
        Arrays.fill(nv21, (byte) 128);
        Arrays.fill(nv21, 0, w * h, (byte) luma);
        if (qrText != null) {
            // The code is square, two thirds of the frame height on each side, for example 320x320
            // when the height is 480, and it is centred by the offsets below.
            BitMatrix qr = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, h * 2 / 3, h * 2 / 3);
            int left = (w - qr.getWidth()) / 2, top = (h - qr.getHeight()) / 2;
            for (int y = 0; y < qr.getHeight(); y++) {
                for (int x = 0; x < qr.getWidth(); x++) {
                    // Dark modules get luma 16 and light ones 235, the video-range black and
                    // white. Only the luma plane is written.
                    nv21[(top + y) * w + left + x] = (byte) (qr.get(x, y) ? 16 : 235);
                }
            }
        }
        return nv21;
    }

    private Camera camera() {
        // Read again on every call, so it returns whichever camera the view holds at that moment.
        return ReflectionHelpers.getField(scanView, "mCamera");
    }

    private long count(String request) {
        // Counts exact whole-line matches across the entire log. Tests take a before value and
        // compare differences against it.
        return server.requests().stream().filter(request::equals).count();
    }

    @Test
    public void scannedDeviceIsRegisteredButLicenceRefusedThenSpotsAgain() throws Exception {
        long before = count(REGIST);
        // The code arrives as a URL, yet the registration request asserted below carries only
        // HB0001 as qrcode.
        shadowOf(camera()).invokePreviewCallback(frame("http://device.example/active?qrcode=HB0001", 235));
        AlertDialog dialog = ReflectionHelpers.getField(activity, "dialog");
        await(() -> dialog.isShowing());
        assertEquals(before + 1, count(REGIST));
        // After registration, a licence request with activeQrcode AQ-HB0001 must follow.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("sdk/license?activeQrcode=AQ-HB0001")));
        assertEquals("license refused", ((TextView) dialog.findViewById(R.id.licensedescrib)).getText().toString());
        // The button row is hidden, so the refusal dialog has no buttons and must close by itself,
        // which is checked after 4000 ms.
        assertEquals(View.GONE, dialog.findViewById(R.id.btnll).getVisibility());
        // Registration stored device id UD1001, while the auth flag stays false because the
        // licence was refused.
        assertEquals("UD1001", SharedPrefsUtil.getUDeviceid(activity));
        assertFalse(SharedPrefsUtil.getAppAuthFlag(activity));

        // After 4 s of looper time the dialog must be gone and scanning active again, so a second
        // identical scan registers once more.
        idleFor(4000);
        assertFalse(dialog.isShowing());
        shadowOf(camera()).invokePreviewCallback(frame("http://device.example/active?qrcode=HB0001", 235));
        await(() -> count(REGIST) == before + 2);
    }

    @Test
    public void licenceRefusedAfterTheScreenIsDestroyedShowsNothing() throws Exception {
        long before = count(REGIST);
        // Plain text HB0001 yields the same registration request as the URL form.
        shadowOf(camera()).invokePreviewCallback(frame("HB0001", 235));
        await(() -> count(REGIST) == before + 1);
        // The screen is destroyed while the licence reply is still pending.
        controller.pause().stop().destroy();
        // The refusal still plays its sound, then finds the screen gone.
        MediaPlayer old = ReflectionHelpers.getStaticField(QRCodeScanActivity.class, "mediaPlayer");
        // Waits until the static mediaPlayer is replaced, which shows the refusal sound ran after
        // destroy. The following idleFor must then finish without an exception from the destroyed
        // screen.
        await(() -> ReflectionHelpers.getStaticField(QRCodeScanActivity.class, "mediaPlayer") != old);
        idleFor(4000);
    }

    @Test
    public void offlineScanIsNotSentAndSpotsAgainAfterASecond() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline scan.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the device counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        long before = count(REGIST);
        shadowOf(camera()).invokePreviewCallback(frame("HB0001", 235));
        // Only 10 ms pass before the network returns, so the scan is handled while offline.
        idleFor(10);
        shadowOf(cm).setActiveNetworkInfo(online);
        // A full second passes, and no registration may have been sent for the offline scan.
        idleFor(1000);
        assertEquals(before, count(REGIST));
        shadowOf(camera()).invokePreviewCallback(frame("HB0001", 235));
        await(() -> count(REGIST) == before + 1);
    }

    @Test
    public void explainGuideDarkHintAndBack() throws Exception {
        activity.findViewById(R.id.iv_explain).performClick();
        // The click sound plays on the system player of the SDK's audio controller.
        MediaPlayer click = ReflectionHelpers.getField(VTAudioCtrl.getInstance(), "mSysPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(click).getState());
        assertEquals(ExplainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(guide.isShowing());
        // Advancing the looper by SCAN_GUILD closes the guide popup.
        idleFor(QRCodeScanActivity.SCAN_GUILD);
        assertFalse(guide.isShowing());

        String tip = scanView.getScanBoxView().getTipText();
        // A frame with luma 10 and no code counts as dark, so the hint is appended to the tip;
        // luma 200 below removes it again.
        shadowOf(camera()).invokePreviewCallback(frame(null, 10));
        idleFor(10);
        assertEquals(tip + "\n环境过暗，请打开闪光灯", scanView.getScanBoxView().getTipText());
        shadowOf(camera()).invokePreviewCallback(frame(null, 200));
        idleFor(10);
        assertEquals(tip, scanView.getScanBoxView().getTipText());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
