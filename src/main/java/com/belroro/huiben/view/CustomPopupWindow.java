/*
 * Wraps a PopupWindow that shows an inflated layout at the size given in the constructor.
 */
package com.belroro.huiben.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Popup showing a layout at a fixed size.
 */
public class CustomPopupWindow {
    private PopupWindow mPopupWindow;

    public CustomPopupWindow(Context context, int layoutResId, float width, float height) {
        // The float sizes are truncated to whole pixels: 120.9 becomes 120.
        mPopupWindow = new PopupWindow(LayoutInflater.from(context).inflate(layoutResId, null), (int) width, (int) height);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        mPopupWindow.showAtLocation(parent, gravity, x, y);
    }

    /**
     * The visibility check makes this a no-op when the popup is not showing.
     */
    public void dismissPop() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
