/*
 * Sends the init request and stores the server's answer. The answer becomes SdkConfig.initResult
 * and ValroVanContext.initResultBean, as one shared object. SdkConfig.ipInfo is also set, all
 * before the caller's callback runs. Both public methods use the same request and differ only in
 * whether a loading dialog is shown. There is one shared instance; the Context given to
 * getInstance is not used.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.Context;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.sdk.common.ResultCallback;
import com.valrovan.sdk.common.SdkConfig;
import com.valrovan.sdk.dto.InitResponse;
import com.valrovan.sdk.exception.ApiError;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.vo.InitResult;

/**
 * Asks the server for the init result. Its answer becomes SdkConfig.initResult before the
 * callback hears of it, so the SDK counts as initialised from then on.
 */
public class InitManager {

    private static InitManager instance;

    public static synchronized InitManager getInstance(Context context) {
        if (instance == null) {
            instance = new InitManager();
        }
        return instance;
    }

    public void requestInit(Activity activity, String adverExt, String channelExt, ResultCallback<InitResult> callback) {
        request(activity, adverExt, channelExt, callback, false);
    }

    /**
     * The same request, with the loading dialog shown while it runs.
     */
    public void requestInitWithLoading(Activity activity, String adverExt, String channelExt, ResultCallback<InitResult> callback) {
        request(activity, adverExt, channelExt, callback, true);
    }

    private void request(Activity activity, String adverExt, String channelExt, final ResultCallback<InitResult> callback, boolean loading) {
        // Wraps the caller's callback so the shared state is updated first. Start and error events
        // pass straight through.
        OkHttpAsyncTask<InitResponse> task = new OkHttpAsyncTask<>(new ResultCallback<InitResponse>() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onComplete(InitResponse response) {
                InitResult result = new InitResult(response.data);
                // This assignment makes SdkConfig.isInitialized() true from here on, even if the
                // caller's callback then throws.
                SdkConfig.initResult = result;
                ValroVanContext.initResultBean = result;
                // response.data is used without a null check, so a success answer must carry data.
                SdkConfig.ipInfo = response.data.getIp_info();
                callback.onComplete(result);
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        }, InitResponse.class, activity, loading);
        // Arguments after the path come in name and value pairs. The app, game and source come
        // from SdkConfig, so those must be set before this call.
        task.execute(NetMsgHandler.createRequest("/init", "app_id", SdkConfig.appId, "game_id", SdkConfig.gameId,
                "source", SdkConfig.source, "adver_ext", adverExt, "channel_ext", channelExt));
    }
}
