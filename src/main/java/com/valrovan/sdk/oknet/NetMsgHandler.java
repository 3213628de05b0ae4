/*
 * Every named builder below is createRequest with a fixed path and fixed field names, so field
 * order is always the common fields first and then the caller's. Nothing is sent here;
 * OkHttpAsyncTask executes the returned Request.
 */
package com.valrovan.sdk.oknet;

import com.valrovan.sdk.common.SdkConfig;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Builds the requests to the SDK's server at SdkConfig.serverUrl. Each is a form POST that also
 * carries the fusion app id, version, channel, access token and union uid.
 */
public class NetMsgHandler {

    public static Request createRequest(String path, String... keyValues) {
        // The common fields are read from SdkConfig on each call, so values set later, such as the
        // union uid at login, appear in later requests.
        FormBody.Builder body = new FormBody.Builder()
                .add("fusion_app_id", value(SdkConfig.fusionAppId))
                .add("fusion_ver", value(SdkConfig.fusionVersion))
                .add("channel", value(SdkConfig.channel))
                .add("access_token", SdkConfig.initResult == null ? "" : value(SdkConfig.initResult.getAccessToken()))
                .add("union_uid", value(SdkConfig.unionUid));
        // keyValues alternate name and value, and a trailing name with no value is dropped. For
        // example, ("type", "1", "ext") adds only type=1.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            body.add(keyValues[i], value(keyValues[i + 1]));
        }
        // serverUrl and path are joined as plain text, so each path carries its own leading slash.
        return new Request.Builder().url(SdkConfig.serverUrl + path).post(body.build()).build();
    }

    /**
     * Null becomes "", so the field is still sent, only empty.
     */
    private static String value(String s) {
        return s == null ? "" : s;
    }

    public static Request createCheckReBateRequest(String userId, String type, String ext) {
        return createRequest("/rebate/check", "user_id", userId, "type", type, "ext", ext);
    }

    public static Request createOrderRequest(String amount, String ext, String level, String orderId, String goodsName,
                                             String roleId, String roleName, String serverNo, String channelAdver,
                                             String notifyUrl, String flag) {
        return createRequest("/order/create", "amount", amount, "ext", ext, "level", level, "cp_order_id", orderId,
                "goods_name", goodsName, "role_id", roleId, "role_name", roleName, "server_no", serverNo,
                "channel_adver", channelAdver, "notify_url", notifyUrl, "flag", flag);
    }

    public static Request createOrderStatusRequest(String orderNo, String timestamp) {
        return createRequest("/order/status", "order_no", orderNo, "timestamp", timestamp);
    }

    public static Request createPicPopupBehaviorRequest(String type, String ruleId) {
        return createRequest("/popup/behavior", "type", type, "rule_id", ruleId);
    }

    public static Request createPicPopupRequest() {
        // Sends only the common fields.
        return createRequest("/popup/pic");
    }

    public static Request createRedBateGetRequest(String rebateToken, String rebateType) {
        return createRequest("/rebate/get", "tk", rebateToken, "type", rebateType);
    }

    public static Request createUploadOnlineRequest(String roleId, String serverId, String roleChannel, long activeTime, int uploadType) {
        // The numbers are sent as decimal text.
        return createRequest("/online/upload", "role_id", roleId, "server_id", serverId, "role_channel", roleChannel,
                "active_time", String.valueOf(activeTime), "upload_type", String.valueOf(uploadType));
    }

    public static Request createRedirectUrlRequest(String url) {
        return createRequest("/redirect", "url", url);
    }
}
