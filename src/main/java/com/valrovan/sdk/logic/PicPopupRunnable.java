/*
 * Shows the popup once its delay expires. It first reports behavior type "4" for the rule, then
 * builds a PicPopupDialog wired to a PicPopupCallback. When the dialog is dismissed, it notifies
 * the close listener if there is one.
 */
package com.valrovan.sdk.logic;

import android.content.DialogInterface;

import com.valrovan.sdk.dto.PicPopupResponse;
import com.valrovan.sdk.view.PicPopupDialog;

class PicPopupRunnable implements Runnable {

    final PicPopupResponseCallback responseCallback;
    final PicPopupResponse response;

    PicPopupRunnable(PicPopupResponseCallback responseCallback, PicPopupResponse response) {
        this.responseCallback = responseCallback;
        this.response = response;
    }

    @Override
    public void run() {
        responseCallback.manager.reportBehavior(responseCallback.activity, "4", response.data.getRule_id());

        PicPopupDialog picPopupDialog = new PicPopupDialog(responseCallback.activity, response, new PicPopupCallback(this));
        // Dismissal covers every way the dialog closes, so the close listener fires once per shown
        // dialog whichever button was used.
        picPopupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (responseCallback.closeListener != null) {
                    responseCallback.closeListener.close();
                }
            }
        });
        // This runs on the thread that owns manager.handler, which is the thread init was called
        // on.
        picPopupDialog.show();
    }
}
