/*
 * Handles the settings button of the overlay-permission dialog. It dismisses the dialog, then
 * opens the system overlay-permission screen through the parent's helper, started for result with
 * code 1024.
 */
package com.valrovan.sdk.util;

import android.view.View;

import com.valrovan.sdk.view.CenterDialog;

class OverlaySettingsListener implements View.OnClickListener{

    //region constructor
    OverlayPermissionViewCallback parent;
    CenterDialog dialog;

    OverlaySettingsListener(OverlayPermissionViewCallback parent, CenterDialog dialog){
        this.parent = parent;
        this.dialog = dialog;
    }
    //endregion

    //region implements
    @Override
    public void onClick(final View v) {
        dialog.dismiss();
        parent.permissionHelper.openOverlaySettings(parent.activity);
    }
    //endregion
}
