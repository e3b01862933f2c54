/*
 * Gson model of the brs/recognize data field, which BaseCloudService hands unchanged to
 * RecognizeCallback.onRecognizeSuccess. The envelope in BaseEntityT and the nested brs and fds
 * each carry their own code, so an envelope success can still hold a page or finger failure that
 * callers must check separately. Objects absent from the JSON stay null, so brs, fds and every
 * nested bean must be null-checked before use.
 */
package com.dravaren.basesdk.service.basecloud.entity;

/**
 * Answer of one recognition request: brs (page recognition, code 0 = found) for index 1 and 3,
 * fds (finger detection, code 200 = done) for index 2 and 3.
 */
public class RecognizeEntity {
    private BrsBean brs;
    private FdsBean fds;

    public BrsBean getBrs() {
        return brs;
    }

    public FdsBean getFds() {
        return fds;
    }

    /**
     * Page result: code and msg describe recognition alone, and data is only meaningful when code
     * is 0.
     */
    public static class BrsBean {
        private int code;
        private String msg;
        private DataBean data;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public DataBean getData() {
            return data;
        }

        /**
         * Everything the server returns about a found page; any of the nested beans may be null.
         */
        public static class DataBean {
            /** Base64 location data that maps image pixels to page coordinates. */
            private String locationData;
            private BookBean book;
            private PageBean page;
            private PerformanceBean performance;
            private PredictBean predict;

            public String getLocationData() {
                return locationData;
            }

            public BookBean getBook() {
                return book;
            }

            public PageBean getPage() {
                return page;
            }

            public PerformanceBean getPerformance() {
                return performance;
            }

            public PredictBean getPredict() {
                return predict;
            }

            /**
             * Book-level settings of the recognized page.
             */
            public static class BookBean {
                /** 1 turns finger detection off. */
                private int resourceType;

                public int getResourceType() {
                    return resourceType;
                }
            }

            /**
             * bookId and pageId together identify the recognized page.
             */
            public static class PageBean {
                private int bookId;
                private int pageId;

                public int getBookId() {
                    return bookId;
                }

                public int getPageId() {
                    return pageId;
                }
            }

            /**
             * Server-side timing of the recognition.
             */
            public static class PerformanceBean {
                private long recognitionTotal;

                public long getRecognitionTotal() {
                    return recognitionTotal;
                }
            }

            /**
             * success and category come straight from the server; no code in this class reads
             * them.
             */
            public static class PredictBean {
                private boolean success;
                private String category;

                public boolean isSuccess() {
                    return success;
                }

                public String getCategory() {
                    return category;
                }
            }
        }
    }

    /**
     * Finger result: success is code 200, unlike brs, where success is code 0, so the two must not
     * share a check.
     */
    public static class FdsBean {
        private int code;
        private String msg;
        /** 1 one finger, 2 several fingers. */
        private int state;
        private PredictionBean prediction;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public int getState() {
            return state;
        }

        public PredictionBean getPrediction() {
            return prediction;
        }

        /**
         * Finger tip position; both values stay 0 when the server sends no prediction.
         */
        public static class PredictionBean {
            /** Position in image pixels. */
            private float x;
            private float y;

            public float getX() {
                return x;
            }

            public float getY() {
                return y;
            }
        }
    }
}
