package com.valrovan.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.vo.CertResult;
import com.valrovan.sdk.common.PlatformApi;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.CallbackHandler.OnChargeListener;
import com.valrovan.sdk.open.CallbackHandler.OnExitListener;
import com.valrovan.sdk.open.CallbackHandler.OnInitListener;
import com.valrovan.sdk.open.CallbackHandler.OnVerifiMobileListener;
import com.valrovan.sdk.util.DeviceUtils;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;

import java.util.Properties;
import java.util.UUID;

/**
 * STAND-IN for the two sign-in and billing services (the official ValroVan platform and the
 * channel's platform), which are not part of this project. init succeeds; login signs in a
 * stand-in account made from this install's device id, not real-name certified; orderAndPay
 * answers unpaid unless a test has called setPaid(true); exit calls its listener back.
 */
public class StandInPlatform implements PlatformApi {

    private static boolean paid;
    /** The platform that got the last order, and that order. */
    public static String lastOrderPlatform;
    public static JsonObject lastOrder;

    private final String name;

    public StandInPlatform(String name) {
        this.name = name;
    }

    /** Only a test's own call sets payments paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    @Override
    public void init(Activity activity, Properties channelProp, OnInitListener listener) {
        if ("valrovan".equals(name)) {
            ValroVanContext.appInfo = new AppInfo(channelProp.getProperty("ln_appid", ""), channelProp.getProperty("ln_appkey", ""));
        }
        listener.onSuccess();
    }

    @Override
    public void login(Activity activity) {
        String deviceId = DeviceUtils.getDeviceUUID(activity);
        String unionUid = name + "_" + deviceId.substring(0, 8);
        CallbackHandler.onLoginSuccess(unionUid, "player_" + deviceId.substring(0, 4), UUID.randomUUID().toString(), new CertResult(0));
    }

    @Override
    public void logout(Activity activity) {
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void setRoleData(Context context, GameRoleBean roleData) {
    }

    @Override
    public void exit(Activity activity, OnExitListener listener) {
        listener.onExit();
    }

    @Override
    public void orderAndPay(Context context, JsonObject orderData, OnChargeListener listener) {
        lastOrderPlatform = name;
        lastOrder = orderData;
        if (paid) {
            listener.onSuccess(new PayResult(orderData.get("order_id").getAsString(), orderData.get("cp_amount").getAsLong()));
        } else {
            listener.onFailure(-101, "unpaid");
        }
    }

    @Override
    public Object invokeMethod(Activity activity, String method, String params) {
        return null;
    }

    @Override
    public void verifiMobile(Context context, OnVerifiMobileListener listener) {
        listener.onResult(false);
    }

    @Override
    public String getAdverExt() {
        return "";
    }

    @Override
    public String channelExtData(Context context) {
        return "";
    }

    @Override
    public String getChannelAdver() {
        return "";
    }
}
