/*
 * Declares the localization service: parameter setup, unpacking a Base64 location buffer, mapping
 * detected points, and picking usable frame indexes from regions.
 */
package com.dravaren.basesdk.service.loc;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravaren.basesdk.recognize.alg.Point2f;
import com.dravaren.basesdk.service.base.IBaseService;

public interface IAlgLocNativeService extends IBaseService {
    void initParams(String cloudParams, String imageParams, int previewWidth, int previewHeight);
    /**
     * The implementation returns null until a buffer has been unpacked.
     */
    Point2f[] locPoint(@NonNull Point2f[] detectedPoints);
    int[] getAvailableFDFrameIndexes(float[][] rois, int[] panelIds, float offsetX, float offsetY);

    /**
     * base64 -> bytes
     * @param base64 base64
     */
    void locUnpack(@Nullable String base64);

    @Nullable
    byte[] getLocBuff();
}
