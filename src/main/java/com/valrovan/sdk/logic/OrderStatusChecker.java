/*
 * Queries the server for one order's payment and delivery state and repeats the query on a timer
 * through TimerManager. checkOrderStatus sends a single non-cancellable request and maps the
 * response flags to booleans for an OrderStatusListener. startPolling registers a timer keyed by
 * orderNo whose callback repeats that query for pay_oid, and cancelPolling stops the timer with
 * the same key.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.util.Log;

import com.valrovan.sdk.common.ResultCallback;
import com.valrovan.sdk.dto.OrderStatusResponse;
import com.valrovan.sdk.exception.ApiError;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

public class OrderStatusChecker {
    private static final String TAG = OrderStatusChecker.class.getSimpleName();
    private static OrderStatusChecker instance;

    public final static int STATUS_PENDING = 1;
    /**
     * 轮询间隔
     */
    private static int[] RETRY_DELAYS = new int[]{180000, 300000};


    private OrderStatusChecker() {
    }

    public static synchronized OrderStatusChecker getInstance() {
        if (instance == null) {
            instance = new OrderStatusChecker();
        }
        return instance;
    }

    public interface OrderStatusListener {

        void onStatus(boolean isPayed, boolean isDelivered);

        void onError(ApiError error);
    }

    public void checkOrderStatus(final Activity activity, final String orderNo, final OrderStatusListener listener) {
        OkHttpAsyncTask<OrderStatusResponse> orderTask = new OkHttpAsyncTask<>(new ResultCallback<OrderStatusResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(OrderStatusResponse response) {
                Log.d(TAG, "checkOrderStatus.onComplete");
                // Only a status value of exactly 1 maps to true; 0, 2 or any other value maps to
                // false.
                boolean pay = response.data.getPay_status() == 1;
                boolean send = response.data.getSend_status() == 1;
                listener.onStatus(pay, send);
            }

            @Override
            public void onError(ApiError error) {
                Log.d(TAG, "checkOrderStatus.onError");
                listener.onError(error);
            }
        }, OrderStatusResponse.class, activity, false);
        orderTask.setCancelAble(false);
        // The current millisecond time is passed along with the order number, so each call builds
        // a fresh request value.
        orderTask.execute(NetMsgHandler.createOrderStatusRequest(orderNo, "" + System.currentTimeMillis()));
    }

    public void cancelPolling(String orderNo) {
        // The key must be the orderNo given to startPolling, not the pay_oid that is queried.
        TimerManager.getInstance().cancelTimer(orderNo);
    }
    /**
     * 定时检测订单状态
     */
    public void startPolling(final Activity activity, String orderNo, final String pay_oid, int delay,
                             final OrderStatusListener listener) {

        // The timer is identified by orderNo while each firing checks pay_oid; 180000 and delay
        // are handed to TimerManager unchanged.
        TimerManager.getInstance().startTimer(orderNo, 180000L, delay, new TimerManager.TimerCallback() {
            @Override
            public void schedule() {
                checkOrderStatus(activity, pay_oid, listener);
            }
        });
    }
}
