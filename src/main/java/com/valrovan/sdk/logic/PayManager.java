/*
 * Places a payment order in one of two ways, chosen by SdkConfig.cloudGame. When it equals "1",
 * every order field plus the login token, version and app key is packed into JSON and broadcast to
 * a fixed external package, and the callback hears nothing. Otherwise an order request goes out
 * through a cancellable OkHttpAsyncTask, after the player closes a payment notice dialog if one is
 * configured. Its start, result and error are forwarded to the caller's callback, and errors are
 * also shown as a toast.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.sdk.common.CommonConfig;
import com.valrovan.sdk.common.ResultCallback;
import com.valrovan.sdk.common.SdkConfig;
import com.valrovan.sdk.dto.OrderResponse;
import com.valrovan.sdk.exception.ApiError;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>支付的管理类,负责实际支付逻辑的处理</p>
 *
 */
public class PayManager {

    /**
     * Created lazily under the class lock by getInstance; the context argument there is not used.
     */
    private static PayManager instance;

    private PayManager(){

    }

    public synchronized static PayManager getInstance(Context context){
        if(instance==null){
            instance = new PayManager();
        }
        return instance;

    }

    public void pay(final Context context, final long amount, final String ext, final String level, final String orderId,
                    final String goodsName, final String roleId, final String roleName, final String serverNo,
                    final String notifyUrl, final String flag, final ResultCallback<OrderResponse> callback,
                    boolean orderType, final String channelAdver) {


        // 如果是云游戏客户端
        if(SdkConfig.cloudGame.equalsIgnoreCase("1")){
            JSONObject paramObj = new JSONObject();
            try {
                paramObj.put("amount",amount);
                paramObj.put("ext",ext);
                paramObj.put("level",level);
                paramObj.put("orderId",orderId);
                paramObj.put("goodsName",goodsName);
                paramObj.put("roleId",roleId);
                paramObj.put("roleName",roleName);
                paramObj.put("serverNo",serverNo);
                paramObj.put("notifyUrl",notifyUrl);
                paramObj.put("flag",flag);
                paramObj.put("valroVanOrder",orderType);
                paramObj.put("channel_adver",channelAdver);

                // Both paths read SdkConfig.loginInfo, so pay expects it to be set already.
                paramObj.put("access_token",SdkConfig.loginInfo.getAccessToken());
                paramObj.put("ver",SdkConfig.fusionVersion);
                paramObj.put("app_key",SdkConfig.fusionAppKey);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.i(PayManager.class.getSimpleName(),"clound game, order: "+orderId);
            Intent intent = new Intent("com.sqtech.sqcloud.game.PAYMENT_URL");
            intent.putExtra("payment_url",paramObj.toString());
            intent.setData(Uri.parse("package://com.sqtech.sqcloud"));
            intent.setPackage("com.sqtech.sqcloud");
            // setPackage restricts delivery to one package; pay returns here without calling any
            // method of callback.
            context.sendBroadcast(intent);
            return;
        }

        final OkHttpAsyncTask<OrderResponse> asyncTask =
        new OkHttpAsyncTask<>(new ResultCallback<OrderResponse>() {
            @Override
            public void onStart() {
                if(callback!=null){
                    callback.onStart();
                }
            }

            @Override
            public void onComplete(OrderResponse result) {
                if(callback!=null){
                    callback.onComplete(result);
                }
            }

            @Override
            public void onError(ApiError error) {
                // The error toast is shown for every failure, whether or not a callback was
                // supplied.
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                if(callback!=null){
                    callback.onError(error);
                }
            }
        }, OrderResponse.class, context, true);
        asyncTask.setCancelAble(true);
        // When a payment notice exists the request is held back and started only from onClose;
        // asyncTask is final so the listener can reach it.
        if (!StringUtil.isEmpty(SdkConfig.loginInfo.getPayNotice())) {
            //弹出公告
            FusionNoticeDialogActivity.show(context, CommonConfig.Messages.payNoticeTitle, SdkConfig.loginInfo.getPayNotice(), new FusionNoticeDialogActivity.OnCloseListener() {
                @Override
                public void onClose() {
                    // Both branches build the same request; amount is sent as its decimal string,
                    // so 600 becomes "600".
                    asyncTask.execute(NetMsgHandler.createOrderRequest(String.valueOf(amount), ext, level, orderId, goodsName, roleId, roleName, serverNo, channelAdver, notifyUrl, flag));
                }
            });
        } else {
            asyncTask.execute(NetMsgHandler.createOrderRequest(String.valueOf(amount), ext, level, orderId, goodsName, roleId, roleName, serverNo, channelAdver, notifyUrl, flag));
            Log.e("充值调用","paymanager-PayManager1-end");

        }
    }

}
