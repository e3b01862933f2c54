/*
 * Runs each camera frame through the state detection service and, when that service asks for an
 * upload, sends the image with request parameters to the cloud recognition service. The response
 * has two parts. The book result updates the detector's state, the location data, the current book
 * id and the resource flag. The finger result's prediction is mapped through the location service,
 * shifted by the set offset and passed to the finger callback. The index chosen by the detector
 * decides which callbacks a failure reaches. Services come from bindServices and are cleared by
 * release.
 */
package com.dravaren.basesdk.recognize;

import android.os.Environment;

import androidx.annotation.Nullable;

import com.dravaren.basesdk.VTBaseConfigure;
import com.dravaren.basesdk.VTServiceManager;
import com.dravaren.basesdk.api.BrsRecognizeCallback;
import com.dravaren.basesdk.api.FingerDebugCallback;
import com.dravaren.basesdk.api.FingerDetectCallback;
import com.dravaren.basesdk.common.DeviceConfig;
import com.dravaren.basesdk.common.utils.LogUtils;
import com.dravaren.basesdk.device.DeviceInfo;
import com.dravaren.basesdk.login.state.LoginState;
import com.dravaren.basesdk.recognize.alg.Point2f;
import com.dravaren.basesdk.service.basecloud.IBaseCloudService;
import com.dravaren.basesdk.service.basecloud.callback.BookInfoCallback;
import com.dravaren.basesdk.service.basecloud.callback.RecognizeCallback;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.basesdk.service.loc.IAlgLocNativeService;
import com.dravaren.basesdk.service.statedetect.IAlgStateDetectService;
import com.dravaren.basesdk.service.statedetect.UploadInfo;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class RecognizerImpl implements Recognizer {

    static {
        String dirName = Environment.getExternalStorageDirectory().getPath()+"/ocr-debug";
    }

    /**
     * Held while one frame goes through detection and upload.
     */
    private final ReentrantLock frameLock = new ReentrantLock();

    @Nullable
    private IAlgStateDetectService stateDetectService;
    @Nullable
    private IAlgLocNativeService locService;

    private BrsRecognizeCallback brsCallback;
    private FingerDetectCallback fingerCallback;

    private FingerDebugCallback fingerDebugCallback;
    /**
     * Last finger prediction from a successful finger result; it is sent with every later
     * recognition request and stays 0 until the first one arrives.
     */
    private float predictX;
    private float predictY;
    /**
     * Set when a request with index 1 or 3 is sent; book results stamped earlier than this are
     * dropped in handleBrsResult.
     */
    private long recognizeStartMillis=0;
    private int offsetX = 0;
    private int offsetY = 0;

    /**
     * Inputs of isFingerEnabled: loggedIn and fingerSupported are refreshed by initParams, and
     * resourceAllowed by each book result that carries a book.
     */
    private boolean loggedIn = true;
    private boolean fingerSupported = false;
    private boolean resourceAllowed = true;
    /**
     * bookId is sent with each upload and replaced by the page's book id on each successful book
     * result. pendingBookId, when not -1, overrides it for a single upload.
     */
    private int bookId = -1;
    private int pendingBookId = -1;


    /**
     * Must run before initParams and processFrame; until it does, or after release, both services
     * are null and those calls skip their service work.
     */
    @Override
    public void bindServices() {
        this.stateDetectService = (IAlgStateDetectService) VTServiceManager.getService(IAlgStateDetectService.class);

        this.locService = (IAlgLocNativeService) VTServiceManager.getService(IAlgLocNativeService.class);
    }

    @Override
    public int[] getAvailableFDFrameIndexes(float[][] rois, int[] panelIds, float offsetX, float offsetY) {
        // Returns null while no location service is bound.
        if (locService != null) {
            return locService.getAvailableFDFrameIndexes(rois, panelIds, offsetX, offsetY);
        }
        return null;
    }

    @Override
    public void getBookInfo(String alias, BookInfoCallback callback) {
        IBaseCloudService cloudService = (IBaseCloudService) VTServiceManager.getService(IBaseCloudService.class);
        cloudService.getBookInfo(alias, callback);
    }

    @Override
    public void setPendingBookId(int bookId) {
        this.pendingBookId = bookId;
        // The detector is re-initialised along with storing the id, which the next upload
        // consumes.
        resetDetector();
    }

    @Override
    public void resetDetector() {
        if (stateDetectService != null) {
            stateDetectService.reInit();
        }
    }

    @Override
    public boolean isFingerEnabled() {
        // All four conditions must hold; a book result with resource type 1 clears resourceAllowed
        // and turns finger detection off until a later book result has another type.
        return loggedIn && fingerSupported && resourceAllowed && VTBaseConfigure.fingerDdEnable;
    }

    /**
     * Feeds the location data of a successful book result to the location service; skipped when
     * the result has no data or no service is bound.
     */
    private void unpackLocation(RecognizeEntity.BrsBean brsBean) {
        if (brsBean.getData()==null) {
            return;
        }
        String locationData = brsBean.getData().getLocationData();
        if (locService != null) {
            locService.locUnpack(locationData);
        }
    }

    @Override
    public void release() {

        // Drops the service references only, after which every call that checks them does nothing
        // until bindServices runs again.
        this.stateDetectService = null;

        this.locService = null;
    }

    @Override
    public void initParams() {
        loggedIn = LoginState.isLoggedIn();
        fingerSupported = DeviceConfig.isSupportFinger();
        // The finger flag is pushed before the detector's preview and ROI sizes, using the login
        // and device support values just read.
        if (stateDetectService != null) {
            stateDetectService.updateFingerSupportFlag(isFingerEnabled());
        }


        if (stateDetectService != null) {
            stateDetectService.initParams(DeviceConfig.getPreviewWidth(), DeviceConfig.getPreviewHeight(),
                    DeviceConfig.getRoiX(), DeviceConfig.getRoiY(),
                    DeviceConfig.getRoiWidth(), DeviceConfig.getRoiHeight());
        }

        if (locService != null) {
            locService.initParams(DeviceConfig.getCloudParams(), DeviceConfig.getImageParams(),
                    DeviceConfig.getPreviewWidth(), DeviceConfig.getPreviewHeight());
        }
    }

    @Override
    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    @Override
    public void setBrsCallback(BrsRecognizeCallback callback) {
        this.brsCallback = callback;
    }

    @Override
    public void setFingerCallback(FingerDetectCallback callback) {
        this.fingerCallback = callback;
    }

    @Override
    public void processFrame(byte[] imgData) {
        // Drop frames while a previous frame is still being processed
        if (frameLock.isLocked()) {
            return;
        }
        frameLock.lock();
        if (stateDetectService != null) {
            UploadInfo uploadInfo = stateDetectService.detectFrame(imgData);
            // A non-zero uploadDst both requests an upload and becomes its index; the failure
            // handling below treats 1 as book recognition, 2 as finger detection and 3 as both.
            if (uploadInfo.uploadDst != 0) {
                uploadFrame(uploadInfo);
            }
        }
        frameLock.unlock();
    }

    @Override
    public void setOffset(int xOffset, int yOffset) {
        offsetX = xOffset;
        offsetY = yOffset;
    }

    private void uploadFrame(UploadInfo uploadInfo) {
        int index = uploadInfo.uploadDst;

        // Every value is sent as text; doLocation reflects whether finger detection is enabled at
        // the moment of upload.
        HashMap<String, String> maps = new HashMap<>();
        maps.put("dstate", ""+uploadInfo.dState);
        maps.put("doLocation", String.valueOf(isFingerEnabled()));
        maps.put("device", DeviceInfo.getDevice());

        {
            maps.put("index", "" + index);
            maps.put("imageRows", "" + uploadInfo.height);
            maps.put("imageCols", "" + uploadInfo.width);
            // A pending id is used once, tagged with bookIdFrom 1, and then cleared. Example:
            // after setPendingBookId(42) the next upload sends bookId 42, and the one after falls
            // back to bookId, which starts at -1.
            if (pendingBookId != -1) {
                maps.put("bookId", "" + pendingBookId);
                maps.put("bookIdFrom", "1");
                pendingBookId = -1;
            } else {
                maps.put("bookId", "" + bookId);
            }

        }
        recognizeImage(uploadInfo.imgData, maps);
    }

    private void updateBookState(RecognizeEntity.BrsBean brsBean) {
        if (brsBean.getData() == null) {
            return;
        }
        if (brsBean.getData().getBook() == null) {
            return;
        }
        // Resource type 1 disables finger detection and any other type enables it again; the
        // detector is then told the new combined flag.
        resourceAllowed = brsBean.getData().getBook().getResourceType() != 1;
        if (stateDetectService != null) {
            stateDetectService.updateFingerSupportFlag(isFingerEnabled());
        }
    }

    private void recognizeImage(final byte[] imageData, HashMap<String, String> maps) {
        // The index is read back from the map built in uploadFrame, so it must stay a decimal
        // integer there.
        final int index = Integer.parseInt(maps.get("index"));
        if (index == 1 || index == 3) {
            recognizeStartMillis = System.currentTimeMillis();
        }
        ((IBaseCloudService) VTServiceManager.getService(IBaseCloudService.class)).recognizeImage(imageData, maps, predictX, predictY, new RecognizeCallback() {
            @Override
            public void onRecognizeFail(int code, String msg) {
                // Only requests that included book recognition move the detector to state 2 on
                // failure. The switch then reports to the callbacks matching the index, and to
                // both for index 3.
                if (index == 1 || index == 3) {
                    if (stateDetectService!=null) {
                        stateDetectService.updateBrsState(2);
                    }
                }
                switch (index) {
                    case 1:
                        if (brsCallback !=null) {
                            brsCallback.onBrsRecognizeFail(code, msg);
                        }
                        break;
                    case 2:
                        if (fingerCallback !=null) {
                            fingerCallback.onFingerDetectFail(code, msg);
                        }
                        break;
                    case 3:
                        if (brsCallback !=null) {
                            brsCallback.onBrsRecognizeFail(code, msg);
                        }
                        if (fingerCallback !=null) {
                            fingerCallback.onFingerDetectFail(code, msg);
                        }
                        break;
                }
            }

            @Override
            public void onRecognizeSuccess(RecognizeEntity data, long recognizeMillis, long cloudConsumeMillis) {
                // Book handling runs first, so a successful result's location data is unpacked
                // before the finger point is mapped through the location service.
                handleBrsResult(data.getBrs(), recognizeMillis, cloudConsumeMillis);
                if (data.getBrs() != null) {
                    int code = data.getBrs().getCode();
                    if (code != 0) {
                        if (fingerDebugCallback!=null) {
                        }
                    }
                }
                if (index == 1 && fingerDebugCallback!=null) {
                }
                handleFdsResult(data.getFds(), cloudConsumeMillis, imageData, index);
            }
        });
    }

    private void handleBrsResult(RecognizeEntity.BrsBean brsBean, long handleMillis, long cloudMillis) {
        // Ignore results of requests sent before the latest recognition started
        if (handleMillis < recognizeStartMillis) {
            return;
        }
        if (brsBean == null) {
            return;
        }

        // A failing book result can produce two failure callbacks: first code -1001 with the
        // predicted category when the prediction succeeded, then the server's own code and
        // message.
        if (brsBean.getCode() !=0) {
            if (stateDetectService !=null) {
                stateDetectService.updateBrsState(2);
            }
            String customTips = extractCategory(brsBean);
            if (customTips !=null) {
                if (brsCallback !=null) {
                    brsCallback.onBrsRecognizeFail(-1001, customTips);
                }
            }
            if (brsCallback !=null) {
                brsCallback.onBrsRecognizeFail(brsBean.getCode(), brsBean.getMsg());
            }
            return;
        } else {
            // Success moves the detector to state 4. The location data, the finger flag and bookId
            // are then refreshed before the success callback fires.
            if (stateDetectService !=null) {
                stateDetectService.updateBrsState(4);
            }
            unpackLocation(brsBean);
            onBrsDataReceived(brsBean);
            updateBookState(brsBean);
            if (brsBean.getData() !=null && brsBean.getData().getPage() !=null) {
                bookId = brsBean.getData().getPage().getBookId();
            }
            if (brsCallback !=null) {
                // A result without data or performance reports a recognition time of 0.
                long recognitionTotal = brsBean.getData() != null && brsBean.getData().getPerformance() != null
                        ? brsBean.getData().getPerformance().getRecognitionTotal() : 0;
                brsCallback.onBrsRecognizeSuccess(brsBean, recognitionTotal, cloudMillis);
            }
            return;
        }
    }

    private void onBrsDataReceived(RecognizeEntity.BrsBean data) {
    }


    /**
     * Finger results use 200 as their success code, unlike the 0 used by book results. The first
     * switch reports failures, with state 2 as code 2 and any state other than 1 or 2 as -1, and
     * the second switch handles state 1.
     */
    private void handleFdsResult(RecognizeEntity.FdsBean fdsBean, long cloudConsume, byte[] imageData, int index) {
        if (fdsBean==null) {
            return;
        }
        if (fdsBean.getCode() != 200) {
            if (fingerCallback !=null) {
                fingerCallback.onFingerDetectFail(fdsBean.getCode(), fdsBean.getMsg());
            }
            return;
        }
        switch (fdsBean.getState()) {
            case 1:
                break;
            case 2:
                if (fingerCallback !=null) {
                    fingerCallback.onFingerDetectFail(2, "multiple fingers");
                }
                break;
            default:
                if (fingerCallback !=null) {
                    fingerCallback.onFingerDetectFail(-1, "detect error");
                }
                break;
        }
        switch (fdsBean.getState()) {
            case 1:
            {
                RecognizeEntity.FdsBean.PredictionBean prediction = fdsBean.getPrediction();
                // The prediction is kept for the next request and then mapped by the location
                // service. Success is reported only when a location service is bound, and location
                // may then be null or empty.
                if (prediction != null) {
                    predictX = prediction.getX();
                    predictY = prediction.getY();
                    Point2f[] points = new Point2f[1];
                    points[0] = new Point2f(prediction.getX(), prediction.getY());
                    if (locService != null) {
                        Point2f[] location = locService.locPoint(points);
                        if (location != null && location.length != 0) {
                            // Only the mapped points get the offset from setOffset, while points
                            // keeps the raw prediction. Example: a mapped point (100, 50) with
                            // offset (10, -5) becomes (110, 45).
                            for (Point2f point : location) {
                                LogUtils.v("dev", "offset="+offsetX+", "+offsetY);
                                point.x += offsetX;
                                point.y += offsetY;
                            }
                        }
                        if (fingerCallback !=null) {
                            fingerCallback.onFingerDetectSuccess(points, location);
                        }
                    }
                }
                break;
            }
            case 2:
                break;
            default:

                break;
        }
    }

    /**
     * Returns the predicted category only when a prediction exists and succeeded, otherwise null,
     * in which case no -1001 failure is reported.
     */
    @Nullable
    private String extractCategory(RecognizeEntity.BrsBean brsBean) {
        if (brsBean.getData()!=null) {
            RecognizeEntity.BrsBean.DataBean.PredictBean predict = brsBean.getData().getPredict();
            if (predict != null && predict.isSuccess()) {
                return predict.getCategory();
            }
        }
        return null;
    }

}
