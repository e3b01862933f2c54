/*
 * Shows the feedback layout; tapping the back image plays the click sound and finishes the
 * activity, returning to whatever screen opened it.
 */
package com.belroro.huiben.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.belroro.huiben.R;
import com.belroro.huiben.audiotips.ClickAudioListener;

/**
 * Feedback screen with the contact for feedback; the back button closes it.
 */
public class FeedBackActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Same back handling as the explanation screen: a click sound, then finish.
        findViewById(R.id.iv_back).setOnClickListener(new ClickAudioListener() {
            @Override
            public void click(View v) {
                finish();
            }
        });
    }
}
