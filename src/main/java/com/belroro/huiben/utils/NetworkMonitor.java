/*
 * Reports whether an active network is connected, and forwards connectivity broadcasts to one
 * NetworkListener. register creates a receiver for the connectivity action that checks the state
 * on each broadcast. unregister removes that receiver and clears it.
 */
package com.belroro.huiben.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks, and connectivity changes to a NetworkListener.
 */
public class NetworkMonitor {

    public interface NetworkListener {
        void onAvailable();

        void onDisconnect();
    }

    private Context mContext;
    private BroadcastReceiver mReceiver;

    public NetworkMonitor(Context context) {
        mContext = context;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager, or no active network, the result is false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean checkNetworkAvailable() {
        return isNetworkConnected(mContext);
    }

    /**
     * register keeps only the latest receiver, so each register needs its matching unregister.
     */
    public void register(NetworkListener listener) {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The state is read fresh on each broadcast, not taken from the intent extras.
                if (isNetworkConnected(context)) {
                    listener.onAvailable();
                } else {
                    listener.onDisconnect();
                }
            }
        };
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            // Clearing the field makes a second unregister a no-op.
            mReceiver = null;
        }
    }
}
