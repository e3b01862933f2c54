/*
 * Tests the splash screen's routing and permission handling under Robolectric against StubServer,
 * and the ad screen it can hand off to. host() and grantAll() prepare the environment. await() and
 * idleFor() advance the main looper, and next() waits for the activity's next started Intent. Each
 * test builds SplashActivity after setup and then follows one path: the first-run agreement
 * dialog, the ad route, a failing ad request, or denied permissions.
 */
package com.belroro.huiben;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.belroro.huiben.activity.AdActivity;
import com.belroro.huiben.activity.QRCodeScanActivity;
import com.belroro.huiben.activity.SplashActivity;
import com.belroro.huiben.utils.BindingManager;
import com.belroro.huiben.utils.SharedPrefsUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Job 1: the splash screen's permissions and routes; job 3: AdActivity. Holds the host part for the other H4 tests. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private StubServer server;

    /** The host's part: stand-in server, a back camera, playable sounds, Picasso's provider. */
    static StubServer host() {
        StubServer server = StubServer.startShared();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera index 0 as a back-facing camera so code that looks for a camera finds
        // one.
        ShadowCamera.addCameraInfo(0, info);
        // Every data source is reported as playable, with a duration of 100 ms and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Installs Picasso's provider under the app-prefixed authority so Picasso has a context
        // before images load.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.belroro.huiben.com.squareup.picasso");
        return server;
    }

    static void grantAll() {
        // Grants the four runtime permissions up front; a test that skips this call gets a
        // permission request instead, which deniedPermissionsShowWarning relies on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** Idles the main looper until the condition holds (background HTTP answers), at most 5 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, not looper time, because HTTP replies arrive on real
        // threads. Each round idles the looper and then sleeps 20 ms, so 5000 ms allows roughly
        // 250 rounds before the assertion fails.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static DialogFragment dialog(FragmentActivity activity) {
        // Returns the fragment registered under the tag the splash shows its dialog with; it is
        // null until the dialog is shown.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
    }

    /** The next screen the activity starts, after the splash's 1.5 s delay. */
    static Intent next(android.app.Activity activity) throws Exception {
        // Each poll advances looper time by 100 ms, so the splash's 1.5 s delay takes about 15
        // rounds. peek leaves the intent queued so that the get below can consume it.
        await(() -> {
            idleFor(100);
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    static String nextName(android.app.Activity activity) throws Exception {
        return next(activity).getComponent().getClassName();
    }

    @Before
    public void setUp() {
        server = host();
    }

    @Test
    public void firstRunAsksAgreementThenScanScreen() throws Exception {
        grantAll();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits for both the fragment and its Dialog, since a DialogFragment creates its dialog
        // only after being added.
        await(() -> dialog(splash) != null && dialog(splash).getDialog() != null);
        // The ad request has already been sent before the agreement is confirmed.
        assertTrue(server.requests().contains("GET /studyeye/active/getad"));

        dialog(splash).getDialog().findViewById(R.id.confirm).performClick();
        assertTrue(SharedPrefsUtil.getAgreement(splash));
        assertEquals(QRCodeScanActivity.class.getName(), nextName(splash));
    }

    @Test
    public void adsGoToAdActivityWhichGoesOnToScanScreen() throws Exception {
        grantAll();
        SharedPrefsUtil.setAgreement(RuntimeEnvironment.getApplication(), true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent toAd = next(splash);
        assertEquals(AdActivity.class.getName(), toAd.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<BindingManager.adBean> ads = (List<BindingManager.adBean>) toAd.getSerializableExtra("ADVERT_VO");
        assertEquals(2, ads.size());

        AdActivity ad = Robolectric.buildActivity(AdActivity.class, toAd).setup().get();
        // Each ad image must be fetched before its show time is spent; after two show times the ad
        // screen moves on.
        await(() -> server.requests().contains("GET /files/ad_1.png"));
        idleFor(AdActivity.AD_SHOW_TIME);
        await(() -> server.requests().contains("GET /files/ad_2.png"));
        idleFor(AdActivity.AD_SHOW_TIME);
        assertEquals(QRCodeScanActivity.class.getName(), nextName(ad));
    }

    @Test
    public void adServerErrorStillGoesOnToScanScreen() throws Exception {
        grantAll();
        SharedPrefsUtil.setAgreement(RuntimeEnvironment.getApplication(), true);
        // Reads the server's private JSON data by reflection; the finally block puts the entry
        // back so later tests see the ads again.
        JsonObject data = ReflectionHelpers.getField(server, "data");
        JsonElement ads = data.remove("ads");  // the ad request now fails with status 500
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertEquals(QRCodeScanActivity.class.getName(), nextName(splash));
        } finally {
            data.add("ads", ads);
        }
    }

    @Test
    public void deniedPermissionsShowWarning() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Without grantAll, setup leaves a permission request pending; answering every entry as
        // denied mimics the user refusing all of them.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);

        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warning", shadowOf(warning).getTitle().toString());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work before checking that the positive button finished the
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }
}
