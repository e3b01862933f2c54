package com.belroro.huiben.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belroro.huiben.R;
import com.belroro.huiben.audiotips.ClickAudioListener;

/**
 * 功能：　版权信息弹窗.
 */
public class CopyrightDialogFragment extends BaseDialogFragment {
    
    
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // A null root is enough because the builder's setView attaches the layout to the dialog.
        View layout = inflater.inflate(R.layout.dialog_copyright, null);
    
        ImageView ivClose = layout.findViewById(R.id.iv_close);
    
        ivClose.setOnClickListener(new ClickAudioListener() {
            @Override
            public void click(View v) {
                dismiss();
            }
        });
    
        builder.setView(layout);
    
        return builder.create();
    }
}
