/*
 * Turns the SDK's recognition, download and audio callbacks into calls on one
 * IMainActivityListener. It also keeps the list of book ids that the server marks as unreadable. A
 * subclass creates mVTBRSDKManager and registers this class with it. Until setActivityListener is
 * called, forwarded events are dropped by the null checks, and failures are only logged.
 */
package com.belroro.huiben.activity;

import com.belroro.huiben.listener.IMainActivityListener;
import com.belroro.huiben.utils.BindingManager;
import com.belroro.huiben.utils.LogUtils;
import com.dravaren.vtbrsdk.VTBRSDKManager;
import com.dravaren.vtbrsdk.listener.IAudioStateListener;
import com.dravaren.vtbrsdk.listener.IDownloadListener;
import com.dravaren.vtbrsdk.listener.IRecognizeListener;
import com.dravaren.vtbrsdk.model.VTBRBookDataModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands the SDK's recognition, download and audio events on to the IMainActivityListener and
 * keeps the list of books this device may not read.
 */
public class BRBaseActivity extends UnityPlayerActivity implements IRecognizeListener, IDownloadListener, IAudioStateListener {
    private static final String TAG = "BRBaseActivity";

    protected VTBRSDKManager mVTBRSDKManager;
    private IMainActivityListener mActivityListener;
    /**
     * getUnRead returns this same list, so holders of it see the contents that loadUnRead puts in
     * later.
     */
    private List<Integer> mUnRead = new ArrayList<>();

    public void setActivityListener(IMainActivityListener listener) {
        mActivityListener = listener;
    }

    public List<Integer> getUnRead() {
        return mUnRead;
    }

    public void pauseAllAudio() {
        mVTBRSDKManager.pauseAllAudio();
    }

    public void resumeAllAudio() {
        mVTBRSDKManager.resumeAllAudio();
    }

    void changeUI(int index, int type) {
        if (mActivityListener != null) {
            mActivityListener.notifyUIChange(index, type);
        }
    }

    protected void loadUnRead() {
        // mVTBRSDKManager must already exist; the open id sent is whatever the SDK holds at the
        // moment of the call.
        BindingManager.getInstance().getUnreadableBooks(this, mVTBRSDKManager.getOpenID(), new Callback<BindingManager.Message<List<Integer>>>() {
            @Override
            public void onResponse(Call<BindingManager.Message<List<Integer>>> call, Response<BindingManager.Message<List<Integer>>> response) {
                // Only a non-null body with code "0000" and non-null data replaces the list; any
                // other reply or a failure keeps the previous ids.
                if (response.body() != null && "0000".equals(response.body().getCode()) && response.body().getData() != null) {
                    // Clearing and then adding replaces the contents in place, so references taken
                    // earlier through getUnRead stay current.
                    mUnRead.clear();
                    mUnRead.addAll(response.body().getData());
                }
            }

            @Override
            public void onFailure(Call<BindingManager.Message<List<Integer>>> call, Throwable t) {
                LogUtils.e(TAG, "getUnreadableBooks failed: " + t);
            }
        });
    }

    @Override
    public void onRecognizeSuccess(VTBRBookDataModel model) {
        if (mActivityListener != null) {
            mActivityListener.notifyRecognizeResult(model);
        }
    }

    @Override
    public void onRecognizeFail(int code, String msg) {
        LogUtils.d(TAG, "recognize fail code=" + code + ", msg=" + msg);
    }

    @Override
    public void onDownloadProgress(int bookId, int progress) {
        // The book id is not passed on. The listener gets the progress as the index, with type -3.
        changeUI(progress, -3);
    }

    @Override
    public void onDownloadFail(int bookId, int code, String msg) {
        LogUtils.e(TAG, "download fail bookId=" + bookId + ", code=" + code + ", msg=" + msg);
    }

    @Override
    public void onAudioStart() {
        // Index 3 with type -2 tells the reading page that audio has started.
        changeUI(3, -2);
    }

    @Override
    public void onAudioStop() {
        if (mActivityListener != null) {
            mActivityListener.notifyResetPlayCtrl();
        }
    }
}
