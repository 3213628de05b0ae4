/*
 * Drives the charge flow end to end: server order creation, the hand-off to the platform that
 * StandInPlatform records, the pay notice and cert screens that can come first, the cloud game
 * broadcast that takes the place of a server order, and order status checks. The charge helper
 * makes one fixed call whose listener writes either "paid <order> <amount>" or "charge failed
 * <code> <msg>" into results, so each test can compare the whole list. StandInPlatform keeps the
 * last order and platform name it received in static fields, and setPaid decides whether it
 * reports success or -101 unpaid.
 */
package com.valrovan.sdk;

import android.app.Activity;
import android.content.Intent;

import com.valrovan.SdkTestBase;
import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.assist.AssistSdk;
import com.valrovan.official.activity.CertActivity;
import com.valrovan.sdk.common.SdkConfig;
import com.valrovan.sdk.exception.ApiError;
import com.valrovan.sdk.logic.OrderStatusChecker;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.platform.StandInPlatform;
import com.valrovan.sdk.util.ResourceHelper;
import com.valrovan.sdk.vo.PayResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChargeTest extends SdkTestBase {

    private void charge(ValroVanSdk sdk, Activity activity) {
        // The amount 600, cp order id cp_1 and extension ext1 are later read back from the order
        // the platform received.
        sdk.charge(activity, "cp_1", "60 gems", 600, "s1", "Hero", "10", true, "ext1", "flag1", "http://notify", new CallbackHandler.OnChargeListener() {
            @Override
            public void onSuccess(PayResult result) {
                results.add("paid " + result.orderId + " " + result.amount);
            }

            @Override
            public void onFailure(int code, String msg) {
                results.add("charge failed " + code + " " + msg);
            }
        });
    }

    @Test
    public void aPaidChargeReachesTheGameAndTheAssistSdks() throws Exception {
        Activity activity = gameActivity();
        ValroVanSdk sdk = loggedIn(activity);
        // Without this the platform reports the charge unpaid and the listener gets -101.
        StandInPlatform.setPaid(true);
        charge(sdk, activity);
        waitForResults(1);
        // The order id comes from the server's /order/create response and is only visible through
        // the order the platform received.
        String orderId = StandInPlatform.lastOrder.get("order_id").getAsString();
        assertEquals("[paid " + orderId + " 600]", results.toString());
        // The newest assist event is onPay, and its third element is JSON holding the order id and
        // the amount as a string.
        Object[] pay = AssistSdk.events.get(AssistSdk.events.size() - 1);
        assertEquals("onPay", pay[0]);
        assertEquals("{\"order_id\":\"" + orderId + "\",\"amount\":\"600\"}", pay[2].toString());
        assertEquals("cp_1", server.last("/order/create").get("cp_order_id"));
    }

    @Test
    public void anUnpaidChargeFailsAfterThePlatformGotTheServersOrder() {
        Activity activity = gameActivity();
        ValroVanSdk sdk = loggedIn(activity);
        charge(sdk, activity);
        waitForResults(1);
        assertEquals("[charge failed -101 unpaid]", results.toString());
        // Under the default channel the order goes to the platform named valrovan and carries the
        // cp fields with check_pay "0".
        assertEquals("valrovan", StandInPlatform.lastOrderPlatform);
        assertEquals("cp_1", StandInPlatform.lastOrder.get("cp_orderId").getAsString());
        assertEquals(600, StandInPlatform.lastOrder.get("cp_amount").getAsLong());
        assertEquals("ext1", StandInPlatform.lastOrder.get("cp_extension").getAsString());
        assertEquals("0", StandInPlatform.lastOrder.get("check_pay").getAsString());
    }

    @Test
    public void chargeBeforeInitFailsWithMinus104() {
        Activity activity = gameActivity();
        charge(sdkOn(activity), activity);
        // No wait is needed because the failure is reported synchronously; unlike login's, this
        // -104 message has no parenthesised detail.
        assertEquals("[charge failed -104 初始化失败]", results.toString());
    }

    @Test
    public void checkPayRoutesTheOrderToTheChannelsPlatform() {
        Activity activity = gameActivity();
        ValroVanSdk sdk = sdkOn(activity);
        // The channel is set before loggedIn, so init, login and the charge all run under
        // uc_valrovan.
        SdkConfig.channel = "uc_valrovan";
        loggedIn(activity);
        charge(sdk, activity);
        waitForResults(1);
        // For this channel the order goes to the platform named channel and check_pay becomes "1".
        assertEquals("channel", StandInPlatform.lastOrderPlatform);
        assertEquals("1", StandInPlatform.lastOrder.get("check_pay").getAsString());
    }

    @Test
    public void thePayNoticeShowsBeforeTheOrderIsCreated() {
        server.payNotice = "充值返利活动";
        Activity activity = gameActivity();
        ValroVanSdk sdk = loggedIn(activity);
        charge(sdk, activity);
        // The pay notice is started from the application context, so it is read from the
        // application's shadow and not the activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FusionNoticeDialogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("充值返利活动", intent.getStringExtra("content"));
        // No server order exists while the notice is open; it is created only after the close
        // click.
        assertNull(server.last("/order/create"));
        Robolectric.buildActivity(FusionNoticeDialogActivity.class, intent).setup().get()
                .findViewById(ResourceHelper.getInstance().getViewId("btn_notice_close")).performClick();
        waitForResults(1);
        assertEquals("[charge failed -101 unpaid]", results.toString());
    }

    @Test
    public void withAntiAddictionTheCertScreenComesFirstAndItsCloseStartsThePay() {
        server.antiAddiction = true;
        Activity activity = gameActivity();
        ValroVanSdk sdk = loggedIn(activity);
        charge(sdk, activity);
        // Unlike the pay notice, the cert screen is started from the activity itself.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CertActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(server.last("/order/create"));
        // Closing the cert screen continues the charge, which then fails as unpaid.
        Robolectric.buildActivity(CertActivity.class, intent).setup().get()
                .findViewById(ResourceHelper.getInstance().getViewId("btn_cert_close")).performClick();
        waitForResults(1);
        assertEquals("[charge failed -101 unpaid]", results.toString());
    }

    @Test
    public void aCloudGameClientBroadcastsTheOrderInstead() throws Exception {
        Activity activity = gameActivity();
        ValroVanSdk sdk = loggedIn(activity);
        // Set after login, so only the charge takes the cloud path.
        SdkConfig.cloudGame = "1";
        charge(sdk, activity);
        // The newest broadcast is the one the charge sent.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent broadcast = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.sqtech.sqcloud.game.PAYMENT_URL", broadcast.getAction());
        assertEquals("com.sqtech.sqcloud", broadcast.getPackage());
        // The extra is a JSON string that carries the cp order id, the init access token, the
        // version and the fusion app key.
        JSONObject order = new JSONObject(broadcast.getStringExtra("payment_url"));
        assertEquals("cp_1", order.getString("orderId"));
        assertEquals(SdkConfig.initResult.getAccessToken(), order.getString("access_token"));
        assertEquals("1.0.0", order.getString("ver"));
        assertEquals("test_fusion_key", order.getString("app_key"));
        // This path creates no server order.
        assertNull(server.last("/order/create"));
    }

    @Test
    public void orderStatusReadsPayAndDeliveryFromTheServer() {
        Activity activity = gameActivity();
        ValroVanSdk sdk = loggedIn(activity);
        charge(sdk, activity);
        waitForResults(1);
        String orderId = StandInPlatform.lastOrder.get("order_id").getAsString();
        OrderStatusChecker.OrderStatusListener listener = new OrderStatusChecker.OrderStatusListener() {
            @Override
            public void onStatus(boolean isPayed, boolean isDelivered) {
                results.add("status " + isPayed + " " + isDelivered);
            }

            @Override
            public void onError(ApiError error) {
                results.add("status error " + error.getCode());
            }
        };
        // First check: the order from the unpaid charge is neither paid nor delivered.
        OrderStatusChecker.getInstance().checkOrderStatus(activity, orderId, listener);
        waitForResults(2);
        // After markPaid the server reports the order paid and delivered, and the polling started
        // next picks that up.
        server.markPaid(orderId);
        OrderStatusChecker.getInstance().startPolling(activity, orderId, orderId, 0, listener);
        waitForResults(3);
        // Polling is stopped by order id so that it adds no further results before the final
        // check.
        OrderStatusChecker.getInstance().cancelPolling(orderId);
        // An order id the server does not know makes the listener's onError run with code 2001.
        OrderStatusChecker.getInstance().checkOrderStatus(activity, "VO0", listener);
        waitForResults(4);
        assertEquals("[charge failed -101 unpaid, status false false, status true true, status error 2001]", results.toString());
    }
}
