/*
 * The rebate check answer. Its data carries a code and a finish flag as strings, separate from the
 * outer int code. The data also holds a list of entries, each with an id, a description and a tk
 * value.
 */
package com.valrovan.sdk.dto;

import java.util.List;

public class CheckReBateResponse extends BaseResponse {

    public Data data;

    public static class Data {
        private String code;
        private String is_finish;
        private String type;
        /**
         * Null when the answer carries no content.
         */
        private List<RedContent> content;

        public String getCode() {
            return code;
        }

        public String getIs_finish() {
            return is_finish;
        }

        public String getType() {
            return type;
        }

        public List<RedContent> getContent() {
            return content;
        }
    }

    public static class RedContent {
        private String id;
        private String desc;
        private String tk;

        public String getId() {
            return id;
        }

        public String getDesc() {
            return desc;
        }

        public String getTk() {
            return tk;
        }
    }
}
