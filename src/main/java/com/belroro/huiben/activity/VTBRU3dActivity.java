/*
 * Holds back entry to the main app until an APK update check on the server passes, retrying up to
 * a limit and falling back to entering the app on failures. A pending update is downloaded through
 * VTDownloadMgr with a progress bar, audio tips and system sounds, then handed to the package
 * installer. Phone-call listening is registered in onResume and removed in onPause, where
 * downloads also stop; an incoming call silences SDK audio and recognition restarts once the phone
 * is idle again. enterApp is the single exit to the app itself, calling the superclass startApp
 * directly.
 */
package com.belroro.huiben.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belroro.huiben.R;
import com.belroro.huiben.constant.SysAudioConstant;
import com.belroro.huiben.fragment.dialog.UpgradeDialogFragment;
import com.belroro.huiben.utils.BindingManager;
import com.belroro.huiben.utils.BindingManager.UpdateBean;
import com.belroro.huiben.utils.LogUtils;
import com.belroro.huiben.utils.SharedPrefsUtil;
import com.belroro.huiben.utils.VTPhoneStateListener;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.base.AbstractVTDownload;
import com.dravaren.vtbrsdk.base.RealVTDownload;
import com.dravaren.vtbrsdk.base.VTDownloadMgr;
import com.dravaren.vtbrsdk.download.DownloaderInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VTBRU3dActivity extends BRMainU3dActivity implements VTPhoneStateListener.IPhoneStatsChangeListener, AbstractVTDownload.IVTDownloadCallback {
    private static final String TAG = "VTBRU3dActivity";

    LinearLayout llAppUpdate;
    ProgressBar pbUpdateProgress;
    /**
     * Set true only when the server reports no update; until then isInitSuccess stays false and
     * startApp keeps re-running the update check.
     */
    boolean mAppVerCheckSuccess = false;

    private VTPhoneStateListener mPhoneStateListener;
    private VTDownloadMgr vtDownloadMgr;
    /**
     * Set on ringing and cleared on the next idle state, so recognition restarts only after a call
     * that actually rang.
     */
    public boolean isPhoneRinging = false;
    private Handler mHandler;
    /**
     * Counts update checks for this activity instance; see checkApkUpdate for the limit.
     */
    private int retryCount = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        RealVTDownload download = new RealVTDownload(this, this);
        // The download manager reports back to this activity through RealVTDownload, which takes
        // this as its callback.
        vtDownloadMgr = new VTDownloadMgr(download);

        llAppUpdate = findViewById(R.id.ll_app_update);
        pbUpdateProgress = findViewById(R.id.progressBar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerPhoneListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Downloads are stopped and the bar reset on every pause; a later resume does not restart
        // them, but onAvailable or startApp can check again.
        pbUpdateProgress.setProgress(0);
        vtDownloadMgr.stopDownloadAll(true);
        unregisterPhoneListener();
    }

    @Override
    protected void initializeLicense(String vtdeviceID) {
        // The passed device ID is ignored and the license stored in preferences is used instead.
        super.initializeLicense(SharedPrefsUtil.getLicense(this));
    }

    /**
     * Calls super.startApp() directly; calling this class's startApp would go back to the update
     * check while mAppVerCheckSuccess is false.
     */
    final void enterApp() {
        llAppUpdate.setVisibility(View.GONE);
        super.startApp();
    }

    @Override
    protected boolean isInitSuccess() {
        // Extends the superclass condition so the app counts as initialized only after the version
        // check has passed.
        return super.isInitSuccess() && mAppVerCheckSuccess;
    }

    @Override
    public void onInitSuccess() {
        super.onInitSuccess();
    }

    @Override
    protected void startApp() {
        if (!isInitSuccess()) {
            checkApkUpdate();
        } else {
            enterApp();
        }
    }

    @Override
    public void onAvailable() {
        super.onAvailable();
        // When network returns after initialization without a passed version check, the update
        // check runs again and uses up another retry.
        if (mInitFlag && !mAppVerCheckSuccess) {
            checkApkUpdate();
        }
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
        // Losing the connection stops any APK download.
        vtDownloadMgr.stopDownloadAll(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (vtDownloadMgr != null) {
            vtDownloadMgr.onDetach();
        }
    }

    /**
     * Asks the server whether an update exists. retryCount starts at 0, so calls with counts 0 to
     * 5 each send a request, six in all; the seventh call finds 6 > 5 and enters the app directly.
     * Download errors call back here, so they use up the same budget.
     */
    protected void checkApkUpdate() {
        LogUtils.i(TAG, "check apk if has new version");

        if (retryCount > 5) {
            enterApp();
            return;
        } else {
            retryCount++;
        }

        // The literal "32" and the device ID are sent as they stand; the reply picks the next
        // step.
        BindingManager.getInstance().checkUpdate(this, "32", new Callback<BindingManager.Message<UpdateBean>>() {
            @Override
            public void onResponse(Call<BindingManager.Message<UpdateBean>> call, Response<BindingManager.Message<UpdateBean>> response) {
                BindingManager.Message<UpdateBean> result = response.body();
                if (result != null) {
                    if ("0000".equals(result.getCode()) && result.getData() != null) {
                        UpdateBean updateBean = result.getData();
                        if (updateBean.isIsUpdate() && updateBean.getAppUrl() != null) {
                            // forceUpdate 0 starts the download at once; any other value shows a
                            // dialog with the update description, whose cancel button enters the
                            // app.
                            if (updateBean.getForceUpdate() == 0) {
                                downloadApk(updateBean.getAppUrl());
                                llAppUpdate.setVisibility(View.VISIBLE);
                                pbUpdateProgress.setProgress(0);
                            } else {
                                UpgradeDialogFragment dialogFragment = new UpgradeDialogFragment();
                                dialogFragment.initDialog(updateBean.getUpdateDescription(),
                                        view -> {
                                            downloadApk(updateBean.getAppUrl());
                                            llAppUpdate.setVisibility(View.VISIBLE);
                                            pbUpdateProgress.setProgress(0);
                                        }, view -> enterApp());
                                dialogFragment.show(getSupportFragmentManager(), "");
                            }
                        } else {
                            // Only this branch marks the check passed; the empty, failed and
                            // non-"0000" cases enter the app without setting the flag.
                            mAppVerCheckSuccess = true;
                            enterApp();
                        }
                    } else {
                        enterApp();
                    }
                } else {
                    enterApp();
                }
            }

            @Override
            public void onFailure(Call<BindingManager.Message<UpdateBean>> call, Throwable t) {
                t.printStackTrace();
                enterApp();
            }
        }, mVTBRSDKManager.getDeviceID());
    }

    protected void downloadApk(@NonNull String apkurl) {
        // Saves into the app's private files directory with the APK download type.
        vtDownloadMgr.startDownload(apkurl, RealVTDownload.TYPE_APK, getFilesDir().getAbsolutePath(), -1);
    }

    private void registerPhoneListener() {
        mPhoneStateListener = null;
        // A new listener is made on each resume and replaces the previous reference.
        mPhoneStateListener = new VTPhoneStateListener(this, this);
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void unregisterPhoneListener() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // LISTEN_NONE stops call-state updates for this listener before the reference is
            // dropped.
            tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        mPhoneStateListener = null;
    }

    @Override
    public void onCallStateChanged(int state) {
        // OFFHOOK and other states are ignored, so an answered call goes ringing, then offhook,
        // then idle, and recognition restarts only at the final idle.
        switch (state) {
            case VTPhoneStateListener.CALL_STATE_IDLE:
                if (isPhoneRinging) {
                    isPhoneRinging = false;
                    mVTBRSDKManager.reRecognize();
                }
                break;
            case VTPhoneStateListener.CALL_STATE_RINGING:
                isPhoneRinging = true;
                // Incoming calls silence SDK audio and change the UI with the values 2 and -2.
                mVTBRSDKManager.stopAllAudio();
                changeUI(2, -2);
                break;
            default:
                break;
        }
    }

    /**
     * Expects the downloaded package at update.apk in the files directory, opens it with the
     * installer and finishes this activity; autoPage is not read.
     */
    public void installApk(Activity activity, Boolean autoPage) {
        String filePath = getFilesDir().getAbsolutePath() + "/update.apk";
        File apkFile = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri contentUri = FileProvider.getUriForFile(activity, "com.belroro.huiben.fileprovider", apkFile);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        activity.startActivity(intent);
        finish();
    }

    // 返回true表示忽略该下载回调（非APK下载或网络不可用）
    private boolean ignoreDownloadCallback(int downloadType) {
        // Only APK downloads are handled, and callbacks are dropped while the network monitor
        // reports no network.
        if (RealVTDownload.TYPE_APK != downloadType || !mNetMonitor.checkNetworkAvailable()) {
            return true;
        }

        return false;
    }

    @Override
    public void onStart(int taskId, int downloadType) {
        // Unlike the other callbacks, start is not filtered by type or network.
        mVTBRSDKManager.stopAllAudio();
        mDownloadAudioTips.startDownloadApkTips();
        VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_STARTUP_UPDATE_START);
    }

    @Override
    public void onProgress(int taskId, int progress, int downloadType) {
        if (ignoreDownloadCallback(downloadType)) {
            return;
        }
        pbUpdateProgress.setProgress(progress);
    }

    @Override
    public void onComplete(int taskId, DownloaderInfo dlInfo, int downloadType) {
        if (ignoreDownloadCallback(downloadType)) {
            return;
        }
        mDownloadAudioTips.stopDownloadApkTips();
        // Installing starts another activity and finishes this one, so it runs on the UI thread.
        runOnUiThread(() -> {
            installApk(this, false);
        });
    }

    @Override
    public void onError(int taskId, int errorCode, DownloaderInfo dlInfo, int downloadType) {
        if (ignoreDownloadCallback(downloadType)) {
            return;
        }
        mVTBRSDKManager.stopAllAudio();
        mDownloadAudioTips.stopDownloadApkTips();
        VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_STARTUP_UPDATE_DOWNLOADFAILED);

        // Waits 1 s on a separate thread so the UI thread is not blocked, then reruns the check on
        // the UI thread, where retryCount caps the retries.
        new Thread(() -> {
            try {
                Thread.sleep(1000);
                runOnUiThread(this::checkApkUpdate);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Downloads the address to up.apk in the files directory with a 1 KB buffer, then opens the
     * installer the same way as installApk. Network and file I/O run on the calling thread, and
     * any exception is only printed, with no install started.
     */
    private void download(String address) {
        try {
            String filePath = getFilesDir().getPath();
            File temp = new File(filePath);
            if (!temp.exists()) {
                temp.mkdir();
            }
            URL url = new URL(address);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            int length = conn.getContentLength();
            File file = new File(filePath, "up.apk");
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            while (true) {
                int numread = is.read(buf); // 读取到的数据长度填充到缓冲区，并返回长度
                if (numread == -1) {
                    break;
                }
                fos.write(buf, 0, numread); // 将缓冲区数据写入到文件中
            }
            fos.close();
            is.close();
            // 开始安装
            Intent intent = new Intent(Intent.ACTION_VIEW);  //开启安装界面
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri apkUri = FileProvider.getUriForFile(this, "com.belroro.huiben.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Size and unzip events need no handling for APK downloads, so these callbacks are empty.
     */
    @Override
    public void onFileSize(int taskId, long fileSize, int downloadType) {

    }

    @Override
    public void onUnzipComplete(int taskId, DownloaderInfo dlInfo, int downloadType) {

    }

    @Override
    public void onUnzipError(int taskId, String error, DownloaderInfo dlInfo, int downloadType) {

    }

    @Override
    public void onUnzipStart(int taskId, DownloaderInfo dlInfo, int downloadType) {

    }

}
