/*
 * Holds the player's force-cert status, set once through the constructor. Holds one static
 * callback shared by all instances. CertActivity reads it when it closes.
 */
package com.valrovan.official.vo;

/**
 * The player's real-name status; it also keeps the callback that CertActivity calls when it closes.
 */
public class CertResult {

    private static CertCallback certCallback;

    private int force_cert_status;

    public CertResult(int force_cert_status) {
        this.force_cert_status = force_cert_status;
    }

    public int getForce_cert_status() {
        return force_cert_status;
    }

    public static void setCertCallback(CertCallback callback) {
        // Replaces any earlier callback. Passing null stops CertActivity from reporting closes.
        certCallback = callback;
    }

    public static CertCallback getCertCallback() {
        return certCallback;
    }

    public interface CertCallback {
        void onClose(boolean showCertUi, boolean closeFloat, boolean nomalClose, String certMsg);
    }
}
