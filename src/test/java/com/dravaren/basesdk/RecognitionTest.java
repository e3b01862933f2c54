/*
 * Feeds synthetic NV21 camera frames through VTBaseSDKManager and checks that page recognition and
 * finger detection reach their callbacks. setUp starts StubServer, initializes the extension and
 * registers callbacks that push results into two queues; tearDown clears them, detaches and resets
 * the login state. frame() embeds a greyscale ROI image in a 640x480 frame, and next() waits on a
 * queue. Tests send each frame twice so the second one counts as steady. They then check the
 * upload, a directly injected result, and a finger's mapped and offset position.
 */
package com.dravaren.basesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dravaren.basesdk.api.BrsRecognizeCallback;
import com.dravaren.basesdk.api.FingerDetectCallback;
import com.dravaren.basesdk.login.state.LoginState;
import com.dravaren.basesdk.recognize.alg.Point2f;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** Camera frames through VTBaseSDKManager to the stand-in cloud and back to the callbacks. */
@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {
    private final BlockingQueue<String> pages = new LinkedBlockingQueue<>();
    private final BlockingQueue<Point2f[][]> fingers = new LinkedBlockingQueue<>();
    /**
     * A single shared manager, so callbacks and attach state are reset in tearDown to keep tests
     * from affecting each other.
     */
    private final VTBaseSDKManager sdk = VTBaseSDKManager.getInstance();
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.startShared();
        VTBaseSDKManagerExt.getInstance().initialize(RuntimeEnvironment.getApplication());
        sdk.setBrsCallback(new BrsRecognizeCallback() {
            @Override
            public void onBrsRecognizeFail(int code, String msg) {
                pages.add("fail " + code);
            }

            @Override
            public void onBrsRecognizeSuccess(RecognizeEntity.BrsBean brs, long recognitionTotal, long cloudMillis) {
                RecognizeEntity.BrsBean.DataBean.PageBean page = brs.getData().getPage();
                pages.add("page " + page.getBookId() + "/" + page.getPageId());
            }
        });
        sdk.setFingerCallback(new FingerDetectCallback() {
            @Override
            public void onFingerDetectFail(int code, String msg) {
            }

            @Override
            public void onFingerDetectSuccess(Point2f[] rawPoints, Point2f[] mappedPoints) {
                fingers.add(new Point2f[][]{rawPoints, mappedPoints});
            }
        });
    }

    @After
    public void tearDown() {
        sdk.setBrsCallback(null);
        sdk.setFingerCallback(null);
        sdk.detach();
        // Resets the login flag that the finger test sets.
        LoginState.setLoggedIn(false);
    }

    /** NV21 640x480 frame whose ROI (160,120 320x240) holds the grey image; the rest mid grey. */
    public static byte[] frame(byte[] roi) {
        // 640*480 luma bytes plus half as many chroma bytes gives 460800 bytes in all.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // 128 fills both planes, making the luma mid grey and the chroma neutral.
        Arrays.fill(nv21, (byte) 128);
        for (int row = 0; row < 240; row++) {
            // Copies each 320-byte ROI row into luma row 120+row at column 160; row 0, for
            // example, lands at offset 120*640+160 = 76960. Only the Y plane is written, and roi
            // must hold at least 320*240 bytes.
            System.arraycopy(roi, row * 320, nv21, (120 + row) * 640 + 160, 320);
        }
        return nv21;
    }

    static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
        // Polls for 10 s instead of blocking, so a missing callback fails the test rather than
        // hanging it.
        T value = queue.poll(10, TimeUnit.SECONDS);
        assertNotNull("no callback in time", value);
        return value;
    }

    @Test
    public void steadyFrameIsRecognizedAsItsCataloguePage() throws Exception {
        sdk.attach(RuntimeEnvironment.getApplication());
        byte[] frame = frame(StubServer.pageGrey(1, 1, 320, 240));
        sdk.processFrame(frame);  // changed: nothing uploaded yet
        sdk.processFrame(frame);  // steady: the page is uploaded

        assertEquals("page 1/1", next(pages));
        String upload = null;
        // Keeps the last matching request, so any earlier uploads in the server's log are passed
        // over.
        for (String request : server.requests()) {
            if (request.contains("/api-cloud/brs/recognize?")) {
                upload = request;
            }
        }
        assertNotNull(upload);
        // The query carries the ROI size, 320x240, not the full frame size.
        assertTrue(upload, upload.contains("index=1") && upload.contains("imageRows=240") && upload.contains("imageCols=320"));
    }

    @Test
    public void pageResultWithoutPerformanceIsStillASuccess() throws Exception {
        sdk.attach(RuntimeEnvironment.getApplication());
        RecognizeEntity.BrsBean brs = new Gson().fromJson("{\"code\":0,\"data\":{\"page\":{\"bookId\":3,\"pageId\":2}}}",
                RecognizeEntity.BrsBean.class);
        // Calls the recognizer's private handleBrsResult directly with a result that has no
        // performance data, skipping any upload; the current time and 0 fill its two long
        // arguments.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(sdk, "mRecognizer"), "handleBrsResult",
                ClassParameter.from(RecognizeEntity.BrsBean.class, brs),
                ClassParameter.from(long.class, System.currentTimeMillis()), ClassParameter.from(long.class, 0L));
        assertEquals("page 3/2", next(pages));
    }

    @Test
    public void fingerOnRecognizedPageIsMappedAndOffset() throws Exception {
        LoginState.setLoggedIn(true);  // as a successful authentication leaves it
        sdk.attach(RuntimeEnvironment.getApplication());
        // The offset (10, -5) is applied after mapping, as the last two assertions check.
        sdk.setupFingerPointOffset(10, -5);
        byte[] page = StubServer.pageGrey(1, 1, 320, 240);
        byte[] clean = frame(page);
        sdk.processFrame(clean);
        sdk.processFrame(clean);
        assertEquals("page 1/1", next(pages));

        // A dark 30x30 finger at x 100..129, y 60..89 of the ROI: centroid (114.5, 74.5).
        for (int y = 60; y < 90; y++) {
            // Zeroes columns 100..129 of rows 60..89 in the page array itself, so the next frame
            // differs from the clean one.
            Arrays.fill(page, y * 320 + 100, y * 320 + 130, (byte) 0);
        }
        byte[] finger = frame(page);
        sdk.processFrame(finger);
        // Sent twice, like the clean frame, so the changed image is seen as steady before
        // detection.
        sdk.processFrame(finger);

        Point2f[][] points = next(fingers);
        // Raw points are in ROI pixels: the mean of 100..129 is 114.5, and the mean of 60..89 is
        // 74.5.
        assertEquals(114.5f, points[0][0].x, 0.01f);
        assertEquals(74.5f, points[0][0].y, 0.01f);
        // The page's location data scales image pixels by 64/320 and 48/240, then the offset.
        assertEquals(114.5f * 0.2f + 10, points[1][0].x, 0.01f);
        // Worked through: 114.5*0.2 = 22.9, plus 10 gives 32.9; 74.5*0.2 = 14.9, minus 5 gives
        // 9.9.
        assertEquals(74.5f * 0.2f - 5, points[1][0].y, 0.01f);
    }
}
