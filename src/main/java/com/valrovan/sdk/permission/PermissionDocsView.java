/*
 * Builds a white vertical LinearLayout showing the permission as a black title with its tips in
 * dark gray below. It uses layout params supplied by the caller, who adds it to the window.
 * getActivity returns the activity it was built with.
 */
package com.valrovan.sdk.permission;

import android.app.Activity;
import android.graphics.Color;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A banner at the top of the window that tells what a permission is for.
 */
public class PermissionDocsView extends LinearLayout {

    private final Activity activity;

    public PermissionDocsView(Activity activity, String permission, String tips, WindowManager.LayoutParams layoutParams) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // 12 dp converted to pixels; at density 2.0 that is 24 px on each side.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        TextView title = new TextView(activity);
        title.setTextColor(Color.BLACK);
        title.setText(permission);
        TextView tipsView = new TextView(activity);
        tipsView.setTextColor(Color.DKGRAY);
        tipsView.setText(tips);
        addView(title);
        addView(tipsView);
        setLayoutParams(layoutParams);
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Told about the banner by whoever shows it.
     */
    public interface Callback {
    }
}
