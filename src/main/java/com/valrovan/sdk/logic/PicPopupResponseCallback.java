/*
 * Handles the popup configuration response. When the server asks for a popup, supplies a non-empty
 * image URL and the manager's handler exists, it schedules a PicPopupRunnable after the configured
 * delay. It carries the manager, activity and close listener that the runnable and dialog
 * callbacks reach through it; errors are only logged.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.util.Log;

import com.valrovan.sdk.common.ResultCallback;
import com.valrovan.sdk.dto.PicPopupResponse;
import com.valrovan.sdk.exception.ApiError;

class PicPopupResponseCallback implements ResultCallback<PicPopupResponse> {

    final PicPopupManager manager;
    final Activity activity;
    final PicPopupManager.PopupCloseListener closeListener;

    PicPopupResponseCallback(PicPopupManager manager, Activity activity, PicPopupManager.PopupCloseListener closeListener) {

        this.manager = manager;
        this.activity = activity;
        this.closeListener = closeListener;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onComplete(PicPopupResponse result) {
        Log.d(PicPopupManager.TAG, "getPicInfo.onComplete");
        // isEmpty is called directly on getPic_url(), so that value must be non-null; without a
        // handler, set by init, the popup is skipped silently.
        if (result.data.getIs_popup() == 1 && !result.data.getPic_url().isEmpty() && manager.handler != null) {
            // push_node is taken as seconds: a value of 5 gives 5000 ms, and 0 runs the popup on
            // the handler's next turn.
            long delayMillis = result.data.getPush_node() * 1000;
            manager.handler.postDelayed(new PicPopupRunnable(this, result), delayMillis);
            Log.d("pipa", "延迟:" + delayMillis);
        }
    }

    @Override
    public void onError(ApiError error) {
        Log.d(PicPopupManager.TAG, "getPicInfo.onError");
    }
}
