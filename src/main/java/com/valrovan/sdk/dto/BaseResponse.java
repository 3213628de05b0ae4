/*
 * The fields every server answer shares. Subclasses add a data field for the payload.
 */
package com.valrovan.sdk.dto;

/**
 * Every server answer: code 0 means success, msg is the server's message.
 */
public class BaseResponse {

    public int code;
    public String msg;
}
