/*
 * Shows the free-book dialog from the dialog_free_book layout, keeps references to its QR image
 * and two text views, and closes when the close icon is tapped.
 */
package com.belroro.huiben.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroro.huiben.R;
import com.belroro.huiben.audiotips.ClickAudioListener;
import com.belroro.huiben.utils.LogUtils;

/**
 * 功能：　免费图书弹窗.
 */
public class FreeBookDialogFragment extends BaseDialogFragment {

    private ImageView ivQrCode;
    private static final String TAG = FreeBookDialogFragment.class.getSimpleName();
    private TextView tvFreeBookTitle;
    private TextView tvFreeBookBottom;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Logs an empty message under this class's tag each time the dialog is created.
        LogUtils.d(TAG, "");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.dialog_free_book, null);
        
        // Must run after inflation; until onCreateDialog runs, the three view fields are null.
        initChildView(layout);
    
        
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
    
    /**
     * Looks up the QR image and the title and bottom text views in the inflated layout and stores
     * them in fields.
     */
    private void initChildView(View layout) {
        ivQrCode = layout.findViewById(R.id.iv_readRecord_qrCode);
        tvFreeBookBottom = layout.findViewById(R.id.tv_free_book_bottom);
        tvFreeBookTitle = layout.findViewById(R.id.tv_free_book_title);
    }

}
