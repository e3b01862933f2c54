/*
 * Lifecycle of SDK services; VTServiceManager.stopAll calls stop on each registered one.
 */
package com.dravaren.basesdk.service.base;

import android.content.Context;

import androidx.annotation.Nullable;

public interface IBaseService {
    void start(@Nullable Context context);

    void stop();

    String getVersion();
}
