/*
 * Exposes itself to page scripts as the JavaScript object lnsdk. A page call is parsed into a
 * CallNativeRequest and posted to RxUtil on the main thread. callJs sends a string result back by
 * calling a named page function. Both directions post through mainHandler, because bridge calls
 * arrive on a background thread and WebView work must run on the main thread.
 */
package com.valrovan.sdk.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.valrovan.sdk.jsbridge.dto.CallNativeRequest;
import com.valrovan.sdk.jsbridge.reactive.RxUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A WebView whose pages call native methods as lnsdk.callNative(funcName, paramsJsonArray,
 * callbackFunc); the call goes to RxUtil on the main thread.
 */
@SuppressLint("SetJavaScriptEnabled")
public class LnJsWebView extends WebView {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LnJsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "lnsdk");
    }

    @JavascriptInterface
    public void callNative(String funcName, String paramsJson, String callbackFunc) {
        String[] params = new String[0];
        try {
            // A null or empty argument string counts as an empty JSON array, so a page may omit
            // its arguments.
            JSONArray array = new JSONArray(paramsJson == null || paramsJson.isEmpty() ? "[]" : paramsJson);
            params = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                // Entries become strings: 5 gives "5", and a nested object gives its JSON text. A
                // JSON null stays a Java null.
                params[i] = array.isNull(i) ? null : array.get(i).toString();
            }
        } catch (JSONException e) {
            // Bad JSON is logged and the request still goes out, with no arguments if parsing
            // failed before the array was made.
            e.printStackTrace();
        }
        final CallNativeRequest request = new CallNativeRequest(funcName, params, callbackFunc);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RxUtil.get().post(request);
            }
        });
    }

    public void callJs(final String function, String result) {
        // JSONObject.quote makes the result a valid JS string literal. For example, function cb
        // with result a"b gives cb("a\"b").
        final String script = function + "(" + JSONObject.quote(result) + ")";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The script's return value is not needed, so no callback is given.
                evaluateJavascript(script, null);
            }
        });
    }
}
