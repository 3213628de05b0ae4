/*
 * onCreate chains the work. It creates the SDK, registers the compat and login listeners, then
 * calls init. Init success starts login, and login success runs enterGame, which sends role data,
 * calls invokeMethod and starts a charge. Lifecycle, activity-result and permission callbacks are
 * all forwarded to the SDK, and every step is printed to standard output with a "[game]" prefix.
 */
package com.valrovan.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;

import org.json.JSONObject;

/**
 * The example game: the activity SplashActivity starts. It drives the SDK as a game does (init,
 * login, role data, a charge, invokeMethod, the lifecycle) and prints what comes back.
 */
public class GameActivity extends Activity {

    private ValroVanSdk sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extra keys go through a TreeSet so they print sorted, for example [from_push]; with no
        // extras it prints [].
        print("game started, extras " + (getIntent().getExtras() == null ? "[]" : new java.util.TreeSet<>(getIntent().getExtras().keySet())));
        sdk = ValroVanSdk.getInstance(this);
        sdk.onCreate(this);
        // Both listeners are registered before init is called, so they are in place when login is
        // started from the init callback.
        CallbackHandler.setCompatCallbackListener(new CallbackHandler.OnCompatCallbackListener() {
            @Override
            public void onResult(String channel, String source, String method, JSONObject json) {
                print("compatCallback " + method + " " + json);
            }
        });
        CallbackHandler.setLoginListener(new CallbackHandler.OnLoginListener() {
            @Override
            public void onSuccess(String unionUid, String accountName, String sessionToken) {
                print("login success: " + unionUid + " (" + accountName + ")");
                // enterGame runs inside the login success callback, so role data and the charge
                // are only sent after a successful login.
                enterGame();
            }

            @Override
            public void onFailure(int code, String msg) {
                print("login failure: " + code + " " + msg);
            }
        });
        // Unlike the tests, which pass null, this passes an AppInfo with app id "1001".
        sdk.init(this, new AppInfo("1001", "test_app_key"), new CallbackHandler.OnInitListener() {
            @Override
            public void onSuccess() {
                print("init success");
                sdk.login(GameActivity.this);
            }

            @Override
            public void onFailure(int code, String msg) {
                print("init failure: " + code + " " + msg);
            }
        });
    }

    private void enterGame() {
        // Role type "3", with an empty ext.
        sdk.setRoleData(this, new GameRoleBean("3", "1", "role_1", "valrovan", "10", "1700000000", ""));
        print("role data sent");
        print("getChannelLabel -> " + sdk.invokeMethod(this, "getChannelLabel", ""));
        // The charge outcome comes back through this listener. Success prints the order id taken
        // from PayResult.
        sdk.charge(this, "cp_order_1", "60 gems", 600, "1", "Hero", "10", true, "ext", "flag", "", new CallbackHandler.OnChargeListener() {
            @Override
            public void onSuccess(PayResult result) {
                print("charge success: " + result.orderId);
            }

            @Override
            public void onFailure(int code, String msg) {
                print("charge failure: " + code + " " + msg);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume(this);
    }

    @Override
    protected void onPause() {
        // On the way down the SDK is told before super runs, the reverse of onStart and onResume;
        // onStop and onDestroy follow the same order.
        sdk.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        sdk.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        sdk.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code.
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super is not called, so permission results go only to the SDK.
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Package-private and static so StartApp can print in the same format.
     */
    static void print(String line) {
        System.out.println("[game] " + line);
    }
}
