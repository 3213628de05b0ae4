/*
 * Sends the game's role to the server in one POST to /role/report. It carries the role's type,
 * ids, server, level, creation time and ext, plus the caller's advertising and channel extensions.
 * The caller's callback gets the parsed BaseResponse or an ApiError from OkHttpAsyncTask.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.common.ResultCallback;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.vo.GameRoleBean;

/**
 * Reports the game's role to the server.
 */
public class RoleReporter {

    private static RoleReporter instance;

    public static synchronized RoleReporter getInstance() {
        if (instance == null) {
            instance = new RoleReporter();
        }
        return instance;
    }

    public void report(Context context, GameRoleBean role, String adverExt, String channelExt, ResultCallback<BaseResponse> callback) {
        // Not cancellable, so stopAllHttpTask does not drop a report. Null role fields are sent as
        // "" by createRequest.
        OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<>(callback, BaseResponse.class, context, false);
        task.execute(NetMsgHandler.createRequest("/role/report", "type", role.getType(), "role_id", role.getRoleid(), "uid", role.getuId(),
                "server_id", role.getServer_id(), "level", role.getLevel(), "role_create_time", role.getRoleCreateTime(),
                "ext", role.getExt(), "adver_ext", adverExt, "channel_ext", channelExt));
    }
}
