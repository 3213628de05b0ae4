/*
 * Handles the settings button of the denied-permissions dialog. It dismisses the dialog, then asks
 * the parent's PermissionHelper to open the system app-details page for the parent's activity.
 */
package com.valrovan.sdk.util;

import android.view.View;

import com.valrovan.sdk.view.CenterDialog;

class DeniedSettingsListener implements View.OnClickListener{

    //region constructor
    DeniedPermissionViewCallback parent;
    CenterDialog dialog;

    DeniedSettingsListener(DeniedPermissionViewCallback parent, CenterDialog dialog){
        this.parent = parent;
        this.dialog = dialog;
    }
    //endregion

    //region implements
    @Override
    public void onClick(final View v) {
        dialog.dismiss();
        parent.permissionHelper.openAppDetailSettings(parent.activity);
    }
    //endregion
}
