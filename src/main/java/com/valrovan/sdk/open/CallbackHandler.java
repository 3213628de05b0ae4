/*
 * Holds the game's login and compat listeners in static fields and passes results to them. Each
 * set call replaces the previous listener, and with no listener set a result is dropped. The
 * remaining interfaces are the listener types the game hands to ValroVanSdk for init, charge, exit
 * and mobile verification.
 */
package com.valrovan.sdk.open;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.vo.CertResult;
import com.valrovan.sdk.common.SdkConfig;
import com.valrovan.sdk.vo.PayResult;

import org.json.JSONObject;

/**
 * Holds the game's listeners and delivers the SDK's results to them.
 */
public class CallbackHandler {

    private static OnLoginListener loginListener;
    private static OnCompatCallbackListener compatCallbackListener;

    public static void setLoginListener(OnLoginListener listener) {
        loginListener = listener;
    }

    public static void setCompatCallbackListener(OnCompatCallbackListener listener) {
        compatCallbackListener = listener;
    }

    /**
     * Called by the platform that signed the player in. The account becomes the SDK's login, which
     * later requests, charge and the PC login read, before the game hears of it.
     */
    public static void onLoginSuccess(String unionUid, String accountName, String sessionToken, CertResult certResult) {
        SdkConfig.unionUid = unionUid;
        // userId is set to the same value as unionUid.
        SdkConfig.userId = unionUid;
        SdkConfig.accountName = accountName;
        SdkConfig.sessionToken = sessionToken;
        // The login info is taken from the init result, so whatever init stored is what login
        // keeps. NetMsgHandler reads the union uid set above on every later request.
        SdkConfig.loginInfo = SdkConfig.initResult;
        ValroVanContext.certResult = certResult;
        ValroVanContext.initResultBean = SdkConfig.initResult;
        if (loginListener != null) {
            loginListener.onSuccess(unionUid, accountName, sessionToken);
        }
    }

    public static void onLoginFailure(int code, String msg) {
        if (loginListener != null) {
            loginListener.onFailure(code, msg);
        }
    }

    /**
     * Forwards the four values untouched; nothing is checked or parsed here.
     */
    public static void compatCallback(String channel, String source, String method, JSONObject json) {
        if (compatCallbackListener != null) {
            compatCallbackListener.onResult(channel, source, method, json);
        }
    }

    public interface OnLoginListener {
        void onSuccess(String unionUid, String accountName, String sessionToken);

        void onFailure(int code, String msg);
    }

    public interface OnCompatCallbackListener {
        void onResult(String channel, String source, String method, JSONObject json);
    }

    public interface OnInitListener {
        void onSuccess();

        void onFailure(int code, String msg);
    }

    public interface OnChargeListener {
        void onSuccess(PayResult result);

        void onFailure(int code, String msg);
    }

    public interface OnExitListener {
        void onExit();
    }

    public interface OnVerifiMobileListener {
        void onResult(boolean verified);
    }
}
