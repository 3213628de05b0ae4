/*
 * Checks the device's hardware and product names for the word "cloud". A null name counts as
 * empty, and lower-casing makes the match case-insensitive.
 */
package com.valrovan.official.util;

import android.os.Build;

/**
 * Tells whether the game runs on a cloud phone, whose build names the cloud host.
 */
public class CloudUtils {

    public static boolean isCloudPhone() {
        String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE.toLowerCase();
        String product = Build.PRODUCT == null ? "" : Build.PRODUCT.toLowerCase();
        return hardware.contains("cloud") || product.contains("cloud");
    }
}
