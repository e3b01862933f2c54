package com.belroro.huiben;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.belroro.huiben.activity.SplashActivity;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.StubServer;

/**
 * Start example, not a test (it asserts nothing and surefire skips it unless named):
 * starts the app from SplashActivity under Robolectric against the stand-in server and prints each screen it reaches.
 * Run: mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.startShared();

        // the host's part: what the device and its user do
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Robolectric.setupContentProvider(PicassoProvider.class, "com.belroro.huiben.com.squareup.picasso");

        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("screen: " + activity.getClass().getSimpleName());
        boolean agreed = false;
        for (int step = 0; step < 40; step++) {  // bounded: 40 x 500 ms of app time
            Thread.sleep(100);  // let the stand-in server answer
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

            Dialog dialog = ShadowDialog.getLatestDialog();
            View confirm = dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.confirm) : null;
            if (!agreed && confirm != null) {  // first run: the user confirms the agreement
                System.out.println("dialog: agreement, confirmed");
                confirm.performClick();
                agreed = true;
            }

            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) continue;
            if (next.getComponent() == null) {
                System.out.println("intent: " + next.getAction());
                continue;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("screen: " + type.getSimpleName());
        }
        System.out.println("stand-in server saw: " + server.requests());
    }
}
