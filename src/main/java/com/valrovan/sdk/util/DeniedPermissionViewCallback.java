/*
 * Fills in the denied-permissions dialog once its content layout exists. It sets the prepared
 * message text and attaches the quit and settings click handlers. Those handlers read this
 * object's package-visible fields to reach the activity and the shared PermissionHelper.
 */
package com.valrovan.sdk.util;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.valrovan.sdk.view.CenterDialog;

class DeniedPermissionViewCallback implements CenterDialog.DialogCreateListener {

    //region constructor
    PermissionHelper permissionHelper;
    Activity activity;
    StringBuilder builder;

    DeniedPermissionViewCallback(PermissionHelper permissionHelper, Activity activity, StringBuilder builder){
        this.permissionHelper = permissionHelper;
        this.activity = activity;
        this.builder = builder;
    }
    //endregion

    //region implements
    @Override
    public void onCreated(final CenterDialog dialog) {

        // View ids are looked up by name at run time through ResourceHelper, so the content layout
        // must contain views with exactly these names.
        final TextView contentTxt = (TextView) dialog.findViewById(ResourceHelper.getInstance(activity).getId("tv_per_content"));
        contentTxt.setText(builder.toString());
        final Button leftBtn = (Button) dialog.findViewById(ResourceHelper.getInstance(activity).getId("btn_per_quit"));
        final Button rightBtn = (Button) dialog.findViewById(ResourceHelper.getInstance(activity).getId("btn_per_setting"));

        leftBtn.setOnClickListener(new DeniedQuitListener(this,dialog));
        rightBtn.setOnClickListener(new DeniedSettingsListener(this,dialog));
    }
    //endregion
}
