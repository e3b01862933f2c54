package com.dravaren.vtbrsdk.model;

/**
 * 识别结果: the recognized book and page. bookInfo is sent as JSON by the app, so its field names
 * are the uploaded keys.
 */
public class VTBRBookDataModel {
    public int bookId;
    public int pageId;
    public BookInfo bookInfo;

    public static class BookInfo {
        private String bookName;
        private String author;
        private String publisher;
        private String thumbnailCoverImage;

        public BookInfo(String bookName, String author, String publisher, String thumbnailCoverImage) {
            this.bookName = bookName;
            this.author = author;
            this.publisher = publisher;
            this.thumbnailCoverImage = thumbnailCoverImage;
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
    }
}
