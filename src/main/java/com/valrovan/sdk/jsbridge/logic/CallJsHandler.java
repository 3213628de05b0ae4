/*
 * Base for the objects that reply to one page call. Both setters must be called before callJs can
 * reach the page.
 */
package com.valrovan.sdk.jsbridge.logic;

import com.valrovan.sdk.jsbridge.LnJsWebView;

/**
 * Answers a page's call: calls the page's callback function in the web view with a result.
 */
public abstract class CallJsHandler {

    private String callbackFuncName;
    private LnJsWebView webView;

    public void setCallbackFuncName(String callbackFuncName) {
        this.callbackFuncName = callbackFuncName;
    }

    public void setupWebview(LnJsWebView webView) {
        this.webView = webView;
    }

    protected void callJs(String result) {
        // Without a web view or a callback name, the result is dropped silently. A page that
        // passes an empty callback name therefore gets no answer.
        if (webView != null && callbackFuncName != null && !callbackFuncName.isEmpty()) {
            webView.callJs(callbackFuncName, result);
        }
    }
}
