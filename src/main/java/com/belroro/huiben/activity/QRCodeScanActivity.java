/*
 * Runs a camera QR scanner and uses a scanned code to activate the device. Each decoded string
 * goes to testAuth, which registers it through BindingManager and then trades the returned
 * activation code for a license through VTBaseSDKManagerExt. On success it stores the device id,
 * the code, the license and an auth flag, then opens VTBRU3dActivity; on failure it shows a dialog
 * and re-arms scanning four seconds later. Audio cues share one static MediaPlayer that each
 * playMusic call replaces, and a guide popup appears when the window attaches and is dismissed
 * after SCAN_GUILD milliseconds. The camera opens in onStart and closes in onStop, while onDestroy
 * clears the handler, which also stops late failure UI from appearing.
 */
package com.belroro.huiben.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.TextViewCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.belroro.huiben.R;
import com.belroro.huiben.audiotips.ClickAudioListener;
import com.belroro.huiben.fragment.dialog.AgreementDialogFragment;
import com.belroro.huiben.fragment.dialog.ReadRecordDialogNewFragment;
import com.belroro.huiben.utils.AppManager;
import com.belroro.huiben.utils.BindingManager;
import com.belroro.huiben.utils.LogUtils;
import com.belroro.huiben.utils.NetworkMonitor;
import com.belroro.huiben.utils.ScreenUtil;
import com.belroro.huiben.utils.SharedPrefsUtil;
import com.belroro.huiben.view.CustomPopupWindow;
import com.dravaren.basesdk.VTBaseSDKManagerExt;
import com.dravaren.basesdk.api.QRCodeAuthCallback;
import com.dravaren.basesdk.common.UdidType;
import com.dravaren.vtbrsdk.VTBRConfigure;

import java.io.IOException;

import me.jessyan.autosize.AutoSize;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as the ZXingView delegate in onCreate, so the scanner reports decoded codes,
 * brightness changes and camera errors back to this activity.
 */
public class QRCodeScanActivity extends BaseActivity implements QRCodeView.Delegate  {

    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;
    static final String TAG = QRCodeScanActivity.class.getSimpleName();
    ZXingView mZXingView;
    private TextView text_yinsi;
    private ImageView ivExplain;
    Context mContext;
    private AlertDialog dialog = null;
    /**
     * Static, so one player is shared by every instance of the activity; playMusic releases
     * whatever is held here before creating a new player.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Set true in onPause when audio was sounding at the moment of pausing; onResume reads it to
     * decide whether to call start again.
     */
    private boolean isPlaying = false;
    private View view;
    private TextView title;
    private LinearLayout btnll;
    private TextView warnTv;
    /**
     * Created in onCreate and nulled in onDestroy; handleAuthFail treats a null value as a sign
     * that the activity is gone.
     */
    private Handler mHandler = null;
    /**
     * Delayed task that closes the failure dialog and resumes recognition; handleAuthFail builds a
     * new one for each failure.
     */
    private Runnable mRunnable = null;
    private ReadRecordDialogNewFragment mReadRecordDialog;
    private CustomPopupWindow mPop;
    private boolean canActionNetFail = true;
    private ImageView guildImg = null;
    private Runnable popRunnable = null;
    /**
     * Time in milliseconds the guide popup stays up: 15 * 1000 gives 15000 ms, which is 15 s.
     */
    public static final int SCAN_GUILD = 15 * 1000;//引导提示规则
    /**
     * True from the moment popshow runs until its timer dismisses the popup; onDetachedFromWindow
     * and handleAuthFail check it before dismissing or showing again.
     */
    private boolean isShow = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        mContext = this;

        // The guide popup is a 170 x 170 dp square converted with dip2px; at density 2.0 each side
        // is 170 * 2 + 0.5 = 340.5.
        mReadRecordDialog = new ReadRecordDialogNewFragment();
        if (mPop == null) {
            mPop = new CustomPopupWindow(this,R.layout.guild, dip2px(this, 170),dip2px(this, 170));
        }
        hideBottomUIMenu();
        AppManager.getAppManager().addActivity(this);
        mHandler = new Handler();
        initAlert();

        mZXingView =  findViewById(R.id.zxingview);
        text_yinsi = findViewById(R.id.text_yinsi);
        ivExplain = findViewById(R.id.iv_explain);
        view = findViewById(R.id.view);
        mZXingView.setDelegate(this);
        // With false, the library decodes codes anywhere in the preview, not just inside the drawn
        // scan box.
        mZXingView.getScanBoxView().setOnlyDecodeScanBoxArea(false);

        // The udid type is set on VTBRConfigure before the SDK is initialized; the same SDK
        // instance later serves getLicense in testAuth.
        UdidType udidType = UdidType.valueOf("DRAVAREN_ID");
        LogUtils.d(TAG, "udidType=" + udidType);
        VTBRConfigure.setUdidType(udidType);
        VTBaseSDKManagerExt.getInstance().initialize(this);

        //修改前景色
        Drawable mDrawable = ScreenUtil.GetTintDrawable(this, R.mipmap.explain, R.color.explain);
        ivExplain.setImageDrawable(mDrawable);
        ivExplain.setOnClickListener(new ClickAudioListener() {
            @Override
            public void click(View v) {
                Intent intent = new Intent(QRCodeScanActivity.this, ExplainActivity.class);
                startActivity(intent);
            }
        });

        text_yinsi.setOnClickListener(new ClickAudioListener() {
            @Override
            public void click(View v) {
                AgreementDialogFragment agreementDialog = new AgreementDialogFragment();
                agreementDialog.initDialog(true, null, null);
                agreementDialog.show(getSupportFragmentManager(), "");
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Showing the popup waits for this callback, because popshow needs the anchor view to be
        // attached to a window.
        popshow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if(mPop != null){
            if(isShow){
                mPop.dismissPop();
            }
        }
    }

    private void popshow(){
        View anchor = findViewById(R.id.QRScanVIew);//锚点View
        // The show call is posted to the anchor so it runs after layout; isShow below is set to
        // true before this posted call has actually run.
        anchor.post(()->mPop.showAtLocation(anchor, Gravity.RIGHT| Gravity.BOTTOM, 0, 0));
        isShow = true;
        popRunnable = new Runnable() {
            @Override
            public void run() {
                mPop.dismissPop();

                isShow = false;
            }
        };
        // After 15000 ms the runnable dismisses the popup and clears isShow; onDestroy drops this
        // runnable if it is still pending.
        mHandler.postDelayed(popRunnable,SCAN_GUILD);
    }


    private void translateAnimation(long duration, float byY){

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, byY);
        translateAnimation.setDuration(duration);
        translateAnimation.setFillAfter(true);
        guildImg.setAnimation(translateAnimation);
        translateAnimation.startNow();
    }

    public static float dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 so that a later int cast rounds to the nearest pixel; for example, 10 dp at
        // density 1.5 gives 15.5.
        return (float)(dipValue * scale + 0.5D);
    }

    /**
     * 隐藏底部虚拟导航栏
     */
    protected void hideBottomUIMenu() {
        // API levels 12 to 18 can only hide the navigation bar; from 19 on, the sticky immersive
        // flag also keeps it hidden after the user swipes it back.
        if ((Build.VERSION.SDK_INT > 11) && (Build.VERSION.SDK_INT < 19)) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.e(TAG, "QRCodeScanActivity onStart");
        mZXingView.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别
        mZXingView.showScanRect();
        // The preview starts at once, but recognition begins only after 500 ms.
        mZXingView.startSpotDelay(500);
    }

    @Override
    protected void onStop() {
        mZXingView.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
        popRunnable = null;
        LogUtils.e(TAG, "QRCodeScanActivity onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mZXingView.onDestroy(); // 销毁二维码扫描控件
        if (mHandler != null) {
            // Passing null removes every pending callback on this handler, both the popup timer
            // and any rescan task queued by handleAuthFail.
            mHandler.removeCallbacksAndMessages(null);
            // Nulling the handler is the signal handleAuthFail checks, so a network reply that
            // arrives after this point shows nothing.
            mHandler = null;
        }
        try {
            alertDismiss();
            dialog.cancel();
            dialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.e(TAG, "QRCodeScanActivity onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.e(TAG, "QRCodeScanActivity onPause");
        // The failure dialog is closed when the activity pauses, but the delayed rescan task
        // queued with it stays on the handler.
        alertDismiss();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            isPlaying = true;
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (NetworkMonitor.isNetworkConnected(this)) {
            // Each resume replays a spoken prompt chosen by connectivity; playMusic releases the
            // player that was paused in onPause.
            playMusic("sys_startup_qrcode_scan.mp3", false);
        } else {
            playMusic("sys_network_disconnection.mp3", false);
        }

        LogUtils.e(TAG, "QRCodeScanActivity onResume");
        if (mediaPlayer != null) {
            if (isPlaying) {
                mediaPlayer.start();
            }
        }
    }

    private void initAlert() {
        // The dialog is built once and reused; title, warnTv and btnll are kept in fields so
        // handleAuthFail can fill them in before showing it.
        dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        View view = View.inflate(getApplicationContext(), R.layout.custom_dialog1, null);
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        title = view.findViewById(R.id.licensedescrib);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(title, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        warnTv = view.findViewById(R.id.warn);
        btnll = view.findViewById(R.id.btnll);
        Button exitBtn = view.findViewById(R.id.exit);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit closes the whole app through AppManager instead of just this screen.
                AppManager.getAppManager().AppExit(QRCodeScanActivity.this);
            }
        });
        Button rescanBtn = view.findViewById(R.id.rescan);
        rescanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDismiss();
                // Rescan closes the dialog and restarts recognition right away, with no delay.
                mZXingView.startSpot();
            }
        });
    }

    private void alertShow() {
        AutoSize.cancelAdapt(this);
        //防止重复创建dialog
        if (dialog != null) {
            if (!dialog.isShowing()) {
                try {
                    // The dialog was built with this activity, so its base context is checked to
                    // be a live Activity; showing a dialog for a finishing or destroyed activity
                    // would fail.
                    ContextWrapper cw = (ContextWrapper) (dialog.getContext());
                    Context context = cw.getBaseContext();
                    if (context instanceof Activity) {
                        if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                            dialog.show();
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }

                    int screenWidth = AppManager.getScreenWidth(getApplicationContext());
                    int screenHeight = AppManager.getScreenHeight(getApplicationContext());
                    // Width is 80% of the shorter screen side, applied after show(); for a 1920 x
                    // 1080 screen, 1080 / 10 * 8 = 864 px. The integer division first drops any
                    // remainder below 10 px.
                    int showWidth = screenWidth;
                    if (screenWidth > screenHeight) {
                        showWidth = screenHeight;
                    }

                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = showWidth / 10 * 8;
                    window.setAttributes(lp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void alertDismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    

    /**
     * Called when a QR code is scanned.
     *
     * @param result data from QR
     */
    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i(TAG, "result:" + result);
        // The scan sound plays only when no other cue is still sounding, so a prompt already
        // playing is not cut off.
        if (!isPlaying()) {
            playMusic("sys_startup_qrcode_scan_ef.mp3", false);
        }

        try {
            // Blocks the thread that delivered the result for 500 ms before the network check.
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (NetworkMonitor.isNetworkConnected(this)) {
            testAuth(result);
        } else {
            // While offline, recognition restarts after 1 s, and the disconnection prompt plays
            // only if nothing is sounding.
            mZXingView.startSpotDelay(1000);
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                playMusic("sys_network_disconnection.mp3", false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, every tracked activity is closed through AppManager.
        AppManager.getAppManager().AppExit(this);
    }

    private void testAuth(String result) {
        // The code is the text after the last "=": "k=ABC" gives "ABC", and a string with no "="
        // is used whole. Java split drops trailing empty pieces, so "a=b=" gives "b".
        String[] splitResult = result.split("=");
        String qrCode = splitResult[splitResult.length - 1];

        BindingManager.getInstance().regist(this, qrCode, new Callback<BindingManager.Message<BindingManager.UDeviceidBean>>() {
            @Override
            public void onResponse(Call<BindingManager.Message<BindingManager.UDeviceidBean>> call, Response<BindingManager.Message<BindingManager.UDeviceidBean>> response) {
                // Only the code "0000" counts as success. A missing body or any other code fails,
                // using the server's message if there is one and the fixed fallback text
                // otherwise.
                if (response.body() == null || !"0000".equals(response.body().getCode())) {
                    String msg = "接口异常";
                    if (response.body() != null && response.body().getMsg() != null) {
                        msg = response.body().getMsg();
                    }

                    handleAuthFail(msg);
                } else {
                    // The device id and scanned code are saved as soon as registration succeeds,
                    // before the license request, so they stay stored even if getLicense then
                    // fails.
                    SharedPrefsUtil.setUDeviceid(mContext, response.body().getData().getU_deviceid());
                    SharedPrefsUtil.setRegistQRCode(mContext, qrCode);
                    VTBaseSDKManagerExt.getInstance().getLicense(response.body().getData().getActive_qrcode(), new QRCodeAuthCallback() {
                        @Override
                        public void onQRCodeAuthSuccess(String license) {
                            playMusic("sys_startup_qrcode_succeed.mp3", false);
                            // Recognition stops first so no second scan starts another
                            // registration while the camera work switches to the UI thread.
                            mZXingView.stopSpot();
                            SharedPrefsUtil.setAppAuthFlag(mContext, true);
                            SharedPrefsUtil.setLicense(mContext, license);
                            runOnUiThread(() -> {
                                mZXingView.stopCamera();
                                Intent intent = new Intent(QRCodeScanActivity.this, VTBRU3dActivity.class);
                                startActivity(intent);
                                // AppManager's finishActivity closes this scan screen once the
                                // next activity has been started.
                                AppManager.getAppManager().finishActivity();
                            });
                        }

                        @Override
                        public void onQRCodeAuthFail(int code, String errMsg) {
                            LogUtils.e(TAG, "code=" + code + ", errMsg=" + errMsg);
                            handleAuthFail(errMsg);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<BindingManager.Message<BindingManager.UDeviceidBean>> call, Throwable t) {
                // A transport failure such as a timeout or no route reaches the same dialog, with
                // the exception message as its text.
                handleAuthFail(t.getMessage());
            }
        });
    }

    final void handleAuthFail(String msg) {
        // The failure sound starts on the calling thread at once; the dialog work below is moved
        // to the UI thread because network callbacks may arrive elsewhere.
        playMusic("sys_startup_qrcode_invalid.mp3", false);
        runOnUiThread(() -> {
            // A failure that arrives after onDestroy finds mHandler cleared and shows nothing.
            if (mHandler == null) {
                return;
            }
            title.setText(msg);
            btnll.setVisibility(View.GONE);
            warnTv.setVisibility(View.GONE);
            alertShow();
            // The guide popup is shown again only if its 15 s timer has already hidden it.
            if(!isShow) {
                popshow();
            }
            // Each failure replaces mRunnable. onDestroy removes every pending runnable.
            mRunnable = () -> {
                alertDismiss();
                try {
                    Log.e(TAG, "invalid startSpot");
                    mZXingView.startSpot();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
            // Four seconds after a failure the dialog closes and scanning resumes; the exception
            // is caught because the scanner may already be torn down by then.
            mHandler.postDelayed(mRunnable, 4000);
        });
    }

    final void playMusic(String assetName, boolean loop) {
        AssetManager assetManager = this.getAssets();
        // The old player is released first so that only one cue sounds at a time and its native
        // resources are freed.
        releaseMediaPlayer();
        mediaPlayer = new MediaPlayer();
        try {
            // openFd works only for assets stored uncompressed; for other files it throws, which
            // is caught here, and then no sound plays.
            AssetFileDescriptor assetFileDescriptor = assetManager.openFd(assetName);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            // The descriptor can be closed right after setDataSource because the player keeps its
            // own reference to it.
            assetFileDescriptor.close();
            // prepare is synchronous, so start can follow straight away; it reads the asset on the
            // calling thread.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean isPlaying() {
        if (mediaPlayer != null) {
            try {
                // isPlaying throws IllegalStateException when the player is in a bad state; that
                // case is reported as not playing.
                return mediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    private void releaseMediaPlayer() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // release frees the native player, and clearing the static reference keeps later
                // null checks from touching a dead player.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (IllegalStateException e) {
            LogUtils.w(TAG, "<releaseMediaPlayer> exception:" + e);
        }
    }

    /**
     * Called when the ambient brightness changes. If it is too dark, a hint to turn on the flashlight is appended to the scan box tip text, and removed again otherwise.
     * @param isDark whether the environment is too dark
     */
    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        String tipText = mZXingView.getScanBoxView().getTipText();
        if (isDark) {
            // The hint is added only once, even if several dark reports arrive in a row.
            if (!tipText.contains("\n环境过暗，请打开闪光灯")) {
                String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
                mZXingView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains("\n环境过暗，请打开闪光灯")) {
                int index = tipText.indexOf("\n环境过暗，请打开闪光灯");
                // Removal cuts the tip at the hint's first position, so anything added after the
                // hint is lost too; a tip T becomes T plus the hint when dark, then T again when
                // bright.
                tipText = tipText.substring(0, index);
                mZXingView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    /**
     * Called when an error occurs opening the camera
     */
    @Override
    public void onScanQRCodeOpenCameraError() {
        // Only logs the error; no retry is made, and the scanner stays idle until the next
        // onStart.
        Log.e(TAG, "打开相机出错");
    }
}
