/*
 * Decides whether the user agreement must be shown and remembers which agreement version the
 * player accepted. saveProtocol writes the version and URL into the "ln_protocol" preferences.
 * showProtocolDialog later reads them back and compares the version with the one stored under
 * ProtocolDialog.PROTOCOL_KEY. It then either answers onAgree at once or shows a ProtocolDialog
 * whose agree button records that version.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.Context;

import com.valrovan.sdk.util.PreferenceHelper;
import com.valrovan.sdk.view.ProtocolDialog;

/**
 * The user agreement. Init saves the agreement's version and URL; the next launch shows it until
 * the player agrees to that version. With no agreement known yet, there is nothing to agree to.
 */
public class ProtocolManager {

    private static final String PREFERENCE_NAME = "ln_protocol";
    private static ProtocolManager instance;

    public static synchronized ProtocolManager getInstance() {
        if (instance == null) {
            instance = new ProtocolManager();
        }
        return instance;
    }

    public void showProtocolDialog(Activity activity, String appId, String version, final ProtocolCallback callback) {
        final PreferenceHelper preferences = new PreferenceHelper(activity, PREFERENCE_NAME);
        final String protocolVersion = preferences.getString("protocol_version", "");
        String protocolUrl = preferences.getString("protocol_url", "");
        // Skips the dialog when no URL was saved or the recorded agreed version equals the saved
        // one. For example, saved "2" with agreed "1" shows the dialog, while agreed "2" does not.
        // A missing agreed key reads as null, which never equals a String.
        if (protocolUrl.isEmpty() || protocolVersion.equals(preferences.getString(ProtocolDialog.PROTOCOL_KEY, null))) {
            callback.onAgree();
            return;
        }
        new ProtocolDialog(activity, protocolUrl, "同意", "不同意", new ProtocolDialog.ProtocolCallback() {
            @Override
            public void onAgree() {
                // The version is recorded before the game hears onAgree, so the next call skips
                // the dialog. A close records nothing, so the dialog comes back next time.
                preferences.putString(ProtocolDialog.PROTOCOL_KEY, protocolVersion);
                callback.onAgree();
            }

            @Override
            public void onClose() {
                callback.onClose();
            }
        }).show();
    }

    public void saveProtocol(Context context, String protocalVersion, String protocalUrl) {
        PreferenceHelper preferences = new PreferenceHelper(context, PREFERENCE_NAME);
        // Nulls are stored as "" because showProtocolDialog tests the URL with isEmpty().
        preferences.putString("protocol_version", protocalVersion == null ? "" : protocalVersion);
        preferences.putString("protocol_url", protocalUrl == null ? "" : protocalUrl);
    }

    public interface ProtocolCallback {
        void onAgree();

        void onClose();
    }
}
