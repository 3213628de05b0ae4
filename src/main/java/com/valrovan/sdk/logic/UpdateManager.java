/*
 * Posts the game and fusion plugin versions from SdkConfig to /update/check and turns the answer
 * into a single UpdateCallback call. openUrl then hands a download URL to whatever app views it.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.valrovan.sdk.common.ResultCallback;
import com.valrovan.sdk.common.SdkConfig;
import com.valrovan.sdk.dto.UpdateResponse;
import com.valrovan.sdk.exception.ApiError;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

/**
 * Asks the server whether the running versions need an update. A failed check counts as no
 * update, so login is not held up by it.
 */
public class UpdateManager {

    private static UpdateManager instance;

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void checkUpdate(Activity activity, final UpdateCallback callback) {
        OkHttpAsyncTask<UpdateResponse> task = new OkHttpAsyncTask<>(new ResultCallback<UpdateResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(UpdateResponse response) {
                // Only need_update 1 means an update. Any other number gives false, along with
                // whatever URL, title and content the server sent.
                callback.onUpdateResult(response.data.need_update == 1, response.data.download_url, response.data.title, response.data.content);
            }

            @Override
            public void onError(ApiError error) {
                // The error's code and message are dropped, so the callback cannot tell a failure
                // from a plain "no update".
                callback.onUpdateResult(false, null, null, null);
            }
        }, UpdateResponse.class, activity, false);
        task.execute(NetMsgHandler.createRequest("/update/check", "game_ver", SdkConfig.gameVersion,
                "fusion_plugin_ver", SdkConfig.fusionPluginVersion));
    }

    public void openUrl(Activity activity, String url) {
        // startActivity throws ActivityNotFoundException when no app on the device handles the
        // URL.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public interface UpdateCallback {
        void onUpdateResult(boolean needUpdate, String downloadUrl, String title, String content);
    }
}
