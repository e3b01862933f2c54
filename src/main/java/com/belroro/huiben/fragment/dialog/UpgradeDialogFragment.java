/*
 * Update popup built from an inflated layout. initDialog stores the text and callbacks that
 * onCreateDialog reads, so it must be called before the dialog is created. Either button first
 * dismisses the dialog and then runs its callback, if one was given.
 */
package com.belroro.huiben.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belroro.huiben.R;

/**
 * App update popup: the update description with update and cancel buttons. Each button closes
 * the dialog before its callback runs.
 */
public class UpgradeDialogFragment extends BaseDialogFragment {
    private String description;
    private View.OnClickListener confirmClick;
    private View.OnClickListener cancelClick;

    /**
     * Either listener may be null; that button then only closes the dialog.
     */
    public void initDialog(String description, View.OnClickListener confirmClick, View.OnClickListener cancelClick) {
        this.description = description;
        this.confirmClick = confirmClick;
        this.cancelClick = cancelClick;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_upgrade, null);
        TextView tvDescription = layout.findViewById(R.id.tv_update_description);
        // A null description leaves the text view empty.
        tvDescription.setText(description);
        // dismiss comes before the callback, so the dialog is already closing when confirmClick
        // runs.
        layout.findViewById(R.id.btn_update).setOnClickListener(v -> {
            dismiss();
            if (confirmClick != null) {
                confirmClick.onClick(v);
            }
        });
        // Cancel follows the same order: the dialog closes, then cancelClick runs if set.
        layout.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dismiss();
            if (cancelClick != null) {
                cancelClick.onClick(v);
            }
        });
        // Back cannot close it: only the two buttons go on.
        setCancelable(false);
        builder.setView(layout);
        return builder.create();
    }
}
