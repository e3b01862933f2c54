/*
 * Shows an agreement dialog that holds a WebView page and confirm and cancel buttons. initDialog
 * must be called before the dialog is created, because onCreateDialog reads the isClick flag and
 * the two listeners it stores. Each button dismisses the dialog first and then runs its listener,
 * if one is set. startToIntent starts the stored intent after a delay and then finishes an
 * activity through AppManager.
 */
package com.belroro.huiben.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belroro.huiben.R;
import com.belroro.huiben.utils.AppManager;

public class AgreementDialogFragment extends BaseDialogFragment {
    private TextView confirm;
    private WebView webView;
    /**
     * When true, the dialog shows a single button: confirm is relabelled and cancel is hidden.
     */
    private boolean isClick;
    
    private String content;
    
    
    private View.OnClickListener confirmClick;
    
    private View.OnClickListener cancelClick;
    
    /**
     * Target of startToIntent; while it is null, that method does nothing.
     */
    private Intent intent;

    
  
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.dialog_agreement, null);
        View cancel = layout.findViewById(R.id.cancel);
        webView=layout.findViewById(R.id.webview);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the listener runs with the dialog already
                // closing.
                dismiss();
                if (cancelClick != null) {
                    cancelClick.onClick(v);
                }
            }
        });
        confirm = layout.findViewById(R.id.confirm);
        // Example: initDialog(true, a, b) shows only the relabelled confirm button, while
        // initDialog(false, a, b) shows both buttons.
        if (isClick){
            confirm.setText("确定");
            cancel.setVisibility(View.GONE);
        }else{
            cancel.setVisibility(View.VISIBLE);
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirmClick != null) {
                    confirmClick.onClick(v);
                }
            }
        });
        initWeb();
        builder.setView(layout);
    
        return builder.create();
    }
    private void  startToIntent(){
        if (intent == null) {
            return ;
        }
        // Handler() uses the calling thread's looper, so the start and the finish run on that
        // thread 1500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
                AppManager.getAppManager().finishActivity();
            }
        }, 1500);

    }
    private void initWeb() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);//表示支持js
        settings.setAllowFileAccess(false);//不允许访问本地文件
        settings.setBuiltInZoomControls(false);//不显示内置缩放控件
        webView.loadUrl("https://api.reader.example/wxh5/#/statement");
        // Setting a custom client keeps link navigation under this dialog's control instead of the
        // system default handling.
        webView.setWebViewClient(new webViewClient());
    }
    public void initDialog( boolean isClick,  View.OnClickListener confirmClick,  View.OnClickListener cancelClick) {
        this.isClick = isClick;
        this.confirmClick = confirmClick;
        this.cancelClick = cancelClick;
    }

    private class webViewClient extends  WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every followed link inside this
            // WebView.
            view.loadUrl(url);
            return true;
        }
    }

}
