/*
 * Turns the popup dialog's two confirm events into behavior reports through the shared
 * PicPopupManager. onPopupConfirm reports type "0" and sets manager.skipNextReport. The next
 * onPopupConfirmWithCheck then reports only when checked and clears the flag. Without the flag, a
 * checked box reports the given type and an unchecked one reports "3".
 */
package com.valrovan.sdk.logic;

import com.valrovan.sdk.view.PicPopupDialog;

class PicPopupCallback implements PicPopupDialog.PopupCallback {

    final PicPopupRunnable runnable;

    PicPopupCallback(PicPopupRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onPopupConfirmWithCheck(String type, String rule_id, boolean isChecked) {
        // Example: after onPopupConfirm, an unchecked confirm sends nothing and clears the flag,
        // so the following unchecked confirm sends "3".
        if (runnable.responseCallback.manager.skipNextReport) {
            if (isChecked)
                runnable.responseCallback.manager.reportBehavior(runnable.responseCallback.activity, type, rule_id);

            runnable.responseCallback.manager.skipNextReport = false;
        } else if (isChecked) {
            runnable.responseCallback.manager.reportBehavior(runnable.responseCallback.activity, type, rule_id);
        } else {
            runnable.responseCallback.manager.reportBehavior(runnable.responseCallback.activity, "3", rule_id);
        }
    }

    @Override
    public void onPopupConfirm(String type, String rule_id) {
        runnable.responseCallback.manager.skipNextReport = true;
        runnable.responseCallback.manager.reportBehavior(runnable.responseCallback.activity, "0", rule_id);
    }
}
