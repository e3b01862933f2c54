/*
 * Shows an advert dialog whose only wired control, iv_no_need_book, closes it. Dismissals made
 * through dismiss() are reported to an optional IDialogListener.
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
import com.belroro.huiben.listener.IDialogListener;

public class AdvertDialogFragment extends BaseDialogFragment {
    
    private IDialogListener dialogListener;
    
    public void setDialogListener(IDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }
    
    @Override
    public void dismiss() {
        // The listener is notified after the dialog is dismissed. Only closes that go through this
        // method reach it; a back press or outside tap closes a DialogFragment without calling
        // dismiss().
        super.dismiss();
        if (dialogListener != null) {
            dialogListener.onDismiss();
        }
    }
    
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // A null root is enough here because AlertDialog.Builder.setView gives the layout its
        // parent.
        View layout = inflater.inflate(R.layout.dialog_advert, null);
        
        layout.findViewById(R.id.iv_no_need_book).setOnClickListener(v -> dismiss());
        
        builder.setView(layout);
    
        return builder.create();
    }
}
