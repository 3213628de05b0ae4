/*
 * Converts one InitResponse.Data into the values the SDK reads. Text fields are copied as they are
 * and alive is kept as a long. Each switch string becomes a boolean that is true only for exactly
 * "1", so "0", null, "true" or " 1" all give false.
 */
package com.valrovan.sdk.vo;

import com.valrovan.sdk.dto.InitResponse;

/**
 * The server's init answer as the SDK uses it. "1" in a switch of InitResponse means on.
 */
public class InitResult {

    /**
     * Unlike the other fields, access_token is public and can be reassigned after construction.
     * getAccessToken reads this same field.
     */
    public String access_token;
    private String protocal_version;
    private String protocal_url;
    private boolean openLogin;
    private boolean openPay;
    private String loginNotice;
    private String payNotice;
    private long alive;
    private boolean antiAddiction;
    private String vertifyKey;
    private String h5Url;
    private boolean vertify;

    /**
     * data must not be null, because the first getter call on it would throw a
     * NullPointerException.
     */
    public InitResult(InitResponse.Data data) {
        access_token = data.getAccess_token();
        protocal_version = data.getProtocal_version();
        protocal_url = data.getProtocal_url();
        // For example, check_login "1" gives openLogin true, while "0" or a missing value gives
        // false. equals is called on the literal, so a null from the getter never throws.
        openLogin = "1".equals(data.getCheck_login());
        openPay = "1".equals(data.getCheck_pay());
        loginNotice = data.getLogin_notice();
        payNotice = data.getPay_notice();
        alive = data.getAlive();
        antiAddiction = "1".equals(data.getIs_anti_addiction());
        vertifyKey = data.getVertify_key();
        h5Url = data.getH5_url();
        vertify = "1".equals(data.getIs_vertify());
    }

    public String getProtocal_version() {
        return protocal_version;
    }

    public String getProtocal_url() {
        return protocal_url;
    }

    public boolean isOpenLogin() {
        return openLogin;
    }

    public boolean isOpenPay() {
        return openPay;
    }

    public String getLoginNotice() {
        return loginNotice;
    }

    public String getPayNotice() {
        return payNotice;
    }

    public long getAlive() {
        return alive;
    }

    public boolean isAntiAddiction() {
        return antiAddiction;
    }

    public String getVertifyKey() {
        return vertifyKey;
    }

    public String getH5Url() {
        return h5Url;
    }

    public boolean isVertify() {
        return vertify;
    }

    public String getAccessToken() {
        return access_token;
    }
}
