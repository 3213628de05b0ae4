package com.valrovan.sdk.dto;

/**
 * The answer holding the code the PC client logs in with.
 */
public class GetPcLoginCodeResponse extends BaseResponse {

    public Data data;

    public static class Data {
        private String pc_login_code;

        public String getPc_login_code() {
            return pc_login_code;
        }
    }
}
