/*
 * The contract each login and pay platform fulfils. The caller first calls init with the channel's
 * properties, then login, role data, pay and exit requests. Results come back through the listener
 * types of CallbackHandler rather than return values. Between these calls the host Activity's
 * lifecycle and system callbacks are forwarded one to one, so a platform can keep its own screens
 * and SDK in step with the game.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.valrovan.sdk.open.CallbackHandler.OnChargeListener;
import com.valrovan.sdk.open.CallbackHandler.OnExitListener;
import com.valrovan.sdk.open.CallbackHandler.OnInitListener;
import com.valrovan.sdk.open.CallbackHandler.OnVerifiMobileListener;
import com.valrovan.sdk.vo.GameRoleBean;

import java.util.Properties;

/**
 * A login and pay platform that SdkAgent drives: the ValroVan platform or the channel's own.
 */
public interface PlatformApi {

    /**
     * The listener hears whether initialisation succeeded; the other platform calls depend on it.
     */
    void init(Activity activity, Properties channelProp, OnInitListener listener);

    void login(Activity activity);

    void logout(Activity activity);

    void onCreate(Activity activity);

    void onNewIntent(Intent intent);

    void onDestroy(Activity activity);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);

    void setRoleData(Context context, GameRoleBean roleData);

    void exit(Activity activity, OnExitListener listener);

    /**
     * orderData is the order as a JSON object; the outcome goes to the listener.
     */
    void orderAndPay(Context context, JsonObject orderData, OnChargeListener listener);

    /**
     * A generic entry point for platform features called by name; params is a string, and the
     * result type depends on the method.
     */
    Object invokeMethod(Activity activity, String method, String params);

    void verifiMobile(Context context, OnVerifiMobileListener listener);

    /**
     * These three supply channel and advertising strings the caller can send with its own
     * requests.
     */
    String getAdverExt();

    String channelExtData(Context context);

    String getChannelAdver();
}
