/*
 * Reports a role's active online time to the server when SdkConfig.canUploadOnline() allows it.
 * Each call sends one non-cancellable request built with the fixed uploadType and forwards only
 * completion or error to the optional caller callback; onStart is never forwarded. TickListener is
 * the interface CountdownTask uses to deliver counted seconds.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.common.ResultCallback;
import com.valrovan.sdk.common.SdkConfig;
import com.valrovan.sdk.dto.UploadOnlineResponse;
import com.valrovan.sdk.exception.ApiError;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

public class UploadOnlineManager {
    private static UploadOnlineManager instance;
    private UploadOnlineManager(){

    }

    public static UploadOnlineManager getInstance(){
        if(instance==null){
            instance = new UploadOnlineManager();
        }
        return instance;
    }


    public interface TickListener{
        void onTick(long count);
    }

    /**
     * Fixed value passed as the last argument of every upload request.
     */
    private static final int uploadType = 4;

    public void uploadOnline(final Context context, final ResultCallback<UploadOnlineResponse> callback, String roleId, String serverId, String roleChannel, long activeTime){
        // When uploads are disabled the call returns without touching the callback, so the caller
        // gets neither completion nor error.
        if (!SdkConfig.canUploadOnline())
            return;
        OkHttpAsyncTask<UploadOnlineResponse> asyncTask = new OkHttpAsyncTask<>(new ResultCallback<UploadOnlineResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(UploadOnlineResponse uploadOnlineResponse) {
                // A null callback is allowed; the request is still sent and its outcome discarded.
                if (callback != null)
                    callback.onComplete(uploadOnlineResponse);
            }

            @Override
            public void onError(ApiError apiError) {
                if (callback != null)
                    callback.onError(apiError);
            }
        }, UploadOnlineResponse.class, context, false);
        asyncTask.setCancelAble(false);
        asyncTask.execute(NetMsgHandler.createUploadOnlineRequest(roleId, serverId, roleChannel, activeTime, uploadType));
    }
}
