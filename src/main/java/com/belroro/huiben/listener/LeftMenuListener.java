package com.belroro.huiben.listener;

/**
 * Eye-protection switch of the setting menu.
 */
public interface LeftMenuListener {
    void openProtectEyeMode();

    void closeProtectEyeMode();
}
