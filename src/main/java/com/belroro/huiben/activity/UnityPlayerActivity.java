package com.belroro.huiben.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.unity3d.player.UnityPlayer;

/**
 * Creates the shared Unity player before any UnityFragment view is created.
 */
public class UnityPlayerActivity extends BaseActivity {
    public static UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
    }
}
