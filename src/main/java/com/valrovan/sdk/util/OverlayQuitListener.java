/*
 * Handles the quit button of the overlay-permission dialog: it dismisses the dialog, finishes the
 * parent's activity and then ends the whole process with exit status 0.
 */
package com.valrovan.sdk.util;

import android.view.View;

import com.valrovan.sdk.view.CenterDialog;

class OverlayQuitListener implements View.OnClickListener{

    //region constructor
    OverlayPermissionViewCallback parent;
    CenterDialog dialog;

    OverlayQuitListener(OverlayPermissionViewCallback parent, CenterDialog dialog){
        this.parent = parent;
        this.dialog = dialog;
    }
    //endregion

    //region implements
    @Override
    public void onClick(final View v) {
        dialog.dismiss();
        parent.activity.finish();
        System.exit(0);
    }
    //endregion
}
