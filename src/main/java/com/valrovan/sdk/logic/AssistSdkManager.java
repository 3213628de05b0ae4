/*
 * Forwards each host event to the assist SDK as one onEvent call. The event's name is the first
 * argument, and its own arguments follow unchanged. The event names are the whole contract, so
 * renaming a string changes what the assist SDK receives. There is one shared instance, created on
 * first use. No state is kept beyond the AssistSdk object, so the order of events is the caller's
 * order.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valrovan.assist.AssistSdk;

import org.json.JSONObject;

import java.util.Properties;

/**
 * Forwards the game's events to the assist SDKs (statistics and advertising).
 */
public class AssistSdkManager {

    private static AssistSdkManager instance;
    /**
     * Created with the manager and never replaced, so every event reaches the same AssistSdk.
     */
    private final AssistSdk assistSdk = new AssistSdk();

    /**
     * The context argument is not used; any value, including null, gives the same instance.
     */
    public static synchronized AssistSdkManager getInstance(Context context) {
        if (instance == null) {
            instance = new AssistSdkManager();
        }
        return instance;
    }

    public void init(Activity activity, Properties channelProp) {
        // The channel properties travel with init, so the assist SDK sees the same settings as the
        // platform.
        assistSdk.onEvent("init", activity, channelProp);
    }

    public void onCreate(Activity activity) {
        assistSdk.onEvent("onCreate", activity);
    }

    public void onNewIntent(Intent intent) {
        assistSdk.onEvent("onNewIntent", intent);
    }

    public void onDestroy(Activity activity) {
        assistSdk.onEvent("onDestroy", activity);
    }

    public void onExit(Activity activity) {
        assistSdk.onEvent("onExit", activity);
    }

    public void onPause(Activity activity) {
        assistSdk.onEvent("onPause", activity);
    }

    public void onRestart(Activity activity) {
        assistSdk.onEvent("onRestart", activity);
    }

    public void onResume(Activity activity) {
        assistSdk.onEvent("onResume", activity);
    }

    public void onStart(Activity activity) {
        assistSdk.onEvent("onStart", activity);
    }

    public void onStop(Activity activity) {
        assistSdk.onEvent("onStop", activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The ints are boxed and passed with the Intent in the same order Android gives them.
        assistSdk.onEvent("onActivityResult", requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        assistSdk.onEvent("onRequestPermissionsResult", requestCode, permissions, grantResults);
    }

    public void onCollectData(Activity activity, JSONObject json) {
        // Game data and pay events carry their details as a JSON object rather than separate
        // arguments.
        assistSdk.onEvent("onCollectData", activity, json);
    }

    public void onPay(Activity activity, JSONObject json) {
        assistSdk.onEvent("onPay", activity, json);
    }

    public void invokeMethod(Activity activity, String method, String params) {
        // invokeMethod and reportMethod pass free-form names and string values through, so callers
        // can add events without changing this class.
        assistSdk.onEvent("invokeMethod", activity, method, params);
    }

    public void reportMethod(Activity activity, String event, String jsonValue) {
        assistSdk.onEvent("reportMethod", activity, event, jsonValue);
    }
}
