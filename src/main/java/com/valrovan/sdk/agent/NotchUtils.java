/*
 * Reports whether the screen has a notch by checking the window's display cutout.
 */
package com.valrovan.sdk.agent;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

/**
 * Tells whether the screen has a notch (a display cutout).
 */
public class NotchUtils {

    public static boolean isNotchScreen(Activity activity) {
        // Display cutouts were added in API 28, so older systems always report no notch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        // The insets are null until the decor view is attached, so an early call reports no notch.
        return insets != null && insets.getDisplayCutout() != null;
    }
}
