package com.valrovan.sdk.dto;

/**
 * The update check answer: an int flag, the download URL, and the title and text to show.
 */
public class UpdateResponse extends BaseResponse {

    public Data data;

    public static class Data {
        public int need_update;
        public String download_url;
        public String title;
        public String content;
    }
}
