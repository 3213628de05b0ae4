/*
 * Holds shared state for an image popup flow and issues its network calls. init must run before a
 * popup can be scheduled, because the response callback of requestPicPopup posts the dialog
 * through handler only when it is non-null. release drops every pending post. reportBehavior sends
 * a report whose result is ignored and whose error is only logged.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.valrovan.sdk.common.ResultCallback;
import com.valrovan.sdk.dto.PicPopupBehaviorResponse;
import com.valrovan.sdk.dto.PicPopupResponse;
import com.valrovan.sdk.exception.ApiError;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

public class PicPopupManager {

    static final String TAG = PicPopupManager.class.getSimpleName();
    private static PicPopupManager instance;
    /**
     * new Handler() binds to the calling thread's Looper, so init must be called on a thread that
     * has one, and the delayed popup later runs on that thread.
     */
    Handler handler;
    /**
     * Read and cleared by PicPopupCallback to suppress one report after a plain confirm.
     */
    boolean skipNextReport;

    /**
     * The constructor is public, so an instance made with new shares neither handler nor
     * skipNextReport with getInstance().
     */
    public PicPopupManager() {

    }

    public static PicPopupManager getInstance() {
        if (instance == null) {
            instance = new PicPopupManager();
        }
        return instance;
    }

    public void release() {
        if (handler != null) {
            // Passing null removes every callback and message, including a popup still waiting out
            // its delay; the handler is kept, so later posts still work.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void init() {
        handler = new Handler();
    }

    public void requestPicPopup(Activity activity, PopupCloseListener popupCloseListener) {
        OkHttpAsyncTask<PicPopupResponse> task = new OkHttpAsyncTask<>(new PicPopupResponseCallback(this, activity, popupCloseListener), PicPopupResponse.class, activity, false);
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createPicPopupRequest());
    }

    public void reportBehavior(Activity activity, String type, String rule_id) {
        OkHttpAsyncTask<PicPopupBehaviorResponse> task = new OkHttpAsyncTask<>(new ResultCallback<PicPopupBehaviorResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(PicPopupBehaviorResponse result) {

            }

            @Override
            public void onError(ApiError error) {
                Log.d(TAG, "reportBehavior.onError");
            }
        }, PicPopupBehaviorResponse.class, activity, false);
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createPicPopupBehaviorRequest(type, rule_id));
    }

    public interface PopupCloseListener {
        void close();
    }
}
