/*
 * Passes each localization call to one LocNativeAPI created with the service. Parameter setup and
 * frame-index filtering go straight through. locUnpack decodes Base64 into a kept byte buffer and
 * hands it to the native side. locPoint declines to run until that buffer exists, so a locUnpack
 * with non-null input must come first.
 */
package com.dravaren.basesdk.service.loc.impl;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravaren.basesdk.recognize.alg.LocNativeAPI;
import com.dravaren.basesdk.recognize.alg.Point2f;
import com.dravaren.basesdk.service.loc.IAlgLocNativeService;

public class AlgLocNativeService implements IAlgLocNativeService{
    private byte[] mLocBuff;
    private LocNativeAPI mLocNativeAPI;

    public AlgLocNativeService()
    {
        mLocNativeAPI = new LocNativeAPI();
    }

    @Override
    public int[] getAvailableFDFrameIndexes(float[][] rois, int[] panelIds, float offsetX, float offsetY) {
        return mLocNativeAPI.getAvailableFDFrameIndexes(rois, panelIds, offsetX, offsetY);
    }

    @Override
    public void initParams(String cloudParams, String imageParams, int previewWidth, int previewHeight) {
        mLocNativeAPI.initParams(cloudParams, imageParams, previewWidth, previewHeight);
    }

    @Override
    public Point2f[] locPoint(@NonNull Point2f[] detectedPoints) {
        // Yields null, not an empty array, before any unpack.
        if(mLocBuff == null) {
            return null;
        }

        return mLocNativeAPI.locPoint(detectedPoints);
    }

    @Override
    public byte[] getLocBuff() {
        return null;
    }

    @Override
    public void locUnpack(@Nullable String base64) {
        // Null input keeps any earlier buffer.
        if(base64 == null) {
            return;
        }
        // Malformed input throws IllegalArgumentException here, before the field is replaced.
        mLocBuff = Base64.decode(base64, Base64.DEFAULT);
        mLocNativeAPI.locUnpack(mLocBuff);
    }

    @Override
    public void start(@Nullable Context context) {

    }

    @Override
    public void stop() {

    }

    @Override
    public String getVersion() {
        return "1.0";
    }
}
