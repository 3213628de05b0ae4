package com.valrovan.sdk.dto;

/**
 * The picture pop-up answer. It says whether to pop up, which picture to show and the rule's id.
 * It also gives push_node, the close type, and whether a tap opens url.
 */
public class PicPopupResponse extends BaseResponse {

    public Data data;

    public static class Data {
        private int is_popup;
        private String pic_url;
        private long push_node;
        private String rule_id;
        private String push_close_type;
        private int is_jump;
        private String url;

        public int getIs_popup() {
            return is_popup;
        }

        public String getPic_url() {
            return pic_url;
        }

        public long getPush_node() {
            return push_node;
        }

        public String getRule_id() {
            return rule_id;
        }

        public String getPush_close_type() {
            return push_close_type;
        }

        public int getIs_jump() {
            return is_jump;
        }

        public String getUrl() {
            return url;
        }
    }
}
