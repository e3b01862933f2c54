/*
 * Shows the newer reading-record dialog from the dialog_read_record_new layout, with a QR code for
 * the string given to the three-argument show. onCreateDialog finds the image view, builds the QR
 * bitmap for mInputContent or reuses the cached one, and sets it on the view. mContent records the
 * string the cached bitmap encodes, so repeated content skips generation.
 */
package com.belroro.huiben.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belroro.huiben.R;
import com.belroro.huiben.audiotips.ClickAudioListener;
import com.belroro.huiben.utils.LogUtils;
import com.belroro.huiben.utils.QRCodeUtils;
import com.belroro.huiben.utils.ScreenUtil;

/**
 * 功能：　阅读记录弹窗.
 */
public class ReadRecordDialogNewFragment extends BaseDialogFragment {

    private String mContent;
    private ImageView ivQrCode;
    private Bitmap mReadRecordQRCodeBitmap;
    private static final String TAG = ReadRecordDialogNewFragment.class.getSimpleName();
    private String mInputContent;

    public void show(FragmentManager manager, String tag, String content) {
        // The dialog is only created when the committed transaction runs later, so assigning
        // mInputContent after show still reaches onCreateDialog.
        show(manager, tag);

        mInputContent = content;
    }
    
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogUtils.d(TAG, "");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.dialog_read_record_new, null);
        
        initChildView(layout);
        // Depends on initChildView having run, because the size branch below checks ivQrCode.
        initReadRecordQRCode(mInputContent);
        ivQrCode.setImageBitmap(mReadRecordQRCodeBitmap);
    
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
    
    private void initChildView(View layout) {
        ivQrCode = layout.findViewById(R.id.iv_readRecord_qrCode);
    }
    
    private void initReadRecordQRCode(String content) {
        // Null becomes fixed placeholder text, so the QR code always encodes a non-null string.
        if (content == null) {
            content = "invalid url";
        }
        // Seeds mContent on the first call, so the comparison below has a value to check.
        if (mContent == null) {
            mContent = content;
        }
        LogUtils.i(TAG, "mContent = " + mContent);
        // Example: a cached bitmap for "X" is reused when content is "X", and replaced when
        // content is "Y", after which mContent becomes "Y".
        if (mReadRecordQRCodeBitmap == null || !mContent.equals(content)) {
            if (ivQrCode == null) {
                // Without an image view the size falls back to 400 dp per side, converted to
                // pixels.
                mReadRecordQRCodeBitmap = QRCodeUtils.generateBitmap(getActivity(), content, ScreenUtil.dip2px(getActivity(), 400), ScreenUtil.dip2px(getActivity(), 400));
            } else {
                // Otherwise the bitmap is sized from the image view's current width and height.
                mReadRecordQRCodeBitmap = QRCodeUtils.generateBitmap(getActivity(), content, ivQrCode.getWidth(), ivQrCode.getHeight());
            }
            mContent = content;
        }
    }

}
