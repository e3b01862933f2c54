package com.belroro.huiben.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroro.huiben.R;
import com.belroro.huiben.activity.FeedBackActivity;
import com.belroro.huiben.audiotips.ClickAudioListener;
import com.belroro.huiben.feature.MobEventRecord;
import com.belroro.huiben.fragment.dialog.CopyrightDialogFragment;
import com.belroro.huiben.listener.LeftMenuListener;
import com.belroro.huiben.utils.PackageUtils;
import com.belroro.huiben.utils.SharedPrefsUtil;
import com.belroro.huiben.view.SwitchButtonView;

import java.lang.ref.WeakReference;

public class SettingFragment extends BaseFragment {
    public static final String TAG = SettingFragment.class.getSimpleName();
    
    private LinearLayout llFeedback;
    private LinearLayout llCopyright;
    private SwitchButtonView switchEye;
    private LeftMenuListener listener;
    private TextView tvVersionName;
    /**
     * Message.what value that the handler acts on; it is also the value removed to cancel a
     * pending feedback start.
     */
    private static final int HANDLER_DELAY_KEY = 1;
    
    /**
     * Read from SharedPrefsUtil in initView and used only to set the switch's starting state.
     */
    private boolean isOpenProtectEyeMode;
    
    private View rootView;
    private CopyrightDialogFragment mCopyrightDialogFragment;
    private FragmentManager manager;
    private DelayToFeedbackHandler handler;
    
    public static SettingFragment newInstance() {
        
        return new SettingFragment();
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A single dialog instance is reused; showCopyrightDialog checks isAdded on it so the same
        // instance is never shown twice at once.
        mCopyrightDialogFragment = new CopyrightDialogFragment();
        // The no-argument Handler constructor binds to the looper of the thread running onCreate,
        // so toFeedback later runs on that thread.
        handler = new DelayToFeedbackHandler(mActivity);
        // The child manager ties the dialog to this fragment, not directly to the activity.
        manager = getChildFragmentManager();
        
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        rootView = inflater.inflate(R.layout.fragment_setting, container,false);
        initView(rootView);
        return rootView;
        
    }
    
    public void setListener(LeftMenuListener listener) {
        this.listener = listener;
    }
    
    public LeftMenuListener getListener() {
        return listener;
    }
    
    private void initView(View view) {
        llFeedback = view.findViewById(R.id.ll_feedback);
        llCopyright = view.findViewById(R.id.ll_copyright);
        switchEye = view.findViewById(R.id.switch_eye);
        tvVersionName = view.findViewById(R.id.tv_version_name);
        
        String versionName = PackageUtils.getVersionName(mActivity);
        // Formats the version string resource with the app label and the version name from
        // PackageUtils.
        tvVersionName.setText(getString(R.string.version, "读书瞳", versionName));
        
        switchEye.setOnClickListener(new ClickAudioListener() {
            @Override
            public void click(View v) {
                // With no listener set, a tap calls no mode method and records no event.
                if (listener == null) return;
                // Read once, so the mode call and the analytics event always agree on the state.
                boolean opened = switchEye.isOpened();
                if (opened) {
                    listener.openProtectEyeMode();
                } else {
                    listener.closeProtectEyeMode();
                }
                if (opened) {
                    MobEventRecord.recordOpenEvent(switchEye.getId());
                } else {
                    MobEventRecord.recordCloseEvent(switchEye.getId());
                }
            }
        });
        llFeedback.setOnClickListener(v -> {
            
            // Rebuilds the handler if it is missing, so the delayed post below always has a
            // target.
            if (handler == null){
                handler = new DelayToFeedbackHandler(mActivity);
            }
            // Feedback opens 100 ms after the last tap, through the handler rather than directly.
            handler.removeMessages(HANDLER_DELAY_KEY);
            // Example: taps at 0 ms and 60 ms leave one message due at 160 ms, so only one
            // FeedBackActivity is started.
            handler.sendEmptyMessageDelayed(HANDLER_DELAY_KEY,100);
            MobEventRecord.recordClickEvent(llFeedback.getId());
            
        });
        llCopyright.setOnClickListener(v -> {
            // The row stays disabled until showCopyrightDialog returns, which blocks a second tap
            // during the show.
            llCopyright.setEnabled(false);
            showCopyrightDialog();
        });
        //读取本地保存的关于是否护眼模式
        isOpenProtectEyeMode = SharedPrefsUtil.getOpenEyeMode(getContext());
        // Applies the stored mode to the switch so it matches the saved preference when the screen
        // opens.
        switchEye.setOpened(isOpenProtectEyeMode);
    }
    
    private void showCopyrightDialog() {
        // If the dialog is already added, the method skips showing it but still re-enables the
        // row, so the row never stays disabled.
        if (mCopyrightDialogFragment == null || mCopyrightDialogFragment.isAdded()) {
            llCopyright.setEnabled(true);
            return;
        }
        mCopyrightDialogFragment.show(manager, CopyrightDialogFragment.class.getSimpleName());
        // Adds the dialog now, so a second quick tap finds it added.
        manager.executePendingTransactions();
        llCopyright.setEnabled(true);
    }
    
    private void toFeedback(){
        startActivity(new Intent(getContext(), FeedBackActivity.class));
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        // The feedback row only takes taps while the fragment is resumed; onPause turns it off
        // again.
        llFeedback.setEnabled(true);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        llFeedback.setEnabled(false);
    }
    
    @Override
    public void onDetach() {
        // A feedback tap still pending when the fragment leaves its activity is dropped.
        handler.removeMessages(HANDLER_DELAY_KEY);
        super.onDetach();
    }
    
    /**
     * Holds the activity only through a WeakReference, so a message that arrives after the
     * activity has been collected is ignored.
     */
    public class DelayToFeedbackHandler extends Handler {
        private WeakReference<Activity> activityWeakReference;
    
        public DelayToFeedbackHandler(Activity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }
    
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null or cleared reference means there is no activity, so no Intent is started.
            if (activityWeakReference == null || activityWeakReference.get() == null) {
                return;
            }
            if (msg.what == HANDLER_DELAY_KEY) {
                toFeedback();
            }
        }
    }
    
}
