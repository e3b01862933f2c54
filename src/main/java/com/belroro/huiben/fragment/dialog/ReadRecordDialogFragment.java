/*
 * Shows a reading-record dialog whose QR code encodes the string passed to the three-argument
 * show. onCreateDialog inflates the layout, builds or reuses the QR bitmap for that string, and
 * puts it on the image view. The bitmap and the content it encodes stay in fields, so a later
 * dialog for the same content reuses the bitmap instead of generating it again.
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
public class ReadRecordDialogFragment extends BaseDialogFragment {

    private String mContent;
    private ImageView ivQrCode;
    private Bitmap mReadRecordQRCodeBitmap;
    private static final String TAG = ReadRecordDialogFragment.class.getSimpleName(); 
    private String mInputContent;

    public void show(FragmentManager manager, String tag, String content) {
        // show only commits a fragment transaction, which runs later, so onCreateDialog still sees
        // the content assigned on the next line.
        show(manager, tag);

        mInputContent = content;
    }
    
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogUtils.d(TAG, "");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.dialog_read_record, null);
        
        initChildView(layout);

        // Runs after initChildView, so ivQrCode is already set when the bitmap size is chosen.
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
        // A null input is replaced with fixed text, so equals and the generator always get a
        // non-null string.
        if (content == null) {
            content = "invalid url";
        }
        // Example: the first call with "A" sets mContent to "A" and generates because the bitmap
        // is null. A later call with "A" reuses the bitmap. A call with "B" generates again and
        // stores "B".
        if (mContent == null) {
            mContent = content;
        }
        LogUtils.i(TAG, "mContent = " + mContent);
        if (mReadRecordQRCodeBitmap == null || !mContent.equals(content)) {
            // With no image view, the code uses a 400 dp square converted to pixels by ScreenUtil.
            if (ivQrCode == null) {
                mReadRecordQRCodeBitmap = QRCodeUtils.generateBitmap(getActivity(), content, ScreenUtil.dip2px(getActivity(), 400), ScreenUtil.dip2px(getActivity(), 400));
            } else {
                // Otherwise the bitmap takes the image view's current width and height.
                mReadRecordQRCodeBitmap = QRCodeUtils.generateBitmap(getActivity(), content, ivQrCode.getWidth(), ivQrCode.getHeight());
            }
            mContent = content;
        }
    }

}
