/*
 * Cloud service built on one BaseCloudRepository: each method subscribes to the repository's
 * observable and turns BaseObserver's onSuccess or onFailure into the matching callback. Requests
 * run, and callbacks fire, on the io thread chosen by ObjectLoader; nothing is posted elsewhere.
 * start and stop are empty, so the service keeps no state beyond the repository.
 */
package com.dravaren.basesdk.service.basecloud.impl;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dravaren.basesdk.network.base.BaseObserver;
import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.basecloud.IBaseCloudService;
import com.dravaren.basesdk.service.basecloud.callback.BookInfoCallback;
import com.dravaren.basesdk.service.basecloud.callback.RecognizeCallback;
import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.basesdk.service.basecloud.impl.repository.BaseCloudRepository;

import java.util.HashMap;

public class BaseCloudService implements IBaseCloudService {

    /**
     * Made with the service, so the "cloud" host is read once here; a later host change needs a
     * new service instance.
     */
    private BaseCloudRepository mRepository = new BaseCloudRepository();

    @Override
    public void recognizeImage(byte[] image, HashMap<String, String> params, float predictX, float predictY, final RecognizeCallback callback) {
        // Subscribing is what sends the request; each call starts a separate request.
        mRepository.recognize(image, params, predictX, predictY).subscribe(new BaseObserver<RecognizeEntity>() {
            @Override
            protected void onSuccess(BaseEntityT<RecognizeEntity> t, long consumeMillis) {
                // The send time, not a duration: RecognizerImpl drops answers to requests sent
                // before its latest page request.
                callback.onRecognizeSuccess(t.getData(), getStartAtMillis(), consumeMillis);
            }

            @Override
            protected void onFailure(int code, String msg) {
                callback.onRecognizeFail(code, msg);
            }
        });
    }

    @Override
    public void getBookInfo(String alias, final BookInfoCallback callback) {
        mRepository.bookInfo(alias).subscribe(new BaseObserver<BookInfoEntity>() {
            @Override
            protected void onSuccess(BaseEntityT<BookInfoEntity> t, long consumeMillis) {
                callback.onGetBookInfoSuccess(t.getData());
            }

            @Override
            protected void onFailure(int code, String msg) {
                callback.onGetBookInfoFail(code, msg);
            }
        });
    }

    /**
     * Nothing to prepare: the repository is ready once the service is constructed.
     */
    @Override
    public void start(@Nullable Context context) {

    }

    @Override
    public void stop() {

    }

    @Override
    public String getVersion() {
        // Fixed version string reported to callers.
        return "1.0";
    }
}
