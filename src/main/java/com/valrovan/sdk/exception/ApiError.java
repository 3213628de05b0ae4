package com.valrovan.sdk.exception;

/**
 * An error of an SDK call: a code and the message shown to the player, with diagnostic detail.
 */
public class ApiError extends Exception {

    private final int code;
    private final String detail;

    public ApiError(int code, String message, String detail, Throwable cause) {
        super(message, cause);
        this.code = code;
        this.detail = detail;
    }

    public int getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }
}
