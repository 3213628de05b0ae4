package com.valrovan.sdk.dto;

/**
 * The online-time upload answer. It carries the server's times, the allowed-online flag and the
 * real-name message with its expiry.
 */
public class UploadOnlineResponse extends BaseResponse {

    public Data data;

    public static class Data {
        public long current_time;
        public long online_time;
        public long limit_time;
        public int is_allow_online;
        public String cert_msg;
        public long expire_time;
        public int type;
    }
}
