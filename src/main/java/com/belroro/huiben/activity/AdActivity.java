/*
 * Shows each ad image from the intent's list in turn, then opens the next screen. showNextAd loads
 * one image and posts itself to the Handler again after AD_SHOW_TIME, so the ads follow one
 * another until the list runs out or is missing. goOn then opens VTBRU3dActivity when the auth
 * flag is set and the saved licence is not empty; otherwise it opens the QR scan screen.
 */
package com.belroro.huiben.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.belroro.huiben.R;
import com.belroro.huiben.utils.AppManager;
import com.belroro.huiben.utils.BindingManager;
import com.belroro.huiben.utils.SharedPrefsUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows the ads handed over in "ADVERT_VO", each for AD_SHOW_TIME, then goes on to the main screen
 * (activated) or the QR scan screen.
 */
public class AdActivity extends BaseActivity {
    /**
     * Milliseconds each ad stays on screen before showNextAd runs again.
     */
    public static final int AD_SHOW_TIME = 3000;

    private ImageView ivAd;
    private List<BindingManager.adBean> mAds;
    private int mIndex = 0;
    private Handler mHandler = new Handler();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        AppManager.getAppManager().addActivity(this);
        ivAd = findViewById(R.id.iv_ad);
        // A missing extra leaves mAds null, and showNextAd then goes straight on to the next
        // screen without showing anything.
        mAds = (List<BindingManager.adBean>) getIntent().getSerializableExtra("ADVERT_VO");
        showNextAd();
    }

    private void showNextAd() {
        if (mAds == null || mIndex >= mAds.size()) {
            goOn();
            return;
        }
        // The post-increment shows the ad at the current index and moves the index on, so each ad
        // appears once. With two ads, goOn runs about six seconds after the first one is shown.
        Picasso.get().load(mAds.get(mIndex++).getAdImage()).into(ivAd);
        mHandler.postDelayed(this::showNextAd, AD_SHOW_TIME);
    }

    private void goOn() {
        Intent intent;
        if (SharedPrefsUtil.getAppAuthFlag(this) && SharedPrefsUtil.getLicense(this).length() != 0) {
            intent = new Intent(this, VTBRU3dActivity.class);
        } else {
            intent = new Intent(this, QRCodeScanActivity.class);
        }
        startActivity(intent);
        AppManager.getAppManager().finishActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending showNextAd so it cannot load an image or start another screen after
        // this activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }
}
