package com.dravaren.vtbrsdk.model;

import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;

/**
 * 识别结果: the recognized book and page. bookInfo is sent as JSON by the app, so its field names
 * are the uploaded keys.
 */
public class VTBRBookDataModel {
    public int bookId;
    public int pageId;
    public BookInfoEntity bookInfo;
}
