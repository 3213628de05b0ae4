/*
 * Login starts only when a network is connected; otherwise a short toast tells the player and
 * canLogin returns false. The check runs once per call, and there is one shared instance.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Login needs a network; without one the player is told so and login does not start.
 */
public class LoginPreChecker {

    private static LoginPreChecker instance;

    public static synchronized LoginPreChecker getInstance() {
        if (instance == null) {
            instance = new LoginPreChecker();
        }
        return instance;
    }

    public boolean canLogin(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts the same as having no active network.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as unavailable, so login waits for
        // a real connection.
        if (network == null || !network.isConnected()) {
            Toast.makeText(activity, "网络不可用，请检查网络后重试", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
