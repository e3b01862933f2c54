package com.dravaren.basesdk.service.basecloud;

import com.dravaren.basesdk.service.base.IBaseService;
import com.dravaren.basesdk.service.basecloud.callback.BookInfoCallback;
import com.dravaren.basesdk.service.basecloud.callback.RecognizeCallback;

import java.util.HashMap;

/**
 * Cloud recognition of uploaded frames and book information. Callbacks arrive on io threads.
 */
public interface IBaseCloudService extends IBaseService {
    /**
     * @param image  grey bytes, params "imageRows" x "imageCols"
     * @param params upload parameters, sent as the query
     */
    void recognizeImage(byte[] image, HashMap<String, String> params, float predictX, float predictY, RecognizeCallback callback);

    void getBookInfo(String alias, BookInfoCallback callback);
}
