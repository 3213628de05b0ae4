package com.valrovan.sdk.agent;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The fusion SDK version: the app's meta-data "ln_fusion_ver" when the manifest gives one,
 * otherwise the version from the properties files.
 */
public class VersionHelper {

    /**
     * Falls back to defaultVersion when the meta-data is missing or the package lookup fails.
     */
    public static String getFusionVersion(Context context, String defaultVersion) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("ln_fusion_ver") != null) {
                // A manifest value such as 1.2 can arrive as a number rather than a string, so it
                // is converted with String.valueOf.
                return String.valueOf(info.metaData.get("ln_fusion_ver"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defaultVersion;
    }
}
