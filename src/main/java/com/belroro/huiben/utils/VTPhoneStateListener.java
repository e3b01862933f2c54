/*
 * Listens for telephony state changes, logs them and passes each call state on to an optional
 * callback. Service-state changes are only logged.
 */
package com.belroro.huiben.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;

public class VTPhoneStateListener extends PhoneStateListener {

    private static final String TAG = "VTPhoneStateListener";
    /**
     * Same values as TelephonyManager's call-state constants: 0 idle, 1 ringing, 2 off-hook.
     */
    public static final int CALL_STATE_IDLE     = 0;
    public static final int CALL_STATE_RINGING  = 1;
    public static final int CALL_STATE_OFFHOOK  = 2;

    private Context mContext;
    private IPhoneStatsChangeListener mListener;

    /**
     * The listener may be null; call states are then only logged.
     */
    public VTPhoneStateListener(Context context, IPhoneStatsChangeListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);
        LogUtils.d(TAG, "<onServiceStateChanged> state: " + serviceState);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        Log.d(TAG, "<onCallStateChanged> state: " + state + ", incomingNumber: " + incomingNumber);
        // The switch only logs; it does not filter which states reach the listener.
        switch(state) {
            case TelephonyManager.CALL_STATE_IDLE:
                LogUtils.d(TAG,"CALL_STATE_IDLE");
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                LogUtils.d(TAG,"CALL_STATE_RINGING");
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                LogUtils.d(TAG,"CALL_STATE_OFFHOOK");
                break;
            default:
        }

        if (mListener != null) {
            // The raw state is forwarded, including values outside the three known ones.
            mListener.onCallStateChanged(state);
        }
    }

    public interface IPhoneStatsChangeListener {
        /**
         * @param callState value of {@link TelephonyManager#CALL_STATE_IDLE},{@link TelephonyManager#CALL_STATE_OFFHOOK},{@link TelephonyManager#CALL_STATE_RINGING}
         */
        void onCallStateChanged(int callState);
    }
}
