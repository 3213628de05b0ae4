/*
 * A Runnable that shows PermissionHelper's docs dialog for a PermissionRequest and waits for the
 * player's choice. Confirm hands the permissions and request code to
 * ActivityCompat.requestPermissions, so the answer arrives through the activity's
 * onRequestPermissionsResult. Cancel reports every permission as denied to the callback and moves
 * the helper on with requestNext.
 */
package com.valrovan.sdk.permission;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import java.util.List;

/**
 * Explains a permission request in the docs dialog first; confirm asks the system, cancel denies.
 */
class PermissionRationaleTask implements Runnable {

    private final PermissionHelper helper;
    private final Activity activity;
    private final PermissionRequest request;
    private final String[] permissions;
    private final int requestCode;
    private final PermissionHelper.PermissionCallback callback;

    PermissionRationaleTask(PermissionHelper helper, Activity activity, PermissionRequest request, List<String> permissions,
                            int requestCode, PermissionHelper.PermissionCallback callback) {
        this.helper = helper;
        this.activity = activity;
        this.request = request;
        // Copied into an array at construction, so later changes to the list do not change what is
        // asked.
        this.permissions = permissions.toArray(new String[permissions.size()]);
        this.requestCode = requestCode;
        this.callback = callback;
    }

    @Override
    public void run() {
        helper.showDocsDialog(activity, request, new PermissionHelper.DocsDialogCallback() {
            @Override
            public void onConfirm() {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }

            @Override
            public void cancel() {
                // A new Boolean[] holds nulls, so each entry is filled with FALSE. A cancel in the
                // dialog never counts as "never ask again".
                Boolean[] neverAskAgain = new Boolean[permissions.length];
                java.util.Arrays.fill(neverAskAgain, Boolean.FALSE);
                callback.onPermissionDenied(permissions, neverAskAgain);
                helper.requestNext();
            }
        });
    }
}
