/*
 * Sends the two PC login requests straight to the server without a loading dialog. Results go to
 * the caller's callback as the parsed answer. There is one shared instance; getInstance does not
 * use its Context.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.Context;

import com.valrovan.sdk.common.ResultCallback;
import com.valrovan.sdk.dto.GetPcLoginCodeResponse;
import com.valrovan.sdk.dto.VerifyQrCodeResponse;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

import org.json.JSONObject;

/**
 * The PC login: a login code for the PC client, and the check of a scanned QR code.
 */
public class LoginCodeManager {

    private static LoginCodeManager instance;

    public static synchronized LoginCodeManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginCodeManager();
        }
        return instance;
    }

    public void requestPcLoginCode(Activity activity, String params, ResultCallback<GetPcLoginCodeResponse> callback) {
        // The caller's params string is sent as one field, unchanged.
        new OkHttpAsyncTask<>(callback, GetPcLoginCodeResponse.class, activity, false)
                .execute(NetMsgHandler.createRequest("/pc/code", "params", params));
    }

    public void verifyQrCode(Activity activity, String scanResult, String params, JSONObject verifyParams, ResultCallback<VerifyQrCodeResponse> callback) {
        // verifyParams must not be null. optString turns a missing key into an empty string, so
        // the request still goes out with an empty field.
        new OkHttpAsyncTask<>(callback, VerifyQrCodeResponse.class, activity, false)
                .execute(NetMsgHandler.createRequest("/qrcode/verify", "code", scanResult, "params", params,
                        "fusion_ver", verifyParams.optString("fusion_ver"),
                        "fusion_app_key", verifyParams.optString("fusion_app_key"),
                        "fusion_app_id", verifyParams.optString("fusion_app_id")));
    }
}
