/*
 * Main screen. onCreate builds and starts the SDK manager, listens for network changes and asks
 * the SDK to initialise with the device id. On success, startApp runs on the UI thread and does
 * four things: adds the Unity, setting and preview fragments; registers this activity for
 * recognition, download and audio events; applies the saved eye-protection mode; and fetches the
 * unreadable books. The preview's surface callbacks open the camera and start recognition when a
 * surface appears, and stop both when it goes.
 */
package com.belroro.huiben.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.view.View;

import com.belroro.huiben.R;
import com.belroro.huiben.audiotips.DownloadAudioTips;
import com.belroro.huiben.fragment.PreviewFragment;
import com.belroro.huiben.fragment.SettingFragment;
import com.belroro.huiben.fragment.UnityFragment;
import com.belroro.huiben.listener.LeftMenuListener;
import com.belroro.huiben.preview.VTCameraPreview;
import com.belroro.huiben.utils.AppManager;
import com.belroro.huiben.utils.LogUtils;
import com.belroro.huiben.utils.NetworkMonitor;
import com.belroro.huiben.utils.ProtectEyeModuleUtils;
import com.belroro.huiben.utils.SharedPrefsUtil;
import com.dravaren.vtbrsdk.VTBRSDKManager;
import com.dravaren.vtbrsdk.camera.VTCameraCtrl;
import com.dravaren.vtbrsdk.listener.IInitializeListener;

/**
 * Main screen: runs the SDK, and once it is initialised puts the reading, setting and Unity
 * fragments on screen. Owns the background view that eye protection dims.
 */
public class BRMainU3dActivity extends BRBaseActivity implements IInitializeListener, LeftMenuListener, NetworkMonitor.NetworkListener {
    private static final String TAG = "BRMainU3dActivity";

    /**
     * Set by onInitSuccess and read through isInitSuccess; nothing here clears it again.
     */
    protected boolean mInitFlag = false;
    protected NetworkMonitor mNetMonitor;
    protected DownloadAudioTips mDownloadAudioTips;
    private View mViewBg;
    private PreviewFragment mPreviewFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppManager.getAppManager().addActivity(this);
        mViewBg = findViewById(R.id.view_bg);
        // The dimming view starts fully transparent; eye protection raises its alpha.
        mViewBg.getBackground().mutate().setAlpha(0);

        mVTBRSDKManager = new VTBRSDKManager(this);
        mVTBRSDKManager.init();
        mNetMonitor = new NetworkMonitor(this);
        mNetMonitor.register(this);
        mDownloadAudioTips = new DownloadAudioTips();
        // The device id reported by the SDK is the value passed to initialize as the licence.
        initializeLicense(mVTBRSDKManager.getDeviceID());
    }

    protected void initializeLicense(String license) {
        mVTBRSDKManager.initialize(license, this);
    }

    protected boolean isInitSuccess() {
        return mInitFlag;
    }

    @Override
    public void onInitSuccess() {
        mInitFlag = true;
        // runOnUiThread makes startApp run on the main thread whichever thread delivers this
        // callback, as fragment transactions require.
        runOnUiThread(this::startApp);
    }

    @Override
    public void onInitFail(int errorCode, String msg) {
        LogUtils.e(TAG, "init fail code=" + errorCode + ", msg=" + msg);
    }

    /**
     * Puts the fragments on screen once; later calls do nothing.
     */
    protected void startApp() {
        // mPreviewFragment doubles as the started flag, so a repeated init success does not add
        // the fragments twice.
        if (mPreviewFragment != null) {
            return;
        }
        mPreviewFragment = new PreviewFragment();
        mPreviewFragment.setViewBg(mViewBg);
        SettingFragment settingFragment = SettingFragment.newInstance();
        settingFragment.setListener(this);
        // The transaction runs immediately instead of later, and it does not throw if the activity
        // state was already saved.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_unity, new UnityFragment())
                .add(R.id.fl_setting, settingFragment)
                .add(R.id.fl_preview, mPreviewFragment)
                .commitNowAllowingStateLoss();

        mVTBRSDKManager.setRecognizeListener(this);
        mVTBRSDKManager.setDownloadListener(this);
        mVTBRSDKManager.setAudioStateListener(this);
        // The eye-protection mode saved in preferences sets how dark mViewBg starts.
        ProtectEyeModuleUtils.getInstance().openWindowLight(this, mViewBg, SharedPrefsUtil.getOpenEyeMode(this));
        // Runs only after initialisation succeeds, so the SDK has an open id to send.
        loadUnRead();
    }

    public VTBRSDKManager getVTBRSDKManager() {
        return mVTBRSDKManager;
    }

    public VTCameraPreview.SurfaceStateCallback getSurfaceStateCallback() {
        return new VTCameraPreview.SurfaceStateCallback() {
            @Override
            public void onSurfaceCreated(SurfaceHolder holder) {
                // Each new surface gets its own camera control bound to that holder; the camera
                // opens before recognition starts.
                VTCameraCtrl ctrl = new VTCameraCtrl();
                ctrl.setPreviewDisplay(holder);
                mVTBRSDKManager.openCamera(ctrl);
                mVTBRSDKManager.startRecognize();
            }

            @Override
            public void onSurfaceChanged() {
            }

            @Override
            public void onSurfaceDestroyed() {
                // The order is reversed on teardown: recognition stops before the camera closes.
                mVTBRSDKManager.stopRecognize();
                mVTBRSDKManager.closeCamera();
            }
        };
    }

    @Override
    public void onAvailable() {
        LogUtils.d(TAG, "network available");
    }

    @Override
    public void onDisconnect() {
        LogUtils.d(TAG, "network disconnected");
    }

    @Override
    public void openProtectEyeMode() {
        ProtectEyeModuleUtils.getInstance().switchDark(this);
    }

    @Override
    public void closeProtectEyeMode() {
        ProtectEyeModuleUtils.getInstance().closeOpenEyeMode(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mNetMonitor.unregister();
        // Assumes onCreate ran, since both the monitor and the SDK manager are created there.
        mVTBRSDKManager.exit();
    }
}
