/*
 * Shared Robolectric setup for the main-screen tests. Before each test it starts the shared
 * StubServer, grants camera, phone-state and storage permissions, registers a camera and a fixed
 * media length, installs Picasso's content provider and builds VTBRU3dActivity. Subclasses then
 * reach the reading screen with toReadingScreen, feed camera frames with showPage or frame, and
 * advance the main looper with idle, idleFor or waitFor. They count server requests made since
 * setup with requests. Every activity built by startActivity is recorded and torn down after the
 * test.
 */
package com.belroro.huiben;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.View;

import com.belroro.huiben.activity.VTBRU3dActivity;
import com.belroro.huiben.fragment.dialog.UpgradeDialogFragment;
import com.belroro.huiben.preview.VTCameraPreview;
import com.dravaren.basesdk.RecognitionTest;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Host part of the main-screen tests: the device (permissions, camera, sound, Picasso), the
 * stand-in server, and VTBRU3dActivity started behind the licence check. Not a test itself.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MainScreenBase {
    protected StubServer server;
    protected ActivityController<VTBRU3dActivity> controller;
    protected VTBRU3dActivity activity;
    /**
     * Holds every controller built by startActivity, so tearDownHost destroys each one and not
     * just the latest one kept in controller.
     */
    private final List<ActivityController<VTBRU3dActivity>> started = new ArrayList<>();
    /**
     * Size of the server's request log when this test began; requests scans only from this index,
     * so entries logged before the test are ignored.
     */
    private int firstRequest;

    @Before
    public void setUpHost() {
        server = StubServer.startShared();
        firstRequest = server.requests().size();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers camera 0, so the app finds a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Every media source reports a 60000 ms duration, so players created during a test have a
        // length.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Registered before startActivity, so Picasso's provider is already in place when the
        // screen is built.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.belroro.huiben.com.squareup.picasso");
        startActivity();
    }

    @After
    public void tearDownHost() {
        for (ActivityController<VTBRU3dActivity> c : started) {
            // Each started screen goes through pause, stop and destroy in that order.
            c.pause().stop().destroy();
        }
    }

    /** Starts (another) main screen; the SDK's own licence check is refused by the stand-in. */
    protected VTBRU3dActivity startActivity() {
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        controller = Robolectric.buildActivity(VTBRU3dActivity.class).setup();
        started.add(controller);
        activity = controller.get();
        return activity;
    }

    protected void idle() {
        // Runs the tasks already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void idleFor(long millis) {
        // Moves the main looper's clock forward by millis, running posted tasks as they fall due,
        // so delays scheduled on that looper elapse without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until cond holds, for at most 10 s of real time. */
    protected void waitFor(String what, BooleanSupplier cond) {
        // The 10 s limit is wall-clock time because the condition may depend on work on other
        // threads, such as HTTP calls to the StubServer, which the looper clock does not drive.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                // Gives background threads 20 ms of real time before the looper is idled and the
                // condition is checked again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Requests of this test whose line contains part. */
    protected int requests(String part) {
        int n = 0;
        List<String> all = server.requests();
        // Only entries logged since setUpHost are matched. For example, with 5 entries before the
        // test and 8 now, the entries at indexes 5 to 7 are scanned.
        for (String r : all.subList(firstRequest, all.size())) {
            if (r.contains(part)) {
                n++;
            }
        }
        return n;
    }

    protected <T extends Fragment> T fragment(Class<T> type) {
        // Returns the first fragment of the requested type, or null if there is none; only the
        // activity's own fragment manager is searched, not child managers.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    protected void click(View v) {
        v.performClick();
        idle();
    }

    protected void clickInDialog(DialogFragment dialog, int id) {
        // The dialog must already be showing, because getDialog() supplies the view that is
        // clicked.
        click(dialog.getDialog().findViewById(id));
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /** Behind the licence check: init success, update check, the update declined, the reading screen. */
    protected void toReadingScreen() {
        // Calls the activity's success callback directly in place of the licence check; that
        // callback is what starts the update check.
        activity.onInitSuccess();
        waitFor("upgrade dialog", () -> fragment(UpgradeDialogFragment.class) != null);
        // Cancel declines the update, so the screen goes on to load its book lists.
        clickInDialog(fragment(UpgradeDialogFragment.class), R.id.btn_cancel);
        waitFor("unreadable books", () -> !activity.getUnRead().isEmpty());
        VTCameraPreview preview = view(R.id.sv_preview);
        SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The preview's surface is only simulated, so its callbacks are invoked by hand with the
        // fake holder to let the camera start.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
    }

    protected Camera camera() {
        // Reaches the open Camera through private fields of the SDK manager, so these field names
        // must match the SDK's.
        Object cameraMgr = ReflectionHelpers.getField(activity.getVTBRSDKManager(), "mVTCameraMgr");
        Object cameraCtrl = ReflectionHelpers.getField(cameraMgr, "mCameraCtrl");
        return ReflectionHelpers.getField(cameraCtrl, "mCamera");
    }

    /** The camera sees a catalogue page in its region of interest: one changed and one steady frame. */
    protected void showPage(int bookId, int pageId) {
        byte[] frame = frame(bookId, pageId);
        // The same bytes are fed twice, so the second frame is identical to the first.
        shadowOf(camera()).invokePreviewCallback(frame);
        shadowOf(camera()).invokePreviewCallback(frame);
    }

    protected static byte[] frame(int bookId, int pageId) {
        // Builds a 320x240 grey image of the given page with StubServer and turns it into a camera
        // frame with RecognitionTest.frame.
        return RecognitionTest.frame(StubServer.pageGrey(bookId, pageId, 320, 240));
    }
}
