package com.bun.miitmdid.core;

import android.content.Context;

/**
 * STAND-IN for the device-identifier SDK's entry point (a vendor library that is not available
 * here). It does nothing.
 */
public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
