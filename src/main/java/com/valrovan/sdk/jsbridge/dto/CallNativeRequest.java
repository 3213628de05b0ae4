/*
 * Holds one page call's function name, its arguments and the JS callback's name. Each is set once
 * in the constructor.
 */
package com.valrovan.sdk.jsbridge.dto;

/**
 * A web page's call of a native method: its name, its string arguments and the JS function that
 * gets the answer.
 */
public class CallNativeRequest {

    private final String funcName;
    private final String[] params;
    private final String callbackFunc;

    public CallNativeRequest(String funcName, String[] params, String callbackFunc) {
        this.funcName = funcName;
        // The array is stored as passed, and getParams returns that same array.
        this.params = params;
        this.callbackFunc = callbackFunc;
    }

    public String getFuncName() {
        return funcName;
    }

    public String[] getParams() {
        return params;
    }

    public String getCallbackFunc() {
        return callbackFunc;
    }
}
