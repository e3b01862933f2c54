package com.dravaren.vtbrsdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;

import com.dravaren.basesdk.RecognitionTest;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.listener.IAudioStateListener;
import com.dravaren.vtbrsdk.listener.IDownloadListener;
import com.dravaren.vtbrsdk.listener.IRecognizeListener;
import com.dravaren.vtbrsdk.model.VTBRBookDataModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The reading chain through the SDK's own classes: camera frame to book info, resources and page audio. */
@RunWith(RobolectricTestRunner.class)
public class VTBRSDKManagerTest {
    private final List<VTBRBookDataModel> models = new ArrayList<>();
    private final List<Integer> progress = new ArrayList<>();
    private final List<String> audio = new ArrayList<>();
    private VTBRSDKManager sdk;
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.startShared();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Application app = RuntimeEnvironment.getApplication();
        sdk = new VTBRSDKManager(app);
        sdk.init();
        sdk.setRecognizeListener(new IRecognizeListener() {
            @Override
            public void onRecognizeSuccess(VTBRBookDataModel model) {
                models.add(model);
            }

            @Override
            public void onRecognizeFail(int code, String msg) {
            }
        });
        sdk.setDownloadListener(new IDownloadListener() {
            @Override
            public void onDownloadProgress(int bookId, int p) {
                progress.add(p);
            }

            @Override
            public void onDownloadFail(int bookId, int code, String msg) {
            }
        });
        sdk.setAudioStateListener(new IAudioStateListener() {
            @Override
            public void onAudioStart() {
                audio.add("start");
            }

            @Override
            public void onAudioStop() {
                audio.add("stop");
            }
        });
        sdk.openCamera();
    }

    @Test
    public void recognizedPageShowsBookDownloadsResourcesAndPlaysAudio() {
        sdk.startRecognize();
        feed(1, 1);
        feed(1, 1);

        assertTrue(waitFor(() -> audio.contains("start")));
        VTBRBookDataModel model = models.get(0);
        assertEquals(1, model.bookId);
        assertEquals(1, model.pageId);
        assertEquals("小熊的一天", model.bookInfo.getBookName());
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        assertTrue(sdk.checkBookResExists(1));

        VTAudioCtrl audioCtrl = VTAudioCtrl.getInstance();
        assertTrue(audioCtrl.isVoicePlaying());
        sdk.pauseAllAudio();
        assertFalse(audioCtrl.isVoicePlaying());
        sdk.resumeAllAudio();
        assertTrue(audioCtrl.isVoicePlaying());
        sdk.stopAllAudio();
        assertFalse(audioCtrl.isVoicePlaying());
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("start", "stop"), audio);
        sdk.exit();
    }

    @Test
    public void framesWhileStoppedAreIgnored() {
        int before = recognizeRequests();
        sdk.startRecognize();
        sdk.stopRecognize();
        feed(1, 1);
        feed(1, 1);
        sdk.startRecognize();
        feed(2, 1);
        feed(2, 1);
        assertTrue(waitFor(() -> !models.isEmpty()));
        assertEquals(1, models.size());
        assertEquals(2, models.get(0).bookId);
        assertEquals(before + 1, recognizeRequests());
        sdk.exit();
    }

    @Test
    public void aSecondAudioListenerReplacesTheFirst() {
        List<String> second = new ArrayList<>();
        sdk.setAudioStateListener(new IAudioStateListener() {
            @Override
            public void onAudioStart() {
                second.add("start");
            }

            @Override
            public void onAudioStop() {
                second.add("stop");
            }
        });
        VTAudioCtrl.getInstance().playPageAudio("page.mp3");
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("start"), second);
        assertTrue(audio.isEmpty());
        sdk.exit();
    }

    private int recognizeRequests() {
        int n = 0;
        for (String r : server.requests()) {
            if (r.contains("/brs/recognize")) {
                n++;
            }
        }
        return n;
    }

    private void feed(int bookId, int pageId) {
        byte[] frame = RecognitionTest.frame(StubServer.pageGrey(bookId, pageId, 320, 240));
        Object cameraMgr = ReflectionHelpers.getField(sdk, "mVTCameraMgr");
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(cameraMgr, "mCameraCtrl"), "mCamera");
        shadowOf(camera).invokePreviewCallback(frame);
    }

    static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
