/*
 * Creates one SdkAgent the first time getInstance runs and forwards every public call to it
 * unchanged, including the activity lifecycle and result callbacks. Several calls go to agent
 * methods under other names: init2, invokeMethod2, the lifecycle methods ending in 2,
 * startScanPermission and startPcLoginPermission. The agent's behaviour is therefore what decides
 * each result.
 */
package com.valrovan.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.open.CallbackHandler.OnChargeListener;
import com.valrovan.sdk.open.CallbackHandler.OnExitListener;
import com.valrovan.sdk.open.CallbackHandler.OnInitListener;
import com.valrovan.sdk.util.ResourceHelper;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;

/**
 * The game's entry to the SDK. It keeps the one SdkAgent and hands each call to it.
 */
public class ValroVanSdk {

    private static ValroVanSdk instance;
    private final SdkAgent agent;

    private ValroVanSdk(Activity activity) {
        // ResourceHelper receives the activity before SdkAgent is built.
        ResourceHelper.getInstance(activity);
        agent = new SdkAgent(activity);
    }

    /**
     * The activity is used only on the first call. Later calls return the same instance and ignore
     * the argument, even when it is a different activity.
     */
    public static synchronized ValroVanSdk getInstance(Activity activity) {
        if (instance == null) {
            instance = new ValroVanSdk(activity);
        }
        return instance;
    }

    public void init(Activity activity, AppInfo appInfo, OnInitListener listener) {
        agent.init2(activity, appInfo, listener);
    }

    public void login(Activity activity) {
        agent.login(activity);
    }

    public void logout(Activity activity) {
        agent.logout(activity);
    }

    public void exit(Activity activity, OnExitListener listener) {
        agent.exit(activity, listener);
    }

    public void setRoleData(Context context, GameRoleBean roleData) {
        agent.setRoleData(context, roleData);
    }

    public void charge(Context context, String orderId, String goodName, long amount, String serverNo, String roleName,
                       String roleLevel, boolean isFixed, String extension, String flag, String notifyUrl,
                       OnChargeListener listener) {
        agent.charge(context, orderId, goodName, amount, serverNo, roleName, roleLevel, isFixed, extension, flag, notifyUrl, listener);
    }

    public void verifiMobile(Context context, CallbackHandler.OnVerifiMobileListener listener) {
        agent.verifiMobile(context, listener);
    }

    /**
     * Returns whatever invokeMethod2 returns; nothing is checked or converted here.
     */
    public Object invokeMethod(Activity activity, String method, String params) {
        return agent.invokeMethod2(activity, method, params);
    }

    public void scan(Activity activity, String params) {
        // params passes through as text, and the scan goes through startScanPermission.
        agent.startScanPermission(activity, params);
    }

    public void scanWithSerZone(Activity activity, String params) {
        // scanWithSerZone goes to startPcLoginPermission, not to the scan method above.
        agent.startPcLoginPermission(activity, params);
    }

    /**
     * Each lifecycle method passes straight to the agent's matching method. The agent sees only
     * the lifecycle steps the game forwards through these calls.
     */
    public void onCreate(Activity activity) {
        agent.onCreate2(activity);
    }

    public void onStart(Activity activity) {
        agent.onStart2(activity);
    }

    public void onResume(Activity activity) {
        agent.onResume2(activity);
    }

    public void onPause(Activity activity) {
        agent.onPause2(activity);
    }

    public void onStop(Activity activity) {
        agent.onStop2(activity);
    }

    public void onRestart(Activity activity) {
        agent.onRestart2(activity);
    }

    public void onDestroy(Activity activity) {
        agent.onDestroy2(activity);
    }

    public void onNewIntent(Intent intent) {
        agent.onNewIntent2(intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        agent.onConfigurationChanged(newConfig);
    }

    public void onSaveInstanceState(Bundle outState) {
        agent.onSaveInstanceState(outState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code, result code and data pass through unchanged.
        agent.onActivityResult2(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        agent.onRequestPermissionsResult2(requestCode, permissions, grantResults);
    }
}
