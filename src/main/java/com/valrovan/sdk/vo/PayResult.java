/*
 * Holds an order id and an amount in public fields, which callers can read or reassign directly.
 */
package com.valrovan.sdk.vo;

/**
 * A finished payment: the order it paid and the amount.
 */
public class PayResult {

    public String orderId;
    public long amount;

    public PayResult(String orderId, long amount) {
        this.orderId = orderId;
        this.amount = amount;
    }
}
