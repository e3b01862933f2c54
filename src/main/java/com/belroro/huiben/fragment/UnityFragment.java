/*
 * Hosts the Unity player view that UnityPlayerActivity keeps in a static field. It moves that view
 * into this fragment's frame and ties the player's pause, resume, low-memory and quit calls to the
 * fragment lifecycle and the user-visible hint. Because the player is shared, each call here acts
 * on the same instance that any other holder uses. The lifecycle methods skip the call when the
 * static player is null.
 */
package com.belroro.huiben.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belroro.huiben.R;
import com.belroro.huiben.activity.UnityPlayerActivity;

/**
 * 功能：　Unity　元素展示的碎片
 */
public class UnityFragment extends BaseFragment {
    
    public static final String TAG = "UnityFragment";
    private FrameLayout flUnit;
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.fragment_unit, container, false);
        
        initView(view);
        
        return view;
    }
    
    private void initView(View view) {
        // A view can have only one parent, so the shared player view is detached from any earlier
        // parent before it is added here.
        View unityPlayer = UnityPlayerActivity.mUnityPlayer.getView();
        flUnit = view.findViewById(R.id.fl_unit);
        if (unityPlayer.getParent() != null){
            ((ViewGroup) unityPlayer.getParent()).removeAllViews();
        }
        // MATCH_PARENT in both directions makes the player fill the fl_unit frame.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        flUnit.addView(unityPlayer, layoutParams);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if (UnityPlayerActivity.mUnityPlayer != null){
            UnityPlayerActivity.mUnityPlayer.pause();
        }
    }
    
    public void pauseUnit(){
        if (UnityPlayerActivity.mUnityPlayer != null){
            UnityPlayerActivity.mUnityPlayer.pause();
        }
    }
    
    public void resumeUnit(){
        if (UnityPlayerActivity.mUnityPlayer != null){
            UnityPlayerActivity.mUnityPlayer.resume();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The player resumes only if the hint says the fragment is visible, so a fragment hidden
        // by the hint stays paused after onResume.
        if (UnityPlayerActivity.mUnityPlayer != null && getUserVisibleHint()){
            UnityPlayerActivity.mUnityPlayer.resume();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (UnityPlayerActivity.mUnityPlayer != null){
            // Quits the shared static player when this fragment is destroyed, which also affects
            // any other user of that instance.
            UnityPlayerActivity.mUnityPlayer.quit();
        }
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (UnityPlayerActivity.mUnityPlayer != null){
            UnityPlayerActivity.mUnityPlayer.lowMemory();
        }
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    
        // Visibility changes from the hint pause or resume the player through the same helpers
        // that callers can use directly.
        if (UnityPlayerActivity.mUnityPlayer != null)
        {
            if (isVisibleToUser)
            {
                resumeUnit();
            }else{
                pauseUnit();
            }
        }
    }
}
