package com.valrovan.sdk.dto;

import com.google.gson.JsonObject;

/**
 * The server's order; its data holds at least order_id and check_pay.
 */
public class OrderResponse extends BaseResponse {

    /**
     * Kept as a raw JSON object, so callers read order_id and check_pay by key.
     */
    private JsonObject data;

    public JsonObject getData() {
        return data;
    }
}
