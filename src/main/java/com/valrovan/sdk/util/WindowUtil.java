/*
 * Adds the not-focusable and fullscreen flags to the window, and sets fullscreen,
 * hidden-navigation and sticky immersive bits on its decor view. A null window is ignored.
 */
package com.valrovan.sdk.util;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Keeps a dialog's window fullscreen and immersive, like the game under it. The window is not
 * focusable until the dialog has been shown, so showing it does not bring the system bars back.
 */
public class WindowUtil {

    public static void configure(Window window) {
        if (window == null) {
            return;
        }
        // Flags are only added here and never cleared, so making the window focusable again after
        // it is shown is up to the caller.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
