package com.valrovan.sdk.dto;

/**
 * The rebate claim answer. Its data has its own code and msg beside the outer ones, plus the next
 * target.
 */
public class RedBateGetResponse extends BaseResponse {

    public Data data;

    public static class Data {
        private String code;
        private String msg;
        private String next_target;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public String getNext_target() {
            return next_target;
        }
    }
}
