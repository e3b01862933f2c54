/*
 * Runs the launch screen: it may show the splash layout, asks for camera, storage and phone-state
 * permissions through SplashActivityPermissionsDispatcher, fetches an ad list, then routes to
 * AdActivity, VTBRU3dActivity or QRCodeScanActivity. The chosen screen is stored in the intent
 * field and launched by startToIntent after a 1500 ms post, sometimes preceded by a 1000 ms
 * IntentHandler message. Whether the user accepted the agreement is read once in onCreate and
 * decides between routing on and showing AgreementDialogFragment. Permission failures end in a
 * non-cancelable warning dialog whose only button finishes the activity.
 */
package com.belroro.huiben.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.belroro.huiben.R;
import com.belroro.huiben.fragment.dialog.AgreementDialogFragment;
import com.belroro.huiben.utils.AppManager;
import com.belroro.huiben.utils.BindingManager;
import com.belroro.huiben.utils.LogUtils;
import com.belroro.huiben.utils.SharedPrefsUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSize;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Splash Activity
 * <p> 1.加载引导页
 * <p> 2.动态检查设备相关权限
 * <p> 3.进入广告页、主界面或扫码界面
 */
@RuntimePermissions
public class SplashActivity extends BaseActivity {
    /**
     * Message code that makes IntentHandler call startToIntent; HANDLER_DELAY_TO_MAIN_TIME is the
     * extra wait in ms before that message arrives.
     */
    private static final int HANDLER_DELAY_START_ACTIVITY = 1;
    private static final int HANDLER_DELAY_TO_MAIN_TIME = 1000;
    private static final String TAG = "SplashActivity";

    private ImageView mImageView;
    /**
     * mPermissionsAllowed becomes true only in onCreateAction; mDenyDialogHasShow, when set, stops
     * showPermissionErrorDialog from opening another dialog.
     */
    private boolean mPermissionsAllowed, mDenyDialogHasShow;
    /**
     * Read from preferences once in onCreate; accepting in showAgreement writes the preference but
     * does not update this field.
     */
    boolean agreement;
    /**
     * Target of the next launch; startToIntent reads it when its delayed runnable fires, so a
     * later assignment before then changes where the app goes.
     */
    private Intent intent;
    /**
     * Replaced by the server's ad list on a success response and handed to AdActivity when it is
     * not empty.
     */
    private List<BindingManager.adBean> data = new ArrayList<>();

    /**
     * A value of 0 means the splash layout is shown; agreementIntent and showAgreement read the
     * preference again instead of using this field.
     */
    private int openFirstViewId = 0;
    private IntentHandler intentHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the launch only brought an existing task to the front, this splash closes at once
        // and skips every step below, including creating intentHandler.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        openFirstViewId = SharedPrefsUtil.getOpenView(this);

        // set activity show splash page
        if (openFirstViewId == 0) { // default open splash view
            // For any other open-view value no content view is set, so mImageView stays null.
            setContentView(R.layout.activity_splash);
            mImageView = findViewById(R.id.image);
        }

        AppManager.getAppManager().addActivity(this);
        // Created before the permission check because agreementIntent and startToIntent use it as
        // soon as routing begins.
        intentHandler = new IntentHandler();
        mPermissionsAllowed = false;
        mDenyDialogHasShow = false;
        initEnv();

        // Read before the permission check, since the dispatcher may call onCreateAction at once
        // when every permission is already granted, and its callbacks read agreement.
        agreement = SharedPrefsUtil.getAgreement(this);
        SplashActivityPermissionsDispatcher.onCreateActionWithPermissionCheck(this);
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding the outcome of the permission request never reaches
        // onCreateAction or the two denial handlers.
        SplashActivityPermissionsDispatcher.onRequestPermissionsResult(SplashActivity.this, requestCode, grantResults);
    }

    /**
     * The same four permissions are listed for the denied and never-ask-again handlers and in the
     * dispatcher's request array.
     */
    @NeedsPermission({
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    })
    void onCreateAction() {
        mPermissionsAllowed = true;
        LogUtils.d(TAG, "<onCreateAction> mPermissionsAllowed=" + mPermissionsAllowed);

        // 6.0以下系统通过实际打开相机来检查相机权限
        boolean checkCamPermission = true;
        LogUtils.d(TAG, "check1=" + (Build.VERSION.SDK_INT < Build.VERSION_CODES.M));
        // Below API 23 permissions are granted at install time, so the camera is probed by
        // actually opening it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            checkCamPermission = isHaveCameraPermission();
        }
        LogUtils.d(TAG, "<onCreateAction> checkCamPermission=" + checkCamPermission);
        // Copied into an effectively final local so the anonymous Callback can capture it.
        boolean finalCheckCamPermission = checkCamPermission;

        BindingManager.getInstance().getAd(this, new Callback<BindingManager.Message<List<BindingManager.adBean>>>() {
            @Override
            public void onResponse(Call<BindingManager.Message<List<BindingManager.adBean>>> call, Response<BindingManager.Message<List<BindingManager.adBean>>> response) {
                // Only a non-null body whose code is "0000" counts as success; any other reply and
                // onFailure both fall back to agreementIntent, so a failed ad fetch still lets the
                // app start.
                if (response.body() != null && "0000".equals(response.body().getCode())) {
                    data = response.body().getData();
                    // mPermissionsAllowed is already true here, so this branch turns on the camera
                    // probe; a failed probe shows the warning dialog instead of routing.
                    if (mPermissionsAllowed && finalCheckCamPermission) {
                        LogUtils.w(TAG, "Enter application");
                        // An empty ad list skips the ad screen and routes as if no ads were
                        // fetched.
                        if (data.isEmpty()) {
                            agreementIntent();
                        } else {
                            if (agreement) {
                                intent = new Intent(SplashActivity.this, AdActivity.class);
                                // The cast requires the list object returned by the server call to
                                // be Serializable; otherwise it throws.
                                intent.putExtra("ADVERT_VO", (Serializable) data);
                                startToIntent();
                            } else {
                                // Without agreement the ads are skipped; accepting the dialog goes
                                // straight to the main or scan screen.
                                showAgreement();
                            }
                        }
                    } else {
                        LogUtils.e(TAG, "Permissions isn't granted");
                        showPermissionErrorDialog();
                    }
                } else {
                    agreementIntent();
                }
            }

            @Override
            public void onFailure(Call<BindingManager.Message<List<BindingManager.adBean>>> call, Throwable t) {
                agreementIntent();
            }
        });
    }

    /**
     * Routes by agreement, auth flag and license. Example: agreed, auth flag set, license
     * non-empty and open view 0 starts VTBRU3dActivity after 1000 + 1500 = 2500 ms; open view 1
     * starts it after 1500 ms; any other value sets the intent but starts nothing. Without the
     * auth flag or with an empty license QRCodeScanActivity starts after 1500 ms.
     */
    private void agreementIntent() {
        if (agreement) {
            if (SharedPrefsUtil.getAppAuthFlag(this) && SharedPrefsUtil.getLicense(this).length() != 0) {
                intent = new Intent(this, VTBRU3dActivity.class);
                if (SharedPrefsUtil.getOpenView(this) == 0) {
                    intentHandler.sendEmptyMessageDelayed(HANDLER_DELAY_START_ACTIVITY, HANDLER_DELAY_TO_MAIN_TIME);
                } else if (SharedPrefsUtil.getOpenView(this) == 1) {
                    startToIntent();
                }
            } else {
                intent = new Intent(this, QRCodeScanActivity.class);
                startToIntent();
            }
        } else {
            showAgreement();
        }
    }

    /**
     * Shows the agreement dialog; accepting routes like agreementIntent and declining closes the
     * splash.
     */
    private void showAgreement() {
        AgreementDialogFragment dialogFragment = new AgreementDialogFragment();
        dialogFragment.initDialog(false,
                view -> {
                    // Persisted before routing so the next launch reads agreement as true and
                    // skips the dialog.
                    SharedPrefsUtil.setAgreement(this, true);
                    if (SharedPrefsUtil.getAppAuthFlag(this) && SharedPrefsUtil.getLicense(this).length() != 0) {
                        intent = new Intent(this, VTBRU3dActivity.class);
                        if (SharedPrefsUtil.getOpenView(this) == 0) {
                            // Unlike agreementIntent there is no extra 1000 ms wait for open view
                            // 0, and open-view values other than 0 and 1 start nothing.
                            startToIntent();
                        } else if (SharedPrefsUtil.getOpenView(this) == 1) {
                            startToIntent();
                        }
                    } else {
                        intent = new Intent(this, QRCodeScanActivity.class);
                        startToIntent();
                    }
                }, view -> finish());
        dialogFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * Called when the user denied a permission but may still be asked again.
     */
    @OnPermissionDenied({
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    })
    void onPermissionDenied() {
        LogUtils.e(TAG, "<onPermissionDenied> mPermissionsAllowed=" + mPermissionsAllowed);
        showPermissionErrorDialog();
    }

    /**
     * Called when a permission was denied with never-ask-again, so the app cannot prompt again and
     * can only warn.
     */
    @OnNeverAskAgain({
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    })
    void onPermissionNeverAskAgain() {
        LogUtils.e(TAG, "<onPermissionNeverAskAgain> mPermissionsAllowed=" + mPermissionsAllowed);
        showPermissionErrorDialog();
    }

    /**
     * Shows at most one warning when mDenyDialogHasShow is set; the user can only tap ok, which
     * finishes the activity.
     */
    private void showPermissionErrorDialog() {
        if (mDenyDialogHasShow) {
            LogUtils.w(TAG, "<showPermissionErrorDialog> dialog has been showed");
            return;
        }

        // AutoSize's screen adaptation is cancelled for this activity before the dialog is built.
        AutoSize.cancelAdapt(this);
        new AlertDialog.Builder(this)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .setTitle("Warning")
                .setMessage("\u8bf7\u786e\u8ba4\u6743\u9650\u662f\u5426\u5168\u90e8\u6253\u5f00")
                .show();
    }

    /**
     * Reads this package's versionName into a local; any exception is printed and startup goes on.
     */
    private void initEnv() {
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the camera and reads its private mHasPermission field by reflection; if any step
     * throws, it releases the camera and returns true.
     */
    private boolean checkVivoCameraPermission() {
        Camera mCamera = Camera.open();
        try {
            Field mHasPermissionField = mCamera.getClass().getDeclaredField("mHasPermission");
            mHasPermissionField.setAccessible(true);
            mCamera.release();
            return (boolean) mHasPermissionField.get(mCamera);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                mCamera.release();
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            return true;
        }
    }

    /**
     * Created in onCreate on the main thread, so its messages and the runnables posted by
     * startToIntent run there; onDestroy clears both.
     */
    public class IntentHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == HANDLER_DELAY_START_ACTIVITY) {
                startToIntent();
            }
        }
    }

    /**
     * Does nothing while intent is null; otherwise, 1500 ms later, starts whatever intent holds at
     * that moment and then calls AppManager's finishActivity.
     */
    private void startToIntent() {
        if (intent != null) {
            intentHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(intent);
                    AppManager.getAppManager().finishActivity();
                }
            }, 1500);
        }
    }

    @Override
    protected void onDestroy() {
        // Backing out during the delay cancels the pending start of the next screen.
        if (intentHandler != null) {
            // Passing null removes every pending message and runnable, both the
            // HANDLER_DELAY_START_ACTIVITY message and startToIntent posts; the null check covers
            // the early finish in onCreate.
            intentHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * 通过实际打开相机检查是否有相机权限
     */
    public static boolean isHaveCameraPermission() {
        // Opens the camera for real and reports whether that worked; any exception counts as no
        // permission.
        boolean isHavePermission = false;
        Camera camera = null;
        try {
            camera = Camera.open();
            if (camera == null) {
                // Camera.open() returns null when the device has no back-facing camera, so the
                // first camera by id is tried instead.
                camera = Camera.open(0);
            }

            // Reading and writing back the parameters makes the camera service actually serve the
            // app; an exception here also means no permission.
            Camera.Parameters mParameters = camera.getParameters();
            camera.setParameters(mParameters);
            camera.release();
            isHavePermission = true;
        } catch (Exception e) {
            isHavePermission = false;
            // Releasing on failure keeps the camera free for later use when open succeeded but a
            // later step threw.
            if (camera != null) {
                camera.release();
            }
        }

        return isHavePermission;
    }
}
