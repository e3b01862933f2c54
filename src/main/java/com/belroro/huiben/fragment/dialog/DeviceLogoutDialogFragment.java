/*
 * Shows a device-logout dialog with two buttons and sends each tap to an ILogoutDialogListener.
 * Continue-reading closes the dialog before it notifies the listener. Exit-app only notifies and
 * leaves the dialog open for the listener to act on. With no listener set, continue-reading just
 * closes the dialog and exit-app does nothing.
 */
package com.belroro.huiben.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.belroro.huiben.R;

/**
 * 功能：　设备异地登录
 */
public class DeviceLogoutDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    
    private DeviceLogoutDialogFragment.ILogoutDialogListener dialogListener;
    
    public void setDialogListener(ILogoutDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }
    
    
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.dialog_device_logout, null);
        // Forces software rendering for this dialog's view tree.
        layout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
        layout.findViewById(R.id.btn_continue_read).setOnClickListener(this);
        layout.findViewById(R.id.btn_exit_app).setOnClickListener(this);
        
        
        builder.setView(layout);
        
        return builder.create();
    }
    
    @Override
    public void onClick(View v) {
        // One listener instance serves both buttons, so the view id picks the branch; any other id
        // is ignored.
        switch (v.getId()) {
            case R.id.btn_continue_read:
                dismiss();
                if (dialogListener != null) {
                    dialogListener.onContinueRead();
                }
                break;
            case R.id.btn_exit_app:
                if (dialogListener != null) {
                    dialogListener.onExitApp();
                }
                break;
        }
    }
    
    /**
     * Callbacks for the two buttons; onContinueRead is called after dismiss, onExitApp is called
     * with the dialog still shown.
     */
    public interface ILogoutDialogListener {
        void onExitApp();
        
        void onContinueRead();
    }
}
