/*
 * Dims a page's background view after a period without touches and keeps a persistent "eye
 * protection" dark mode. A single shared instance holds the last background view and activity
 * passed in. touchWindow fades the background back to transparent, records the touch time and
 * posts a delayed message. When that message arrives, VTHandler dims the view only if eye mode is
 * off and no later touch has reset the clock. switchDark and closeOpenEyeMode store the mode
 * through SharedPrefsUtil, and every fade runs through setViewBgAlpha, which shares one static
 * animator.
 */
package com.belroro.huiben.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

public class ProtectEyeModuleUtils {
    private static final int MESSAGE_WINDOW_DARK = 2;         //窗口变暗消息

    private static final int WINDOW_DARK_INTERVAL = 15 * 1000;//屏幕熄灭时间
    private static final float WINDOW_DARK_SCALE = 0.6f;      //亮度比例
    /**
     * Static, so every caller reads the same dark flag through isDark().
     */
    private static boolean isDark = false;
    public static final String TAG = "ProtectEyeModuleUtils";
    public boolean isDark(){
        LogUtils.e(TAG, "isdark = " + isDark);
        return isDark;
    }
    /**
     * 包含一个message.what=MESSAGE_WINDOW_DARK的消息
     */
    public class VTHandler extends Handler {

        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_WINDOW_DARK) {
                LogUtils.e(TAG, "handleMessage: openProtectEyeMode：" + openProtectEyeMode + "\tcurrentTime：" + System.currentTimeMillis() + "\tlastTouchTime：" + lastTouchTime);
                // Each touch posts its own message and earlier ones are not removed, so this
                // elapsed-time check is what ignores stale timers. Touches at 0 and 10000 ms post
                // messages due at 15000 and 25000; the first sees only 5000 ms elapsed and does
                // nothing, and the second dims.
                if (!openProtectEyeMode && System.currentTimeMillis() - lastTouchTime >= WINDOW_DARK_INTERVAL) {
                    // viewBg is the outer instance's field, because this inner class is not
                    // static.
                    windowDark(viewBg);
                }
            }
            super.handleMessage(msg);
        }

    }
    private Activity activity;

    /**
     * Created with the no-argument Handler constructor, so it uses the looper of the thread that
     * first calls getInstance.
     */
    private VTHandler vtHandler = new VTHandler();


    private View viewBg;                          // 页面的背景模块0

    private boolean openProtectEyeMode = false;   //开启护眼模式
    /**
     * Holds System.currentTimeMillis() of the last touchWindow; switchDark sets it to 0 so any
     * later elapsed check exceeds the interval.
     */
    long lastTouchTime = 0;
    private ProtectEyeModuleUtils() {
    }

    private volatile static ProtectEyeModuleUtils instance;  //依赖于sharedPreferences

    /**
     * Double-checked locking on a volatile field creates one instance even when several threads
     * make the first call together.
     */
    public static ProtectEyeModuleUtils getInstance() {
        if (instance == null) {
            synchronized (ProtectEyeModuleUtils.class) {
                if (instance == null) {
                    instance = new ProtectEyeModuleUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 屏幕变暗
     *
     * @param viewBg
     */
    private void windowDark(View viewBg) {
        LogUtils.e(TAG, "windowDark:");
        // A null view returns before isDark is set, so the flag stays unchanged.
        if (viewBg == null) {
            return;
        }
        isDark = true;
        LogUtils.e(TAG, "windowDark:>>> openProtectEyeMode：true");
        if (activity != null) {
            // Brightness is 1, so the target is 1 * 0.6 = 0.6, which setViewBgAlpha turns into
            // alpha 153 over 5000 ms.
            setViewBgAlpha(viewBg, getWindowBrightness(activity.getWindow()) * WINDOW_DARK_SCALE, 5000, null);
        } else {
            setViewBgAlpha(viewBg, getWindowBrightness(null) * WINDOW_DARK_SCALE, 5000, null);
        }

    }
    /**
     * 切换避光模式
     */
    public void switchDark(Activity activity) {
        if (activity == null){
            return;
        }
        // The mode is persisted first, so it is stored even when viewBg is still null and
        // setViewBgAlpha then does nothing.
        SharedPrefsUtil.setOpenEyeMode(activity, true);
        lastTouchTime = 0;
        isDark = true;
        openProtectEyeMode = true;
        LogUtils.e(TAG, "switchDark: true");
        setViewBgAlpha(viewBg, getWindowBrightness(activity.getWindow()) * WINDOW_DARK_SCALE, 5000, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // Cancelling or ending the fade, including when a new fade ends it early in
                // setViewBgAlpha, clears the dark flag again.
                isDark = false;
                LogUtils.e(TAG, "onAnimationCancel: ");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isDark = false;
                LogUtils.e(TAG, "onAnimationEnd: ");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
    }

    public void closeOpenEyeMode(Activity activity) {
        LogUtils.e(TAG, "closeOpenEyeMode: ");
        // Needs a background view from an earlier touchWindow or openWindowLight; without one the
        // stored mode is not changed either.
        if (activity == null || viewBg == null) {
            return;
        }
        openProtectEyeMode = false;
        SharedPrefsUtil.setOpenEyeMode(activity,false);
        setViewBgAlpha(viewBg, 0f, 500, null);
        LogUtils.e(TAG, "closeOpenEyeMode: >> activity" + (activity != null));
    }

    /**
     * 屏幕变亮
     *
     * @param viewBg
     */
    public void windowLight(View viewBg) {
        // Target alpha 0 makes the background drawable fully transparent, over 500 ms.
        setViewBgAlpha(viewBg, 0f, 500, null);
    }


    /**
     * 开始计时
     *
     * @param viewBg
     */
    public void touchWindow(Activity activity, View viewBg) {
        LogUtils.e(TAG, "touchWindow: >>>>>>> openProtectEyeMode : " + openProtectEyeMode + "\tisDark：" + isDark);
        isDark = false;
        // A null view keeps the earlier stored view, but the activity below is replaced even when
        // null.
        if(viewBg != null){
            this.viewBg = viewBg;
        }
        this.activity = activity;
        // Uses the argument, not the field, so a null argument leaves the current background alpha
        // untouched.
        windowLight(viewBg);
        lastTouchTime = System.currentTimeMillis();
        LogUtils.e(TAG, "touchWindow:  openProtectEyeMode>>>" + openProtectEyeMode + "\tisDark : " + isDark + "\tlastTouchTime：" + lastTouchTime);
        if (vtHandler != null) {
            vtHandler.sendEmptyMessageDelayed(MESSAGE_WINDOW_DARK, WINDOW_DARK_INTERVAL);
        }
    }


    public void openWindowLight(Activity activity, View viewBg, boolean protectEyeMode) {
        // Unlike touchWindow, this replaces the stored view and activity even when they are null.
        this.viewBg = viewBg;
        this.activity = activity;
        windowLight(viewBg);
        setOpenProtectEyeMode(protectEyeMode);
        LogUtils.e(TAG, "openWindowLight ：openProtectEyeMode >>>> " + protectEyeMode);
        if (openProtectEyeMode) {
            // The dim fade starts at once and ends the 500 ms light fade begun just above.
            windowDark(viewBg);
        }
    }

    /**
     * 设置是否已开启护眼模式
     *
     * @param openProtectEyeMode
     */
    private void setOpenProtectEyeMode(boolean openProtectEyeMode) {
        this.openProtectEyeMode = openProtectEyeMode;
    }

    /**
     * One animator for all views: starting any fade ends the one still running.
     */
    private static ValueAnimator valueAnimator;

    public void setViewBgAlpha(View view, float alpha, long duration, AnimatorListenerAdapter listenerAdapter) {
        if (view == null || view.getBackground() == null) {
            return;
        }
        // The start alpha is read before the running fade is ended, so the new fade begins from
        // the value shown mid-fade.
        int startAlpha = view.getBackground().getAlpha();
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.end();
        }
        // Maps the 0..1 fraction to 0..255, e.g. 0.6 becomes 153 and 0 becomes 0.
        int endAlpha = (int) (alpha * 255);
        valueAnimator = ValueAnimator.ofInt(startAlpha, endAlpha);
        valueAnimator.setDuration(duration);
        // Fetches the background on each frame and writes the interpolated alpha into it.
        valueAnimator.addUpdateListener(animation -> {
            int alpha1 = (int) animation.getAnimatedValue();
            view.getBackground().setAlpha(alpha1);
        });
        if (listenerAdapter != null) {
            valueAnimator.addListener(listenerAdapter);
        }
        valueAnimator.start();
    }

    //获取当前窗口亮度
    private float getWindowBrightness(Window window) {
        // Returns 1 for any window, including null, so the dim target is always 0.6.
        return 1;
    }

}
