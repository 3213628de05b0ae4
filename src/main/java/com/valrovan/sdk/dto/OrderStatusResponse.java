package com.valrovan.sdk.dto;

/**
 * The answer on an order: its pay and delivery statuses as ints, which are 0 when absent.
 */
public class OrderStatusResponse extends BaseResponse {

    public Data data;

    public static class Data {
        private int pay_status;
        private int send_status;

        public int getPay_status() {
            return pay_status;
        }

        public int getSend_status() {
            return send_status;
        }
    }
}
