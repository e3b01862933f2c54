package com.dravaren.basesdk.service.statedetect;

/**
 * Result of one detectFrame. uploadDst 0 means nothing to upload; then imgData is null.
 */
public class UploadInfo {
    public int dState;
    public int uploadDst;
    public byte[] imgData;
    public int width;
    public int height;
}
