/*
 * Static fields every part of the SDK reads and writes, with no locking. They fall into four
 * groups: channel settings read at start-up, the server's init answer, the logged-in account and
 * the current Activity. The helper methods derive simple states from these fields.
 */
package com.valrovan.sdk.common;

import android.app.Activity;

import com.valrovan.sdk.vo.InitResult;

/**
 * Global state of the SDK: the channel settings read by SdkAgent, the init result and the login.
 */
public class SdkConfig {

    /**
     * Holds a reference to a live Activity; detach clears it so a destroyed screen is not kept.
     */
    public static Activity currentActivity;

    public static String appId;
    public static String version;
    public static String host;
    public static String lang;
    public static String channel;
    public static String source;
    public static String fusionAppKey;
    public static String fusionAppId;
    public static String fusionVersion;
    public static String fusionAdVersion;
    public static String gameId;
    public static String serverId;
    public static String gameVersion;
    public static String fusionPluginVersion;
    public static String officialVersion;
    public static String pushVersion;
    public static String channelVersion;
    public static String packageTime;
    public static String patchTime;
    public static String sourceMd5;
    /**
     * A string flag; it starts as "0".
     */
    public static String cloudGame = "0";
    /**
     * Base URL of the SDK's server, from the "ln_server_url" key of ln_sdk.properties.
     */
    public static String serverUrl = "";

    /**
     * Set by InitManager when the server's init answer arrives.
     */
    public static InitResult initResult;
    /**
     * Set by CallbackHandler when a platform reports a login.
     */
    public static InitResult loginInfo;

    public static String certMsg;
    public static long certExpireTime;
    public static boolean payExtData;

    public static String unionUid;
    public static String userId;
    public static String accountName;
    public static String sessionToken;
    /**
     * The client's address as the server saw it, from the init answer.
     */
    public static String ipInfo;
    /**
     * A plain flag with no logic here; it starts false.
     */
    public static boolean loginBlocked;

    public static boolean isInitialized() {
        // Initialisation counts as done once an init answer is stored, whatever it contains.
        return initResult != null;
    }

    /**
     * Online time is uploaded only for a logged-in player.
     */
    public static boolean canUploadOnline() {
        // unionUid serves as the sign of a logged-in player, and an init answer is needed too.
        return initResult != null && unionUid != null;
    }

    public static void attach(Activity activity) {
        currentActivity = activity;
    }

    public static void detach(Activity activity) {
        // Clears only when the same Activity is still current. If a new screen attached before the
        // old one detaches, the old one's detach leaves the new one in place.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
