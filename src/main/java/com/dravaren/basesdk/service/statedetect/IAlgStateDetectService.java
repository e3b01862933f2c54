package com.dravaren.basesdk.service.statedetect;

import com.dravaren.basesdk.service.base.IBaseService;

/**
 * Call initParams before detectFrame. Values passed to updateBrsState and reInit apply to the next
 * detectFrame call only.
 */
public interface IAlgStateDetectService extends IBaseService {
    /**
     * 初始化相关参数
     */
    void initParams(int previewWidth, int previewHeight, int downSampleScaleX, int downSampleScaleY, int resizeWidth, int resizeHeight);

    /**
     * 设置检测模式
     */
    void setDetectTextFlag(int flag);

    /**
     * 更新书的状态，此函数配合detectFrame使用
     * @param brsState :书的状态
     * */
    void updateBrsState(int brsState);

    /**
     * Open/Close 是否需要上传手指
     * @param val true--需要上传手指     false--不需要上传手指
     * */
    void updateFingerSupportFlag(boolean val);

    /** 重新初始化 */
    void reInit();

    /**
     * 状态检测
     */
    UploadInfo detectFrame(byte frame[]);

    /** 设置状态变化监听器 */
    void setStateListener();

}
