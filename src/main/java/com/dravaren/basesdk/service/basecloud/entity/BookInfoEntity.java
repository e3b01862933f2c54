/*
 * Book details from brs/bookInfo, which BaseCloudService.getBookInfo passes unchanged to
 * BookInfoCallback. Gson sets the private fields from JSON keys of the same names; a key missing
 * from the answer leaves 0 or null, so callers must handle a null resourceUrl or name.
 */
package com.dravaren.basesdk.service.basecloud.entity;

public class BookInfoEntity {
    private int bookId;
    private String bookName;
    private String author;
    private String publisher;
    private String thumbnailCoverImage;
    /** URL of the zip with the book's page audio. */
    private String resourceUrl;

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAuthor() {
        return author;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getThumbnailCoverImage() {
        return thumbnailCoverImage;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }
}
